/*
 * Draws a block state as a thin sheet on top of a block, 3.5% of full height and inset on every
 * side. It is raised by any positive wave offset and lit from the block above.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class MineSurfaceOverlay {
    private MineSurfaceOverlay() {}

    public static void render(Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource buffers,
                              BlockState state, BlockPos pos, double cameraX, double cameraY, double cameraZ,
                              double waveOffset) {
        if (minecraft.f_91073_ == null || state == null) return;
        pose.m_85836_();
        try {
            // An inset of 0.012 on each side plus a 0.976 scale covers exactly 1 block (0.012 +
            // 0.976 + 0.012). A negative wave offset counts as 0.
            pose.m_85837_(pos.m_123341_() + 0.012 - cameraX,
                    pos.m_123342_() + 1.003 + Math.max(0.0, waveOffset) - cameraY,
                    pos.m_123343_() + 0.012 - cameraZ);
            pose.m_85841_(0.976F, 0.035F, 0.976F);
            int light = LevelRenderer.m_109541_(minecraft.f_91073_, pos.m_7494_());
            minecraft.m_91289_().m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        } finally {
            pose.m_85849_();
        }
    }

}
