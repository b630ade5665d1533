// Stand-in for Minecraft's ChatComponent: the chat history shown on the HUD (messages and sent lines), enough for alvemex.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import standin.Trace;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> allMessages = new ArrayList<>();
    private final List<String> recentChat = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void m_93785_(Component message) {
        // Messages are never trimmed here, while Minecraft keeps only the newest 100.
        allMessages.add(0, message);
        Trace.add("chat", message.getString());
    }

    public void m_93783_(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) recentChat.add(message);
    }


    public void m_93795_(boolean clearSentMsgHistory) {
        allMessages.clear();
        if (clearSentMsgHistory) recentChat.clear();
    }
}
