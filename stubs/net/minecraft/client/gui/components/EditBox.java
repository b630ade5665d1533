// Stand-in for Minecraft's EditBox: a one-line text field with real editing (cursor, selection, filter, max length), drawing recorded, enough for alvemex.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) m_94144_(previous.m_94155_());
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public String m_94155_() { return value; }
    public void m_94199_(int max) { maxLength = max; if (value.length() > max) { value = value.substring(0, max); changed(); } }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94202_(int color) { textColor = color; }
    public void m_94205_(int color) { textColorUneditable = color; }
    public void m_94190_(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_94196_(value.length());
        highlightPos = cursorPos;
        changed();
    }

    public void m_94164_(String text) {
        int from = Math.min(cursorPos, highlightPos), to = Math.max(cursorPos, highlightPos);
        String add = filterText(text);
        int room = maxLength - value.length() + (to - from);
        if (room < add.length()) add = add.substring(0, Math.max(0, room));
        String next = new StringBuilder(value).replace(from, to, add).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(from + add.length());
        highlightPos = cursorPos;
        changed();
    }

    private static String filterText(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) b.append(c);
        return b.toString();
    }

    private static boolean allowed(char c) { return c != 167 && c >= ' ' && c != 127; }

    private void changed() { if (responder != null) responder.accept(value); }

    public void m_94196_(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); displayPos = Math.min(displayPos, cursorPos); }

    private void moveCursor(int pos) {
        m_94196_(pos);
        if (!Screen.m_96638_()) highlightPos = cursorPos;
    }

    private int wordPos(int dir, int from) {
        int i = from;
        if (dir < 0) { while (i > 0 && value.charAt(i - 1) == ' ') i--; while (i > 0 && value.charAt(i - 1) != ' ') i--; }
        else { while (i < value.length() && value.charAt(i) != ' ') i++; while (i < value.length() && value.charAt(i) == ' ') i++; }
        return i;
    }

    private void deleteTo(int pos) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { m_94164_(""); return; }
        int from = Math.min(pos, cursorPos), to = Math.max(pos, cursorPos);
        if (from == to) return;
        String next = new StringBuilder(value).delete(from, to).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(from);
        highlightPos = cursorPos;
        changed();
    }

    private boolean canConsumeInput() { return f_93624_ && m_93696_() && isEditable; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = Screen.m_96637_();
        // Select-all is the only Ctrl shortcut here; Minecraft's EditBox also copies, cuts and
        // pastes through the clipboard.
        if (ctrl && keyCode == 65) { cursorPos = value.length(); highlightPos = 0; return true; }
        switch (keyCode) {
            case 259: deleteTo(ctrl ? wordPos(-1, cursorPos) : cursorPos - 1); return true;
            case 261: deleteTo(ctrl ? wordPos(1, cursorPos) : cursorPos + 1); return true;
            case 262: moveCursor(ctrl ? wordPos(1, cursorPos) : cursorPos + 1); return true;
            case 263: moveCursor(ctrl ? wordPos(-1, cursorPos) : cursorPos - 1); return true;
            case 268: moveCursor(0); return true;
            case 269: moveCursor(value.length()); return true;
            default: return false;
        }
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || !allowed(c)) return false;
        m_94164_(Character.toString(c));
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
        String shown = font.m_92834_(value.substring(displayPos), rel);
        moveCursor(displayPos + shown.length());
    }

    @Override
    public void m_93692_(boolean focused) { if (canLoseFocus || focused) super.m_93692_(focused); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        int inner = bordered ? f_93618_ - 8 : f_93618_;
        displayPos = Math.min(displayPos, cursorPos);
        while (font.m_92895_(value.substring(displayPos, cursorPos)) > inner) displayPos++;
        String shown = font.m_92834_(value.substring(displayPos), inner);
        if (!shown.isEmpty()) g.m_280488_(font, shown, tx, ty, isEditable ? textColor : textColorUneditable);
        else if (hint != null && !m_93696_()) g.m_280430_(font, hint, tx, ty, textColor);
        // The cursor is drawn on every frame and a selection is never shaded, while Minecraft
        // blinks the cursor and fills the selected range.
        if (m_93696_() && isEditable) g.m_280509_(tx + font.m_92895_(value.substring(displayPos, cursorPos)), ty - 1, tx + font.m_92895_(value.substring(displayPos, cursorPos)) + 1, ty + 10, 0xFFD0D0D0);
    }

    /**
     * Gives no narration, while Minecraft's EditBox narrates its message.
     */
    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
