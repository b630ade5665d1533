/*
 * Draws a wrapped tooltip box at z 1000, kept inside a screen of sw by sh pixels.
 */
package com.alvemex.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class MachineTooltip {
    private MachineTooltip() { }

    public static void draw(GuiGraphics g, Font font, List<Component> parts, int mx, int my, int sw, int sh) {
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        // Each part is split to a width of 210. If there are no lines at all, nothing is drawn.
        for (Component part : parts) lines.addAll(font.m_92923_(part, 210));
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.m_92724_(line));
        // Each line takes 10 pixels, plus 6 in total, so three lines give 36.
        int h = lines.size() * 10 + 6;
        // The box sits 10 pixels right of and below the cursor. It is pulled back to stay inside
        // the screen, and it is never placed closer than 4 pixels to the top or left edge.
        int x = Math.max(4, Math.min(mx + 10, sw - w - 12));
        int y = Math.max(4, Math.min(my + 10, sh - h - 8));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 1000);
        g.m_280509_(x - 5, y - 5, x + w + 5, y + h - 1, 0xF0101010);
        g.m_280509_(x - 3, y - 3, x + w + 3, y + h - 3, 0xFF0C2F56);
        int ty = y;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, x, ty, 0xFFFFFFFF, false);
            ty += 10;
        }
        g.m_280168_().m_85849_();
    }
}
