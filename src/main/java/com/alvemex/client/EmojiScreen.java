/*
 * Shows a scrollable grid of emoji glyphs over a chat screen. A left click inserts the chosen
 * glyph into that chat's input box and switches back to it. The list is loaded in m_7856_, and the
 * draw, click and scroll handlers all read it. Drawing and clicking both take scrollRows * COLS as
 * the first shown index, so they stay in step.
 */
package com.alvemex.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EmojiScreen extends Screen {
    private final ChatScreen chat;
    /**
     * Null until m_7856_ runs; the handlers below use it without a null check.
     */
    private List<EmojiEntry> emojis;
    private int scrollRows;

    private static final int CELL = 24;
    private static final int COLS = 10;
    private static final int VISIBLE_ROWS = 6;

    public EmojiScreen(ChatScreen chat) {
        super(Component.m_237113_("Emojis AlveMex"));
        this.chat = chat;
    }

    @Override
    protected void m_7856_() {
        emojis = EmojiLoader.get();
    }

    private int panelWidth() {
        return COLS * CELL + 20;
    }

    private int panelHeight() {
        // Six 24-pixel rows give 144; the extra 46 leaves 31 pixels above the grid for the title
        // bar and 15 below for the footer.
        return VISIBLE_ROWS * CELL + 46;
    }

    private int left() {
        // Centres the panel: on a 400-wide screen the 260-wide panel starts at x 70.
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int top() {
        return (this.f_96544_ - panelHeight()) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        int l = left();
        int t = top();
        int r = l + panelWidth();
        int b = t + panelHeight();

        g.m_280509_(l, t, r, b, 0xE6110D18);
        g.m_280509_(l + 1, t + 1, r - 1, t + 25, 0xFF2A173B);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, t + 9, 0xFFF2E9FF);

        if (emojis.isEmpty()) {
            g.m_280137_(this.f_96547_, "Nenhum emoji encontrado na textura ativa.", this.f_96543_ / 2, t + 70, 0xFFFFAAAA);
            g.m_280137_(this.f_96547_, "O mod procura providers bitmap em minecraft:font/default.json",
                    this.f_96543_ / 2, t + 88, 0xFFCCCCCC);
        } else {
            int first = scrollRows * COLS;
            // Draws at most 60 cells, starting at the first glyph of row scrollRows; on the last
            // page max stops at the list's end.
            int max = Math.min(emojis.size(), first + COLS * VISIBLE_ROWS);
            for (int i = first; i < max; i++) {
                int local = i - first;
                int col = local % COLS;
                int row = local / COLS;
                int x = l + 10 + col * CELL;
                int y = t + 31 + row * CELL;

                boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
                g.m_280509_(x, y, x + CELL - 2, y + CELL - 2, hover ? 0xAA68438A : 0x663B2948);

                String glyph = emojis.get(i).glyph();
                int tw = this.f_96547_.m_92895_(glyph);
                // Centres the glyph horizontally in the 22-pixel drawn cell using its measured
                // width.
                g.m_280056_(this.f_96547_, glyph, x + (CELL - 2 - tw) / 2, y + 7, 0xFFFFFFFF, false);
            }

            g.m_280056_(this.f_96547_, "Todos livres • " + emojis.size() + " emojis", l + 10, b - 13, 0xFFBFAFD0, false);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && !emojis.isEmpty()) {
            int l = left();
            int t = top();
            int gx = l + 10;
            int gy = t + 31;
            // The hit area covers the whole 240 by 144 grid, including the 2-pixel gaps; empty
            // slots after the last emoji are rejected by the index check below.
            if (mouseX >= gx && mouseX < gx + COLS * CELL && mouseY >= gy && mouseY < gy + VISIBLE_ROWS * CELL) {
                int col = (int) ((mouseX - gx) / CELL);
                int row = (int) ((mouseY - gy) / CELL);
                // Example: scrollRows 2 and a click in row 1, column 3 give 20 + 10 + 3 = 33.
                int index = scrollRows * COLS + row * COLS + col;
                if (index >= 0 && index < emojis.size()) {
                    ChatAccess.insert(chat, emojis.get(index).glyph());
                    // After inserting, goes back to the saved chat screen.
                    f_96541_.m_91152_(chat);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Ceiling division: 25 emojis give 3 rows, so maxScroll stays 0 until there are more than
        // six rows.
        int totalRows = (emojis.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - VISIBLE_ROWS);
        // Negative delta moves down one row, positive moves up one; the event is always reported
        // as handled.
        if (delta < 0) scrollRows = Math.min(maxScroll, scrollRows + 1);
        if (delta > 0) scrollRows = Math.max(0, scrollRows - 1);
        return true;
    }

    @Override
    public void m_7379_() {
        // Goes back to the chat screen this picker was opened from.
        f_96541_.m_91152_(chat);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
