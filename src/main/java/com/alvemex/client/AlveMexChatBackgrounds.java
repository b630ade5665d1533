/*
 * Draws a decorative chat background as a three-slice image from a 1024×256 texture. The
 * 160-pixel-wide left and right source columns are drawn at a scaled end width, and the 704-pixel
 * middle stretches to fill the rest. The id must equal an entry of IDS, and NAMES holds the
 * display label at the same index. Opacity is applied through the shader color, which is set back
 * to opaque afterward.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class AlveMexChatBackgrounds {

    final static String[] NAMES = {"Especial Halloween", "Caçada ao Warden"};
    final static String[] IDS = {"halloween", "warden"};
    private final static ResourceLocation HALLOWEEN = new ResourceLocation(
            "alvemex", "textures/gui/chat_backgrounds/especial_halloween.png");
    private final static ResourceLocation WARDEN = new ResourceLocation(
            "alvemex", "textures/gui/chat_backgrounds/cacada_warden.png");

    private final static int IMAGE_WIDTH = 1024;
    private final static int IMAGE_HEIGHT = 256;
    private final static int SOURCE_SIDE = 160;

    private AlveMexChatBackgrounds() {
    }

    static void render(GuiGraphics graphics, int left, int top, int right, int bottom,
            String id, float opacity, long phaseMillis) {
        if (id == null || opacity <= 0.0F) return;
        final ResourceLocation texture;
        if (IDS[0].equals(id)) {
            texture = HALLOWEEN;
        } else if (IDS[1].equals(id)) {
            texture = WARDEN;
        } else {
            return;
        }

        final int width = right - left;
        final int height = bottom - top;
        if (width < 8 || height < 6) return;
        // End width follows the texture's 160:256 ratio, at least 3 and at most a third of the
        // width; e.g. height 64 gives round(64·160/256) = 40, and width 300 then leaves a
        // 220-pixel center.
        final int side = Math.min(width / 3, Math.max(
                3, Math.round(height * SOURCE_SIDE / (float) IMAGE_HEIGHT)));
        final int center = width - side * 2;
        if (center < 1) return;
        // Opacity above 1 is clamped to fully opaque.
        final float alpha = Math.max(0.0F, Math.min(1.0F, opacity));
        graphics.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        try {
            graphics.m_280411_(texture,
                    left, top,
                    side, height,
                    0.0F, 0.0F,
                    SOURCE_SIDE, IMAGE_HEIGHT,
                    IMAGE_WIDTH, IMAGE_HEIGHT);
            final int centerSource = IMAGE_WIDTH - SOURCE_SIDE * 2;
            graphics.m_280411_(texture,
                    left + side, top,
                    center, height,
                    SOURCE_SIDE, 0.0F,
                    centerSource, IMAGE_HEIGHT,
                    IMAGE_WIDTH, IMAGE_HEIGHT);
            graphics.m_280411_(texture,
                    right - side, top,
                    side, height,
                    IMAGE_WIDTH - SOURCE_SIDE, 0.0F,
                    SOURCE_SIDE, IMAGE_HEIGHT,
                    IMAGE_WIDTH, IMAGE_HEIGHT);
            graphics.m_280262_();
        } finally {
            // Reset in finally so a failing blit cannot leave later drawing tinted with this
            // alpha.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
