// Stand-in for Minecraft's PlayerFaceRenderer: draws a player's face from the skin texture (recorded as blits), enough for alvemex.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void m_280354_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) { m_280029_(graphics, skin, x, y, size, true, false); }

    public static void m_280029_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size, boolean hat, boolean upsideDown) {
        int v = 8 + (upsideDown ? 8 : 0);
        int h = 8 * (upsideDown ? -1 : 1);
        graphics.m_280411_(skin, x, y, size, size, 8.0F, v, 8, h, 64, 64);
        // The hat is drawn without switching blending on, unlike Minecraft, which enables it
        // around the hat layer.
        if (hat) graphics.m_280411_(skin, x, y, size, size, 40.0F, v, 8, h, 64, 64);
    }
}
