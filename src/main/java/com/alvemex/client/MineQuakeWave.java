/*
 * Renders a client-side ripple effect over the world. acceptMessage parses a marked text message
 * describing a rectangular area, a vertical range, a center and a duration, and stores it as the
 * single current Wave. On each frame after entities are drawn, render grows a ring outward from
 * the center over the wave's lifetime. It redraws the topmost block of each column near the ring,
 * raised, within a square around the camera. The static current field is shared, so a new message
 * replaces any wave in progress and reset clears it.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MineQuakeWave {
    /**
     * Prefix that identifies a message for this effect; the text after it must hold nine
     * pipe-separated fields.
     */
    private static final String MARKER = "[ALVEMEX_QUAKE_V1]|";
    private static Wave current;
    /**
     * Half-width in blocks of the square scanned around the camera; its square, 529, is also the
     * distance-squared cutoff applied to each block.
     */
    private static final int NEARBY_RADIUS = 23;
    /**
     * Caps the blocks drawn per frame, bounding cost when the ring crosses many columns.
     */
    private static final int MAX_PER_FRAME = 850;

    private MineQuakeWave() {
    }

    /**
     * Returns true for any marked message, even a malformed one, so callers can treat it as
     * consumed; it returns false only for null or unmarked input.
     */
    public static boolean acceptMessage(String raw) {
        if (raw == null || !raw.startsWith(MARKER)) {
            return false;
        }
        // The -1 limit keeps trailing empty fields, so an empty last field still yields nine parts
        // and then fails parsing.
        String[] parts = raw.substring(MARKER.length()).split("\\|", -1);
        if (parts.length != 9) {
            return true;
        }
        try {
            int x0 = Integer.parseInt(parts[0]);
            int z0 = Integer.parseInt(parts[1]);
            int x1 = Integer.parseInt(parts[2]);
            int z1 = Integer.parseInt(parts[3]);
            int y0 = Integer.parseInt(parts[4]);
            int y1 = Integer.parseInt(parts[5]);
            double cx = Double.parseDouble(parts[6]);
            double cz = Double.parseDouble(parts[7]);
            int ticks = Integer.parseInt(parts[8]);
            // Rejects inverted bounds, durations outside 20 to 100 ticks, non-finite centers and
            // areas over a million columns; the area is computed in long so wide bounds cannot
            // overflow int.
            if (x0 > x1 || z0 > z1 || y0 > y1 || ticks < 20 || ticks > 100
                    || !Double.isFinite(cx) || !Double.isFinite(cz)
                    || ((long) x1 - x0 + 1L) * ((long) z1 - z0 + 1L) > 1_000_000L) {
                return true;
            }
            // The Wave is created inside a task passed to execute, so its start time is taken when
            // that task runs.
            Minecraft.m_91087_().execute(() -> current = new Wave(
                    x0, z0, x1, z1, y0, y1, cx, cz, ticks, System.currentTimeMillis()));
        } catch (RuntimeException ignored) {
        }
        return true;
    }

    public static void reset() {
        current = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Read once into a local so that a reset or replacement during the frame does not change
        // the wave being drawn.
        Wave wave = current;
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            current = null;
            return;
        }
        if (wave == null) {
            return;
        }
        // Converts milliseconds to ticks at 50 ms per tick, so 1500 ms gives 30 ticks.
        double elapsed = (System.currentTimeMillis() - wave.startMs) / 50.0D;
        // A negative elapsed time, such as after a clock change, or a finished wave clears the
        // state.
        if (elapsed < 0.0D || elapsed >= wave.durationTicks) {
            current = null;
            return;
        }
        double phase = Math.min(1.0D, elapsed / wave.durationTicks);
        // Distance from the center to the farthest corner, so the ring reaches the corners exactly
        // at the end; for a center at 5,5 with bounds 0 to 20, this gives hypot(15,15), about
        // 21.2.
        double maxDistance = Math.hypot(
                Math.max(wave.centerX - wave.minX, wave.maxX - wave.centerX),
                Math.max(wave.centerZ - wave.minZ, wave.maxZ - wave.centerZ));
        double ring = maxDistance * phase;
        double cameraX = event.getCamera().m_90583_().f_82479_;
        double cameraY = event.getCamera().m_90583_().f_82480_;
        double cameraZ = event.getCamera().m_90583_().f_82481_;
        // Clips the wave bounds to the square around the camera.
        int minX = Math.max(wave.minX, (int) Math.floor(cameraX) - NEARBY_RADIUS);
        int maxX = Math.min(wave.maxX, (int) Math.floor(cameraX) + NEARBY_RADIUS);
        int minZ = Math.max(wave.minZ, (int) Math.floor(cameraZ) - NEARBY_RADIUS);
        int maxZ = Math.min(wave.maxZ, (int) Math.floor(cameraZ) + NEARBY_RADIUS);
        if (minX > maxX || minZ > maxZ) {
            return;
        }
        // Clips the vertical range to the level's height limits.
        int topY = Math.min(wave.maxY, mc.f_91073_.m_151558_() - 1);
        int bottomY = Math.max(wave.minY, mc.f_91073_.m_141937_());
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        int rendered = 0;
        for (int x = minX; x <= maxX && rendered < MAX_PER_FRAME; x++) {
            for (int z = minZ; z <= maxZ && rendered < MAX_PER_FRAME; z++) {
                double distance = Math.hypot((x + 0.5D) - wave.centerX, (z + 0.5D) - wave.centerZ);
                double band = Math.abs(distance - ring);
                if (band > 4.0D) {
                    continue;
                }
                // With a band of 2, n is 0.5, falloff is 0.75 and lift is about 0.37; a band above
                // about 2.72 drops lift below 0.19, so that column is skipped.
                double n = band / 4.0D;
                double falloff = Math.max(0.0D, 1.0D - n * n);
                double lift = 0.66D * falloff * falloff;
                if (lift < 0.19D) {
                    continue;
                }
                BlockPos pos = null;
                BlockState state = null;
                // Walks down to the first non-air block; if it is the excluded block type, the
                // column stays empty because the loop stops either way.
                for (int y = topY; y >= bottomY; y--) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    BlockState st = mc.f_91073_.m_8055_(candidate);
                    if (st.m_60795_()) {
                        continue;
                    }
                    if (!st.m_60713_(Blocks.f_50752_)) {
                        pos = candidate;
                        state = st;
                    }
                    break;
                }
                // 529 is 23 squared, so columns in the corners of the square, outside the circle,
                // are skipped.
                if (pos == null || mc.f_91074_.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) > 529.0D) {
                    continue;
                }
                // The pose is saved here and restored after drawing, so translations do not build
                // up across columns.
                pose.m_85836_();
                pose.m_85837_(pos.m_123341_() - cameraX, pos.m_123342_() - cameraY + lift, pos.m_123343_() - cameraZ);
                int light = LevelRenderer.m_109541_(mc.f_91073_, pos.m_7494_());
                mc.m_91289_().m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
                pose.m_85849_();
                rendered++;
            }
        }
        // Flushes all buffered geometry once, after the loops finish.
        buffers.m_109911_();
    }

    /**
     * Holds one wave's settings; the center uses doubles so the ring can start between blocks.
     */
    private record Wave(int minX, int minZ, int maxX, int maxZ, int minY, int maxY,
            double centerX, double centerZ, int durationTicks, long startMs) {
    }
}
