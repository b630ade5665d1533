/*
 * Adds client-side particles, sounds and short-lived textured wisps while the player holds a
 * skinned mining pickaxe. onMineReward reacts to a mined block: the SOUL skin rolls against two
 * separate cooldowns for sculk bursts and a rarer echo, while other skins go through spawnElement
 * behind a shared cooldown. aura runs at the end of client ticks and circles particles around the
 * player. Sculk bursts append to the shared WISPS list, which render draws after entities each
 * frame and prunes once a wisp outlives its lifetime; reset clears timers, the tick counter and
 * wisps.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public final class MineSkinPassiveEffects {
    // Passive aura and mining reactions for skinned mining pickaxes. These
    // effects are purely client-side visuals and sounds.
    private static final long RESONANCE_COOLDOWN_NS = 5_800_000_000L;
    /**
     * Cooldowns are measured with System.nanoTime: sculk bursts may repeat after 0.62 s, echoes
     * only after 5.8 s.
     */
    private static final long SCULK_COOLDOWN_NS = 620_000_000L;
    /**
     * Rolled only once the matching cooldown has passed, so a burst follows about 82% of eligible
     * mines and an echo about 14%.
     */
    private static final double SCULK_CHANCE = 0.82D;
    private static final double RESONANCE_CHANCE = 0.14D;
    /**
     * The texture holds RESONANCE_FRAMES frames stacked vertically; render picks one by wisp age
     * as a band of V coordinates.
     */
    private static final ResourceLocation RESONANCE_PARTICLE = new ResourceLocation("alvemex", "textures/particle/soul_resonance.png");
    private static final int RESONANCE_FRAMES = 6;
    /**
     * Wall-clock milliseconds; a wisp reaching this age is removed from WISPS in render.
     */
    private static final long RESONANCE_WISP_LIFETIME_MS = 820L;

    /**
     * Filled by spawnSoulSculk, pruned by render once wisps expire, and emptied by reset or when
     * passive effects are disabled.
     */
    private static final List<SoulWisp> WISPS = new ArrayList<>();
    /**
     * Last-fire time for each cooldown, zeroed by reset.
     */
    private static long lastResonanceNs;
    private static long lastSculkNs;
    private static long lastElementNs;
    private static long lastChimeNs;
    /**
     * Counts ticks that reach the aura throttle; drives both the every-fourth-tick check and the
     * orbit angle.
     */
    private static int auraTicks;

    private MineSkinPassiveEffects() {}

    /**
     * Takes the mined block's coordinates; returns early when passive effects are disabled, the
     * world or player is absent, the held item is not a mine pickaxe, it has no skin, or the block
     * is more than 18 blocks away (squared distance against 324, avoiding a square root).
     */
    public static void onMineReward(double blockX, double blockY, double blockZ) {
        if (!MineModControl.allows(MineModControl.PASSIVE)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        ItemStack held = mc.f_91074_.m_21205_();
        if (!MineSkinCatalog.minePickaxe(held)) return;
        MineSkinPowers.Skin skin = MineSkinPowers.skin(held, "");
        if (skin == null || mc.f_91074_.m_20275_(blockX, blockY, blockZ) > 18D * 18D) return;

        long now = System.nanoTime();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (skin == MineSkinPowers.Skin.SOUL) {
            if (now - lastSculkNs >= SCULK_COOLDOWN_NS && random.nextDouble() < SCULK_CHANCE) {
                lastSculkNs = now;
                // Passing coordinates minus 0.5 lets spawnSoulSculk add 0.5 back, so the burst
                // centres on blockX and blockZ with its height at blockY + 0.05.
                spawnSoulSculk(mc, blockX - 0.5D, blockY - 0.5D, blockZ - 0.5D);
            }
            if (now - lastResonanceNs >= RESONANCE_COOLDOWN_NS && random.nextDouble() < RESONANCE_CHANCE) {
                lastResonanceNs = now;
                spawnSoulEcho(mc, blockX - 0.5D, blockY - 0.5D, blockZ - 0.5D);
            }
            // SOUL never falls through to spawnElement, whatever the rolls.
            return;
        }

        // Non-soul skins share one cooldown so rapid mining does not spam effects.
        if (now - lastElementNs >= 85_000_000L) {
            lastElementNs = now;
            spawnElement(mc, skin, blockX, blockY, blockZ, now, random);
        }
    }

    /**
     * Skins without a case here produce nothing; particles start within about ±0.35 to ±0.38
     * horizontally and drift outward in proportion to their offset.
     */
    private static void spawnElement(Minecraft mc, MineSkinPowers.Skin skin, double x, double y, double z, long now, ThreadLocalRandom random) {
        switch (skin) {
            case FUTURE -> {
                BlockParticleOption crystal = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152490_.m_49966_());
                for (int i = 0; i < 7; i++) {
                    double dx = random.nextDouble(-0.35D, 0.35D), dz = random.nextDouble(-0.35D, 0.35D);
                    mc.f_91073_.m_7106_(crystal, x + dx, y + 0.15D, z + dz, dx * 0.6D, 0.20D, dz * 0.6D);
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y + 0.3D, z, 0.0D, 0.04D, 0.0D);
                // The chime keeps its own 180 ms cooldown on top of the 85 ms element one, so fast
                // mining shows crystals more often than it chimes.
                if (now - lastChimeNs >= 180_000_000L) {
                    lastChimeNs = now;
                    mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.34F, 0.90F + random.nextFloat() * 0.35F, false);
                }
            }
            case OCEAN -> {
                for (int i = 0; i < 9; i++) {
                    double dx = random.nextDouble(-0.38D, 0.38D), dz = random.nextDouble(-0.38D, 0.38D);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123769_, x + dx, y + 0.32D, z + dz, dx * 0.75D, 0.10D, dz * 0.75D);
                }
            }
            case ORIGINS -> {
                for (int i = 0; i < 7; i++) {
                    double dx = random.nextDouble(-0.35D, 0.35D), dz = random.nextDouble(-0.35D, 0.35D);
                    // The first four of the seven particles use one type, the last three another.
                    mc.f_91073_.m_7106_(i < 4 ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_, x + dx, y + 0.22D, z + dz, dx * 0.18D, 0.04D, dz * 0.18D);
                }
            }
            default -> {}
        }
    }

    /**
     * Each emission advances the orbit angle by 4 × 0.36 = 1.44 rad at radius 0.66; for example
     * auraTicks 4 gives angle 1.44, dx ≈ 0.09 and dz ≈ 0.65.
     */
    @SubscribeEvent
    public static void aura(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !MineModControl.allows(MineModControl.PASSIVE)) return;
        Minecraft mc = Minecraft.m_91087_();
        // The increment comes after the null and pause checks, so paused or world-less ticks do
        // not advance the counter or the angle.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_() || ++auraTicks % 4 != 0) return;
        ItemStack held = mc.f_91074_.m_21205_();
        if (!MineSkinCatalog.minePickaxe(held)) return;
        MineSkinPowers.Skin skin = MineSkinPowers.skin(held, "");
        // Only the OCEAN skin passes this check.
        if (skin != MineSkinPowers.Skin.OCEAN && skin != MineSkinPowers.Skin.OCEAN) return;
        double angle = auraTicks * 0.36D, x = mc.f_91074_.m_20185_(), y = mc.f_91074_.m_20186_(), z = mc.f_91074_.m_20189_();
        double dx = Math.cos(angle) * 0.66D, dz = Math.sin(angle) * 0.66D;
        if (skin == MineSkinPowers.Skin.OCEAN) {
            // Placed 0.92 above the player's position, with no velocity.
            mc.f_91073_.m_7106_(ParticleTypes.f_123803_, x + dx, y + 0.92D, z + dz, 0.0D, 0.0D, 0.0D);
        } else {
            mc.f_91073_.m_7106_(ParticleTypes.f_175834_, x + dx, y + 0.36D, z + dz, 0.0D, 0.027D, 0.0D);
            mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x - dx, y + 0.73D, z - dz, 0.0D, 0.024D, 0.0D);
            if (mc.f_91074_.m_20184_().m_165925_() > 0.003D) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_, x - dx * 0.6D, y + 0.25D, z - dz * 0.6D, 0.0D, 0.045D, 0.0D);
            }
        }
    }

    /**
     * Spawns three slowly rising particles within ±0.30 horizontally and up to 0.38 up, then
     * queues three wisps sharing one creation time so they fade together.
     */
    private static void spawnSoulSculk(Minecraft mc, double x, double y, double z) {
        double bx = x + 0.5D, by = y + 0.55D, bz = z + 0.5D;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 3; i++) {
            double dx = (random.nextDouble() - 0.5D) * 0.60D, dz = (random.nextDouble() - 0.5D) * 0.60D;
            mc.f_91073_.m_7106_(ParticleTypes.f_235898_, bx + dx, by + random.nextDouble() * 0.38D, bz + dz, dx * 0.04D, 0.018D, dz * 0.04D);
        }

        // Short-lived textured wisps with varied size, rotation and spin;
        // they are drawn in render().
        long createdAt = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            double ox = (random.nextDouble() - 0.5D) * 0.75D;
            double oy = random.nextDouble() * 0.34D;
            double oz = (random.nextDouble() - 0.5D) * 0.75D;
            // Sizes fall in 0.18 to 0.30; baseRotation lies in 0 to 0.35 and spin in 0 to 0.12.
            float size = 0.18F + random.nextFloat() * 0.12F;
            WISPS.add(new SoulWisp(bx + ox, by + oy, bz + oz, size, createdAt,
                    random.nextFloat() * 0.35F, random.nextFloat() * 0.12F));
        }
    }

    private static void spawnSoulEcho(Minecraft mc, double x, double y, double z) {
        // A single echo particle above the block with a quiet sound.
        double bx = x + 0.5D, by = y + 0.65D, bz = z + 0.5D;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        mc.f_91073_.m_7106_(ParticleTypes.f_235902_, bx, by + 0.44D, bz, 0.0D, 0.0D, 0.0D);
        // Quiet volume 0.12, pitch between 0.83 and 0.99.
        mc.f_91073_.m_7785_(bx, by, bz, SoundEvents.f_144212_, SoundSource.PLAYERS, 0.12F, 0.83F + random.nextFloat() * 0.16F, false);
    }

    /**
     * Fires for every render stage but acts only after entities; disabled passive effects drop
     * queued wisps, and a missing world or player calls reset, clearing cooldowns too.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (!MineModControl.allows(MineModControl.PASSIVE)) { WISPS.clear(); return; }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { reset(); return; }
        long now = System.currentTimeMillis();
        if (WISPS.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        Iterator<SoulWisp> it = WISPS.iterator();
        while (it.hasNext()) {
            SoulWisp wisp = it.next();
            // Fraction of lifetime used; a wisp 410 ms old has age 0.5.
            float age = (now - wisp.createdAt) / (float) RESONANCE_WISP_LIFETIME_MS;
            if (age >= 1.0F) { it.remove(); continue; }
            // Far wisps stay queued until they expire but are not drawn.
            if (mc.f_91074_.m_20275_(wisp.x, wisp.y, wisp.z) > 24.0D * 24.0D) continue;

            // Squared fade: age 0.5 gives alpha 0.25 and a = round(43.75) = 44 out of the 175
            // peak.
            float alpha = 1.0F - age;
            alpha *= alpha;
            int a = Math.max(0, Math.min(255, Math.round(alpha * 175.0F)));
            // Over its life a wisp rises 0.24 blocks and grows from 92% to 117% of its size.
            float rise = age * 0.24F, size = wisp.size * (0.92F + age * 0.25F);
            // Age 0.5 picks frame 3, V 0.5 to 0.667; the min keeps ages just below 1 within the
            // last frame.
            int frame = Math.min(RESONANCE_FRAMES - 1, (int) (age * RESONANCE_FRAMES));
            float u0 = 0.0F, u1 = 1.0F;
            float v0 = frame / (float) RESONANCE_FRAMES, v1 = (frame + 1.0F) / RESONANCE_FRAMES;

            pose.m_85836_();
            // The event's pose stack is camera-relative, so the wisp is placed by its offset from
            // the camera position.
            pose.m_85837_(wisp.x - camPos.f_82479_, wisp.y - camPos.f_82480_ + rise, wisp.z - camPos.f_82481_);
            // Billboard toward the camera, then apply the wisp's own spin.
            pose.m_252781_(camera.m_253121_());
            // Skipped when spin is exactly zero, in which case baseRotation is ignored as well.
            if (wisp.spin != 0.0F) pose.m_252781_(Axis.f_252403_.m_252961_(wisp.baseRotation + age * wisp.spin));

            Matrix4f matrix = pose.m_85850_().m_252922_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Depth writes are off so the translucent quads do not hide each other or later
            // geometry; they are restored right after the draw.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172820_);
            RenderSystem.setShaderTexture(0, RESONANCE_PARTICLE);
            // Each wisp is built and uploaded as its own single-quad draw, so the state set here
            // covers only that quad.
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            // The quad spans -size to size in the billboard plane, tinted with a fixed colour and
            // the faded alpha.
            addQuad(buffer, matrix, -size, -size, size, size, u0, v0, u1, v1, 184, 255, 248, a);
            BufferUploader.m_231202_(buffer.m_231175_());
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            pose.m_85849_();
        }
    }

    /**
     * Writes four corners in the order bottom-left, bottom-right, top-right, top-left at z 0 in
     * matrix space; the lower edge takes v1 and the upper v0 so the frame appears upright. The
     * caller must already have begun a QUADS buffer whose format takes position, texture and
     * colour.
     */
    private static void addQuad(BufferBuilder buffer, Matrix4f matrix, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int r, int g, int b, int a) {
        buffer.m_252986_(matrix, x0, y0, 0.0F).m_7421_(u0, v1).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x1, y0, 0.0F).m_7421_(u1, v1).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x1, y1, 0.0F).m_7421_(u1, v0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x0, y1, 0.0F).m_7421_(u0, v0).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Clears all cooldown timestamps, the aura counter and queued wisps; render calls it whenever
     * the world or player is missing.
     */
    public static void reset() {
        lastResonanceNs = 0L;
        lastElementNs = 0L;
        lastChimeNs = 0L;
        lastSculkNs = 0L;
        auraTicks = 0;
        WISPS.clear();
    }

    /**
     * Spawn state of one wisp, fixed at creation; render derives position, fade, frame and
     * rotation from its age.
     */
    private static final class SoulWisp {
        final double x, y, z;
        final float size;
        final long createdAt;
        final float baseRotation, spin;

        private SoulWisp(double x, double y, double z, float size, long createdAt, float baseRotation, float spin) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.createdAt = createdAt;
            this.baseRotation = baseRotation;
            this.spin = spin;
        }
    }
}
