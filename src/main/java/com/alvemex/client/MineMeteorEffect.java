/*
 * Client-side meteor visuals driven by marked chat messages. A five-field message queues a Meteor
 * with an impact point, size and delay, and a "B" message attaches block positions to the queued
 * meteor whose impact point matches. Each client tick ages every meteor, spawning particles along
 * a diagonal fall, then an impact sound and burst, then burn particles until it is removed.
 * Rendering draws the falling block on the same path with partial-tick smoothing, and draws the
 * attached positions as blocks that sink over about three seconds. Message handlers pass their
 * changes to ACTIVE through execute rather than changing it on the calling thread.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Cliente: um bloco de magma cai em diagonal e depois queima no solo, deixando blocos de magma
 * afundando nas posições informadas pelas mensagens "B".
 */
public final class MineMeteorEffect {
    private static final String MARKER = "[ALVEMEX_METEOR_V1]|";
    private static final List<Meteor> ACTIVE = new ArrayList<>();
    /**
     * After its delay, a meteor falls while t is 0 to 31, impacts at 32, and burns through 92. It
     * is removed once t reaches 93.
     */
    private static final int FALL_TICKS = 32, BURN_TICKS = 60; // 1,6 s de queda
    private MineMeteorEffect() {}

    public static boolean acceptMessage(String message) {
        if (message == null || !message.startsWith(MARKER)) return false;
        String[] fields = message.substring(MARKER.length()).split("\\|", -1);
        if (fields.length == 5 && "B".equals(fields[0])) {
            try {
                double impactX = Double.parseDouble(fields[1]), impactY = Double.parseDouble(fields[2]),
                        impactZ = Double.parseDouble(fields[3]);
                if (!Double.isFinite(impactX) || !Double.isFinite(impactY) || !Double.isFinite(impactZ)) return true;
                List<BlockPos> positions = new ArrayList<>();
                // At most 64 positions are taken. Entries without exactly three colon-separated
                // parts are skipped, but a non-numeric coordinate throws and the catch discards
                // the whole message.
                for (String encoded : fields[4].split(";")) {
                    if (positions.size() >= 64) break;
                    String[] xyz = encoded.split(":", -1);
                    if (xyz.length != 3) continue;
                    int x = Integer.parseInt(xyz[0]), y = Integer.parseInt(xyz[1]), z = Integer.parseInt(xyz[2]);
                    if (Math.abs(x) <= 30_000_000 && Math.abs(z) <= 30_000_000 && y >= -64 && y <= 320) {
                        positions.add(new BlockPos(x, y, z));
                    }
                }
                if (!positions.isEmpty()) Minecraft.m_91087_().execute(() -> {
                    Meteor target = null;
                    // The 0.2 tolerance on each axis pairs these positions with the meteor queued
                    // from the same impact coordinates. If no such meteor exists yet, or it was
                    // already removed, the positions are dropped.
                    for (Meteor meteor : ACTIVE)
                        if (Math.abs(meteor.x - impactX) < 0.2 && Math.abs(meteor.y - impactY) < 0.2
                                && Math.abs(meteor.z - impactZ) < 0.2) { target = meteor; break; }
                    if (target == null) return;
                    long now = System.currentTimeMillis();
                    for (BlockPos pos : positions) {
                        // The map keeps insertion order, so once it holds 180 entries the oldest
                        // is evicted before each put. Re-putting a known position refreshes its
                        // time but keeps its place.
                        if (target.burned.size() >= 180) target.burned.remove(target.burned.keySet().iterator().next());
                        target.burned.put(pos, now);
                    }
                });
            } catch (RuntimeException ignored) {}
            return true;
        }
        // "B" messages with the wrong field count also land here and are consumed without effect.
        if (fields.length != 5) return true;
        try {
            double x = Double.parseDouble(fields[0]), y = Double.parseDouble(fields[1]), z = Double.parseDouble(fields[2]);
            int radius = Integer.parseInt(fields[3]), delay = Integer.parseInt(fields[4]);
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000
                    || radius < 3 || radius > 8 || delay < 0 || delay > 80) return true;
            Minecraft.m_91087_().execute(() -> {
                if (ACTIVE.size() >= 12) ACTIVE.remove(0); // limita o custo visual
                ACTIVE.add(new Meteor(x, y, z, radius, delay));
            });
        } catch (RuntimeException ignored) {}
        return true;
    }

    public static void reset() { ACTIVE.clear(); }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick in the END phase. While there is no level or player, all meteors are
        // discarded, and while the game is paused nothing ages.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { ACTIVE.clear(); return; }
        if (mc.m_91104_()) return;

        Iterator<Meteor> iterator = ACTIVE.iterator();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        while (iterator.hasNext()) {
            Meteor impact = iterator.next();
            // age is incremented before any check, so meteors that are far away or still in their
            // delay keep aging and expire on schedule. For example, delayTicks 10 gives t = 0 on
            // the eleventh tick.
            int t = impact.age++ - impact.delayTicks;
            if (t > FALL_TICKS + BURN_TICKS) { iterator.remove(); continue; }
            // Meteors beyond 6400 from the player by m_20275_ spawn nothing this tick.
            if (t < 0 || mc.f_91074_.m_20275_(impact.x, impact.y, impact.z) > 6400.0) continue;

            if (t < FALL_TICKS) {
                // progress runs from 0 to 1 over t = 0 to 31, shrinking the offset from the impact
                // point to zero. At t = 15, progress is about 0.48, so the trail sits about 9.8
                // above the impact point, with x 2.84 lower and z 1.29 lower.
                double progress = t / (double) (FALL_TICKS - 1);
                double y = impact.y + 19.0 * (1.0 - progress);
                double dx = impact.x - 5.5 * (1.0 - progress), dz = impact.z - 2.5 * (1.0 - progress);
                for (int i = 0; i < 8; i++)
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_,
                            dx + random.nextDouble(-0.55, 0.55), y + random.nextDouble(-0.55, 0.55),
                            dz + random.nextDouble(-0.55, 0.55), random.nextDouble(-.04, .04), .055, random.nextDouble(-.04, .04));
                // These extra trail particles spawn on even ticks only, half as often as the eight
                // per tick above.
                if ((t & 1) == 0) {
                // Rastro de fumaça e brasas.
                mc.f_91073_.m_7106_(ParticleTypes.f_123755_, dx, y + 1.2, dz, 0, .05, 0);
                mc.f_91073_.m_7106_(ParticleTypes.f_123756_, dx, y, dz, 0, 0, 0);
                }
                continue;
            }
            // The sound and the 25-particle burst fire once, at t = 32, and the burn particles
            // below also start on that same tick.
            if (t == FALL_TICKS) {
                mc.f_91073_.m_7785_(impact.x, impact.y, impact.z, SoundEvents.f_11913_, SoundSource.BLOCKS, .65F, .82F, false);
                for (int i = 0; i < 25; i++)
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_, impact.x + random.nextDouble(-2, 2), impact.y + random.nextDouble(0, 1.2), impact.z + random.nextDouble(-2, 2), random.nextDouble(-.14, .14), random.nextDouble(.02, .15), random.nextDouble(-.14, .14));
            }
            if ((t & 1) == 0) {
                // area grows with size but is capped at 10: sizes 3 and 4 give 6 and 8, and size 5
                // and up give 10. The particles spread over a square of half-width size / 2.
                int area = Math.min(10, impact.size * 2);
                double radius = impact.size / 2.0;
                for (int i = 0; i < area; i++) {
                    double x = impact.x + random.nextDouble(-radius, radius), z = impact.z + random.nextDouble(-radius, radius), y = impact.y + random.nextDouble(-.6, .6);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_, x, y, z, 0, .035, 0);
                    if (i % 4 == 0) mc.f_91073_.m_7106_(ParticleTypes.f_123762_, x, y + 0.3, z, 0, .04, 0);
                }
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || ACTIVE.isEmpty()) return;
        double cx = event.getCamera().m_90583_().f_82479_, cy = event.getCamera().m_90583_().f_82480_, cz = event.getCamera().m_90583_().f_82481_;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Meteor meteor : ACTIVE) {
            // Adding the partial tick lets the block glide between tick positions along the path
            // the tick handler uses. The fall is drawn only while t is below FALL_TICKS.
            double t = meteor.age - meteor.delayTicks + event.getPartialTick();
            if (t < 0.0 || t >= FALL_TICKS || mc.f_91074_.m_20275_(meteor.x, meteor.y, meteor.z) > 6400.0) continue;
            double progress = t / (double) (FALL_TICKS - 1), x = meteor.x - 5.5 * (1.0 - progress),
                    y = meteor.y + 19.0 * (1.0 - progress), z = meteor.z - 2.5 * (1.0 - progress);
            // Meteors larger than size 4 are drawn bigger. The final shift by -0.5 centers the
            // scaled unit block on the path point instead of placing its corner there.
            float size = meteor.size > 4 ? 1.55F : 1.24F;
            pose.m_85836_();
            pose.m_85837_(x - cx, y - cy, z - cz);
            pose.m_252781_(Axis.f_252436_.m_252977_(meteor.age * 10F));
            pose.m_252781_(Axis.f_252529_.m_252977_(meteor.age * 6F));
            pose.m_85841_(size, size, size);
            pose.m_85837_(-.5, -.5, -.5);
            int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(x, y, z));
            mc.m_91289_().m_110912_(Blocks.f_50450_.m_49966_(), pose, buffers, light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        // At most 90 sunk blocks are drawn per frame across all meteors, and only those within 400
        // of the player by m_20275_.
        int magmaTiles = 90;
        long reference = System.currentTimeMillis();
        for (Meteor meteor : ACTIVE) {
            // Entries older than 3100 ms are removed here during rendering, so they expire by
            // wall-clock time, independent of ticks.
            meteor.burned.entrySet().removeIf(entry -> reference - entry.getValue() > 3100L);
            for (Map.Entry<BlockPos, Long> entry : meteor.burned.entrySet()) {
                if (magmaTiles <= 0) break;
                BlockPos below = entry.getKey();
                if (mc.f_91074_.m_20275_(below.m_123341_() + .5, below.m_123342_() + .5, below.m_123343_() + .5) > 400.0) continue;
                // sink grows linearly to 0.95 over 3100 ms, so an entry 1550 ms old is drawn 0.475
                // below its block position.
                double elapsedProgress = Math.min(1.0, (reference - entry.getValue()) / 3100.0);
                double sink = .95 * elapsedProgress;
                pose.m_85836_();
                pose.m_85837_(below.m_123341_() - cx, below.m_123342_() - cy - sink, below.m_123343_() - cz);
                int light = LevelRenderer.m_109541_(mc.f_91073_, below.m_7494_());
                mc.m_91289_().m_110912_(Blocks.f_50450_.m_49966_(), pose, buffers, light, OverlayTexture.f_118083_);
                pose.m_85849_();
                magmaTiles--;
            }
            if (magmaTiles <= 0) break;
        }
        buffers.m_109911_();
    }

    private static final class Meteor {
        /**
         * age counts ticks since the meteor was queued, including its delay, and size holds the
         * radius value from the message.
         */
        final double x, y, z; final int size, delayTicks; int age;
        final Map<BlockPos, Long> burned = new LinkedHashMap<>();
        Meteor(double x, double y, double z, int size, int delayTicks) { this.x = x; this.y = y; this.z = z; this.size = size; this.delayTicks = delayTicks; }
    }
}
