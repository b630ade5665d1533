// Stand-in for Minecraft's TooltipRenderUtil: the tooltip box (background and border fills), enough for alvemex.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public class TooltipRenderUtil {
    public static void m_280205_(GuiGraphics graphics, int x, int y, int width, int height, int z) {
        graphics.m_280509_(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        graphics.m_280024_(x - 3, y - 3, x + width + 3, y + height + 3, 0x505000FF, 0x5028007F);
        graphics.m_280509_(x - 2, y - 2, x + width + 2, y + height + 2, 0xF0100010);
    }
}
