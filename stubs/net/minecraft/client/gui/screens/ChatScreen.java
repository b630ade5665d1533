// Stand-in for Minecraft's ChatScreen: the chat input line; Enter sends a command or chat line through the connection, enough for alvemex.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox f_95573_;
    private String f_95576_;
    CommandSuggestions f_95577_;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        this.f_95576_ = initial;
    }

    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237115_("chat.editBox"));
        f_95573_.m_94199_(256);
        f_95573_.m_94182_(false);
        f_95573_.m_94144_(f_95576_);
        f_95573_.m_94151_(this::m_95610_);
        f_95573_.m_94190_(false);
        m_7787_(f_95573_);
        f_95577_ = new CommandSuggestions(f_96541_, this, f_95573_, f_96547_, false, false, 1, 10, true, -805306368);
        f_95577_.m_93910_();
        m_264313_(f_95573_);
    }

    private void m_95610_(String value) {
        f_95577_.m_93922_(!value.equals(f_95576_));
        f_95577_.m_93910_();
    }

    @Override
    public void m_6574_(net.minecraft.client.Minecraft minecraft, int width, int height) {
        String value = f_95573_.m_94155_();
        m_6575_(minecraft, width, height);
        f_95573_.m_94144_(value);
        f_95577_.m_93910_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_95577_.m_93888_(keyCode, scanCode, modifiers)) return true;
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 257 || keyCode == 335) {
            if (m_241797_(f_95573_.m_94155_(), true)) f_96541_.m_91152_(null);
            return true;
        }
        // Up, Down, Page Up and Page Down go unhandled; Minecraft uses them for sent history and
        // chat scrolling.
        return false;
    }

    /**
     * Scrolling never moves the chat history here; in Minecraft it does when the suggestions don't
     * take it.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return f_95577_.m_93882_(delta) || true; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks on chat lines reach no styles here; Minecraft passes a clicked line's style to
        // m_5561_.
        if (f_95577_.m_93884_(mouseX, mouseY, button)) return true;
        if (f_95573_.m_6375_(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_6697_(String text, boolean overwrite) {
        if (overwrite) f_95573_.m_94144_(text); else f_95573_.m_94164_(text);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(2, f_96544_ - 14, f_96543_ - 2, f_96544_ - 2, 0x80000000);
        f_95573_.m_88315_(graphics, mouseX, mouseY, partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        f_95577_.m_280467_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() { return false; }

    public String m_232706_(String message) { return message.trim().replaceAll("\\s+", " "); }

    public boolean m_241797_(String message, boolean addToRecentChat) {
        message = m_232706_(message);
        if (message.isEmpty()) return true;
        if (addToRecentChat) f_96541_.f_91065_.m_93076_().m_93783_(message);
        if (message.startsWith("/")) f_96541_.f_91074_.f_108617_.m_246623_(message.substring(1));
        else f_96541_.f_91074_.f_108617_.m_246175_(message);
        return true;
    }
}
