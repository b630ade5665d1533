/*
 * Draws the machine power button from a 64 by 64 texture scaled by 0.25, so it covers 16 by 16
 * pixels at x, y.
 */
package com.alvemex.content;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class MachinePowerIcon {
    private static final ResourceLocation ON = new ResourceLocation("alvemex", "textures/gui/machines/icons/power_on.png"), OFF = new ResourceLocation("alvemex", "textures/gui/machines/icons/power_off.png"), HOVER = new ResourceLocation("alvemex", "textures/gui/machines/icons/power_hover_new.png");
    private MachinePowerIcon() { }
    public static void draw(GuiGraphics g, int x, int y, boolean on, boolean hot) {
        // The hover texture wins over the on and off textures.
        ResourceLocation t = hot ? HOVER : on ? ON : OFF;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(.25f, .25f, 1);
        g.m_280163_(t, 0, 0, 0, 0, 64, 64, 64, 64);
        g.m_280168_().m_85849_();
    }
}
