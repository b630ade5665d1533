/*
 * Brackets popup drawing: begin calls m_280262_, pushes, lifts z by 360 and disables the depth
 * test; end calls m_280262_ and pops in finally, so the two calls must pair.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

final class CheckoutPopup {
    private CheckoutPopup() {
    }

    static void begin(GuiGraphics g) {
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0f, 0.0f, 360.0f);
        RenderSystem.disableDepthTest();
    }

    static void end(GuiGraphics g) {
        try {
            g.m_280262_();
        } finally {
            g.m_280168_().m_85849_();
        }
    }
}
