// Stand-in for Minecraft's Gui: the in-game HUD, here only its chat, enough for alvemex.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    private final ChatComponent chat;

    public Gui(Minecraft minecraft) { this.chat = new ChatComponent(minecraft); }

    public ChatComponent m_93076_() { return chat; }
}
