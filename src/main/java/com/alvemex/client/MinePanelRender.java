/*
 * Shared drawing and text helpers for the mine panels: a continuously spinning item model, a
 * width-capped mine title, and two stack checks. The item animation derives its phase from elapsed
 * time since class load rather than from per-frame state.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Rendering and text helpers for the mine panels. */
public final class MinePanelRender {
    /**
     * Captured once when the class loads, so every animated item shares the same phase.
     */
    private static final long START = System.nanoTime();
    /**
     * One full rotation takes 5.6 seconds.
     */
    private static final long CYCLE = 5_600_000_000L;

    public static void item(GuiGraphics graphics, ItemStack stack, int x, int y, float size) {
        var mc = Minecraft.m_91087_();
        if (stack == null || stack.m_41619_() || mc.f_91073_ == null) return;
        // floorMod keeps the phase non-negative. E.g. 1.4 s into a cycle gives progress 0.25, yaw
        // 90°, and tilt 17 + 4·sin(π/2) = 21°, so the tilt swings between 13° and 21°.
        float progress = (float) (Math.floorMod(System.nanoTime() - START, CYCLE) / (double) CYCLE);
        float yaw = progress * 360F;
        float tilt = 17F + 4F * (float) Math.sin(progress * Math.PI * 2D);
        var pose = graphics.m_280168_();
        graphics.m_280262_();
        pose.m_85836_();
        try {
            pose.m_252880_(x, y, 460F);
            // The negative y scale flips the model vertically, and z = 460 draws it in front of
            // the panel.
            pose.m_85841_(size, -size, size);
            pose.m_252781_(Axis.f_252529_.m_252977_(tilt));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            pose.m_252781_(Axis.f_252403_.m_252977_(-7F));
            Lighting.m_84931_();
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            mc.m_91291_().m_269128_(stack, ItemDisplayContext.NONE, 0xF000F0,
                OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0);
            // Buffers are flushed before the pose is popped, so the model draws with this
            // transform.
            buffers.m_109911_();
        } finally {
            pose.m_85849_();
            // Lighting is restored in finally, even if rendering throws.
            Lighting.m_84930_();
        }
    }

    public static String title(Font font, String mineName, int level, boolean canUpgrade, String fallback) {
        if (!canUpgrade) return fallback;
        String name = mineName == null || mineName.isBlank() ? "—" : mineName.strip();
        // Drops a leading "Mina " in any case, so the prefix is not doubled: "mina Cristal" at
        // level 0 becomes "Mina Cristal [Nível 1]".
        if (name.regionMatches(true, 0, "Mina ", 0, 5)) name = name.substring(5);
        String suffix = " [Nível " + Math.max(1, level) + "]";
        String full = "Mina " + name + suffix;
        if (font.m_92895_(full) <= 131) return full;
        // On overflow only the name is cut, to 131 minus the width of the prefix, suffix and
        // ellipsis, and the level suffix always stays visible.
        String truncated = font.m_92834_(name, Math.max(0, 131 - font.m_92895_("Mina " + suffix + "…")));
        return "Mina " + truncated + "…" + suffix;
    }

    public static boolean sameStack(ItemStack first, ItemStack second) {
        return ItemStack.m_41728_(first, second);
    }

    public static boolean marketDenied(ItemStack stack) {
        var player = Minecraft.m_91087_().f_91074_;
        // Denied only for stacks that FarmToolSaleGuard.isProtected accepts, and then when there
        // is no player or m_20310_(2) is false.
        return FarmToolSaleGuard.isProtected(stack)
            && (player == null || !player.m_20310_(2));
    }
}
