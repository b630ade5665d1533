// Stand-in for Minecraft's CommandSuggestions: completes the command typed in a chat box from the connection's command tree (list, Tab, arrows, click), enough for alvemex.
package net.minecraft.client.gui.components;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.util.FormattedCharSequence;

public class CommandSuggestions {
    private final Minecraft minecraft;
    private final Screen screen;
    private final EditBox input;
    private final Font font;
    private final boolean commandsOnly;
    private final int suggestionLineLimit;
    private final boolean anchorToBottom;
    private final int fillColor;
    private final List<FormattedCharSequence> f_93829_ = new ArrayList<>();
    private CompletableFuture<Suggestions> pendingSuggestions;
    private SuggestionsList suggestions;
    private boolean allowSuggestions = true;
    private boolean keepSuggestions;

    /**
     * onlyShowIfCursorPastError and lineStartOffset are ignored here, while Minecraft uses them
     * for its usage and error lines.
     */
    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font, boolean commandsOnly, boolean onlyShowIfCursorPastError,
                              int lineStartOffset, int suggestionLineLimit, boolean anchorToBottom, int fillColor) {
        this.minecraft = minecraft;
        this.screen = screen;
        this.input = input;
        this.font = font;
        this.commandsOnly = commandsOnly;
        this.suggestionLineLimit = suggestionLineLimit;
        this.anchorToBottom = anchorToBottom;
        this.fillColor = fillColor;
    }

    public void m_93922_(boolean allow) { allowSuggestions = allow; if (!allow) suggestions = null; }

    public void m_93910_() {
        String text = input.m_94155_();
        if (!keepSuggestions) suggestions = null;
        // These lines are only ever cleared here, so m_280467_ draws nothing but the suggestion
        // list; Minecraft fills them with command usage and parse errors.
        f_93829_.clear();
        ClientPacketListener connection = minecraft.m_91403_();
        boolean command = text.startsWith("/");
        // Plain chat text gets no suggestions here; Minecraft offers online player names for it.
        if (connection == null || (!command && !commandsOnly)) { pendingSuggestions = null; return; }
        String body = command ? text.substring(1) : text;
        // Suggestions are asked for at the end of the text, not at the cursor position as in
        // Minecraft.
        ParseResults<SharedSuggestionProvider> parse = connection.m_105146_().parse(body, connection.m_105137_());
        int start = text.length() - parse.getReader().getRemaining().length();
        pendingSuggestions = connection.m_105146_().getCompletionSuggestions(parse);
        pendingSuggestions.thenAccept(found -> { if (allowSuggestions && !keepSuggestions && !found.isEmpty()) m_93930_(found, start); });
    }

    private void m_93930_(Suggestions found, int start) {
        int width = 0;
        for (Suggestion s : found.getList()) width = Math.max(width, font.m_92895_(s.getText()));
        int lines = Math.min(found.getList().size(), suggestionLineLimit);
        int x = Math.max(0, Math.min(input.m_252754_() + font.m_92895_(input.m_94155_().substring(0, start)), screen.f_96543_ - width - 2));
        int y = anchorToBottom ? screen.f_96544_ - 12 - lines * 12 : 72;
        suggestions = new SuggestionsList(x, y, width, found.getList(), start);
    }

    public boolean m_93888_(int keyCode, int scanCode, int modifiers) {
        if (suggestions != null && suggestions.keyPressed(keyCode)) return true;
        if (keyCode == 258 && pendingSuggestions != null && pendingSuggestions.isDone() && !pendingSuggestions.join().isEmpty()) {
            keepSuggestions = false;
            m_93910_();
            return suggestions != null && suggestions.keyPressed(keyCode);
        }
        return false;
    }

    public boolean m_93882_(double delta) {
        if (suggestions == null) return false;
        // Scrolling moves the selection wherever the mouse is; Minecraft scrolls the shown window
        // only while the mouse is over the list.
        suggestions.cycle(delta > 0 ? -1 : 1);
        return true;
    }

    public boolean m_93884_(double mouseX, double mouseY, int button) {
        return suggestions != null && suggestions.mouseClicked((int) mouseX, (int) mouseY);
    }

    public void m_280467_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (suggestions != null) { suggestions.render(graphics); return; }
        int y = anchorToBottom ? screen.f_96544_ - 14 - 12 * f_93829_.size() : 72;
        for (FormattedCharSequence line : f_93829_) {
            graphics.m_280509_(0, y - 1, font.m_92724_(line) + 2, y + 11, fillColor);
            graphics.m_280649_(font, line, 1, y, -1, true);
            y += 12;
        }
    }

    public class SuggestionsList {
        private final Rect2i rect;
        private final List<Suggestion> list;
        private final int start;
        private int top;
        private int offset;
        private int current;
        private boolean tabCycles;

        SuggestionsList(int x, int y, int width, List<Suggestion> list, int start) {
            this.top = y;
            this.rect = new Rect2i(x - 1, y, width + 1, Math.min(list.size(), suggestionLineLimit) * 12) {
                @Override
                public void m_173049_(int nx, int ny) { super.m_173049_(nx, ny); top = ny; }
            };
            this.list = list;
            this.start = start;
        }

        void render(GuiGraphics graphics) {
            int lines = Math.min(list.size(), suggestionLineLimit);
            graphics.m_280509_(rect.m_110085_(), top, rect.m_110085_() + rect.m_110090_(), top + rect.m_110091_(), fillColor);
            for (int i = 0; i < lines; i++) {
                int index = i + offset;
                graphics.m_280488_(font, list.get(index).getText(), rect.m_110085_() + 1, top + 2 + 12 * i, index == current ? 0xFFFF00 : 0xAAAAAA);
            }
        }

        void cycle(int step) {
            current = Math.floorMod(current + step, list.size());
            if (current < offset) offset = current;
            else if (current >= offset + suggestionLineLimit) offset = current - suggestionLineLimit + 1;
        }

        boolean keyPressed(int keyCode) {
            switch (keyCode) {
                case 265: cycle(-1); return true;
                case 264: cycle(1); return true;
                case 258: if (tabCycles) cycle(Screen.m_96638_() ? -1 : 1); useSuggestion(); tabCycles = true; return true;
                case 256: suggestions = null; return true;
                default: return false;
            }
        }

        boolean mouseClicked(int mouseX, int mouseY) {
            if (mouseX < rect.m_110085_() || mouseX > rect.m_110085_() + rect.m_110090_() || mouseY < top || mouseY >= top + rect.m_110091_()) return false;
            current = Math.min(list.size() - 1, offset + (mouseY - top) / 12);
            useSuggestion();
            return true;
        }

        void useSuggestion() {
            String text = input.m_94155_();
            // Text after the completed part is dropped and the suggestion's own range is not used,
            // while Minecraft applies the suggestion over its range and keeps the rest.
            String applied = text.substring(0, Math.min(start, text.length())) + list.get(current).getText();
            keepSuggestions = true;
            input.m_94144_(applied);
            keepSuggestions = false;
        }
    }
}
