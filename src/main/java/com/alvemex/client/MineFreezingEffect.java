/*
 * Keeps freeze zones pushed by marker messages and shows them as frosted blocks. acceptMessage
 * parses "action|id|remainingMs|positions" on the calling thread and queues every change to ZONES
 * through Minecraft.execute: X clears all zones, C removes one, A adds positions with a new end
 * time, and R removes positions. On each client tick the end phase drops expired or empty zones,
 * and every fourth tick it spawns particles at sampled positions near the player. render draws
 * slightly enlarged ice-block models and pulsing outlines over the same positions, and reset
 * empties everything when the world is gone.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MineFreezingEffect {
    private static final String MARKER = "[ALVEMEX_FREEZE_V1]|";
    /**
     * Zones keyed by their 36-character id; changed only in queued tasks and on the tick.
     */
    private static final Map<String, FrozenArea> ZONES = new HashMap<>();
    /**
     * Caps on zones, stored positions per zone, and outlines drawn per frame.
     */
    private static final int MAX_ZONES = 8;
    private static final int MAX_POSITIONS_PER_ZONE = 250;
    private static final int MAX_RENDERED = 128;
    private static int tick;

    private MineFreezingEffect() {}

    /**
     * Returns false only when the marker is absent; every marked message counts as handled, even
     * if it is ignored. The split limit of 4 leaves the positions field whole.
     */
    public static boolean acceptMessage(String raw) {
        if (raw == null || !raw.startsWith(MARKER)) return false;
        if (raw.length() > 2400) return true;

        String[] p = raw.substring(MARKER.length()).split("\\|", 4);
        // Even X needs all four fields.
        if (p.length < 4) return true;
        String action = p[0];
        String id = p[1];

        if ("X".equals(action)) {
            Minecraft.m_91087_().execute(ZONES::clear);
            return true;
        }

        // The id must be exactly 36 hex digits or dashes, the textual UUID shape.
        if (id.length() != 36 || !id.matches("[0-9a-fA-F-]{36}")) return true;

        if ("C".equals(action)) {
            Minecraft.m_91087_().execute(() -> ZONES.remove(id));
            return true;
        }
        if (!"A".equals(action) && !"R".equals(action)) return true;

        try {
            long remainingMs = Long.parseLong(p[2]);
            long now = System.currentTimeMillis();
            // Durations outside 0..600000 ms (ten minutes) are rejected; the end time is fixed at
            // parse time.
            if (remainingMs < 0L || remainingMs > 600000L) return true;
            long end = now + remainingMs;
            List<BlockPos> positions = new ArrayList<>();

            if (!p[3].isBlank()) {
                // Positions are "x:y:z" separated by ";"; at most 32 are read, entries without
                // three parts are skipped, and a non-numeric part aborts the whole message.
                for (String s : p[3].split(";")) {
                    if (positions.size() >= 32) break;
                    String[] c = s.split(":", -1);
                    if (c.length == 3) {
                        int x = Integer.parseInt(c[0]);
                        int y = Integer.parseInt(c[1]);
                        int z = Integer.parseInt(c[2]);
                        if (Math.abs(x) <= 30_000_000 && Math.abs(z) <= 30_000_000
                                && y >= -64 && y <= 320) {
                            positions.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
            if (positions.isEmpty()) return true;

            Minecraft.m_91087_().execute(() -> {
                if ("A".equals(action)) {
                    // A new id arriving when eight zones exist evicts whichever key the map's
                    // iterator returns first.
                    if (!ZONES.containsKey(id) && ZONES.size() >= MAX_ZONES) {
                        ZONES.remove(ZONES.keySet().iterator().next());
                    }
                    FrozenArea zone = ZONES.computeIfAbsent(id, k -> new FrozenArea());
                    // Every A message replaces the zone's end time, even for an existing zone.
                    zone.endsAt = end;
                    for (BlockPos pos : positions) {
                        if (zone.positions.size() >= MAX_POSITIONS_PER_ZONE) break;
                        // put stamps the arrival time, restarting the outline fade-in for repeated
                        // positions; once 250 are stored, further positions are not recorded or
                        // refreshed.
                        zone.positions.put(pos, now);
                    }
                } else {
                    FrozenArea zone = ZONES.get(id);
                    if (zone != null) {
                        for (BlockPos pos : positions) zone.positions.remove(pos);
                        // A zone left without positions is removed at once.
                        if (zone.positions.isEmpty()) ZONES.remove(id);
                    }
                }
            });
        } catch (RuntimeException ignored) {
            // Malformed messages are ignored.
        }
        return true;
    }

    public static void reset() {
        ZONES.clear(); tick = 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world clears the zones and the tick counter.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { reset(); return; }
        // While paused, nothing expires and no particles spawn.
        if (mc.m_91104_()) return;
        long now = System.currentTimeMillis();
        ZONES.entrySet().removeIf(e -> e.getValue().endsAt <= now
            || e.getValue().positions.isEmpty());
        // Particles spawn only on every fourth tick.
        if ((++tick % 4) != 0) return;

        ThreadLocalRandom random = ThreadLocalRandom.current();
        int emitted = 0;
        /*
         * Caps the particles emitted per pass and the positions sampled per zone.
         */
        final int maxParticlesPerPass = 20;
        for (FrozenArea zone : ZONES.values()) {
            if (emitted >= maxParticlesPerPass) break;
            int sample = 0;
            for (BlockPos pos : zone.positions.keySet()) {
                // The post-increment lets 31 positions per zone through, taken from the start of
                // insertion order.
                if (sample++ > 30 || emitted >= maxParticlesPerPass) break;
                // Positions beyond 32 blocks are skipped, and each remaining one emits with 22%
                // probability.
                if (mc.f_91074_.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5,
                        pos.m_123343_() + .5) > 1024.0 || random.nextDouble() > .22D) continue;
                double x = pos.m_123341_() + random.nextDouble(.1, .9);
                double y = pos.m_123342_() + random.nextDouble(.25, 1.15);
                double z = pos.m_123343_() + random.nextDouble(.1, .9);
                mc.f_91073_.m_7106_(ParticleTypes.f_175821_, x, y, z, 0, .009, 0);
                // Every third emission (counts 0, 3, 6 and so on) adds a second particle slightly
                // higher.
                if (emitted % 3 == 0) mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y + .06, z, 0, .006, 0);
                emitted++;
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || ZONES.isEmpty()) return;

        double camX = event.getCamera().m_90583_().f_82479_, camY = event.getCamera().m_90583_().f_82480_, camZ = event.getCamera().m_90583_().f_82481_;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long now = System.currentTimeMillis();

        int models = 0;
        for (FrozenArea zone : ZONES.values()) {
            if (now >= zone.endsAt) continue;
            for (BlockPos p : zone.positions.keySet()) {
                // At most 48 ice models per frame, only within 18 blocks (324 = 18 squared).
                if (models >= 48) break;
                if (mc.f_91074_.m_20275_(p.m_123341_() + .5, p.m_123342_() + .5,
                        p.m_123343_() + .5) > 324.0) continue;
                pose.m_85836_();
                // Shifting by -0.006 and scaling by 1.012 (1 + 2*0.006) puts the model's faces
                // just outside the real block on every side.
                pose.m_85837_(p.m_123341_() - camX - .006, p.m_123342_() - camY - .006, p.m_123343_() - camZ - .006);
                pose.m_85841_(1.012F, 1.012F, 1.012F);
                // floorMod keeps negative coordinates in 0..2, so each block keeps a stable ice
                // variant.
                int iceVariant = Math.floorMod(p.m_123341_() * 31 + p.m_123342_() * 17
                    + p.m_123343_() * 13, 3);
                BlockState iceState = (iceVariant == 0 ? Blocks.f_50126_
                    : iceVariant == 1 ? Blocks.f_50354_ : Blocks.f_50568_)
                    .m_49966_();
                mc.m_91289_().m_110912_(iceState, pose, buffers,
                    15728880, OverlayTexture.f_118083_);
                pose.m_85849_();
                models++;
            }
            if (models >= 48) break;
        }
        // The models are flushed before the line buffer is opened.
        buffers.m_109911_();

        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        int drawn = 0;
        pose.m_85836_();
        // Translating by minus the camera lets the outlines use world coordinates directly.
        pose.m_85837_(-camX, -camY, -camZ);
        for (FrozenArea zone : ZONES.values()) {
            if (now >= zone.endsAt) continue;
            for (Map.Entry<BlockPos, Long> entry : zone.positions.entrySet()) {
                // Distant positions still count toward the 128-outline cap.
                if (drawn++ >= MAX_RENDERED) break;
                BlockPos p = entry.getKey();
                if (mc.f_91074_.m_20275_(p.m_123341_() + .5, p.m_123342_() + .5, p.m_123343_() + .5) > 1024.0) continue;
                // Outlines fade in over 550 ms from arrival and pulse between 0.4 and 0.9, floored
                // at 0.12; at 275 ms with pulse 0.65 the alpha is 0.325.
                float fade = Math.min(1F, (now - entry.getValue()) / 550F);
                float pulse = (float) (.65 + .25 * Math.sin(now / 230.0 + p.m_123341_() * .7 + p.m_123343_() * .4));
                float alpha = Math.max(.12F, fade * pulse);
                LevelRenderer.m_109646_(pose, lines, new AABB(p).m_82400_(.016),
                    .48F, .87F, 1F, alpha);
            }
            if (drawn >= MAX_RENDERED) break;
        }
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }

    private static final class FrozenArea {
        /**
         * Insertion-ordered positions, each mapped to the time it was added, which drives the
         * outline fade-in.
         */
        final Map<BlockPos, Long> positions = new LinkedHashMap<>();
        long endsAt;
    }
}
