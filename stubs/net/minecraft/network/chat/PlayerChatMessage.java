// Stand-in for Minecraft's PlayerChatMessage: a player's chat line (sender, signed text, optional unsigned override), enough for alvemex.
package net.minecraft.network.chat;

import java.util.UUID;

public class PlayerChatMessage {
    private final UUID sender;
    private final String signedContent;
    private final Component unsignedContent;

    public PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) { this.sender = sender; this.signedContent = signedContent; this.unsignedContent = unsignedContent; }

    public Component m_245692_() { return unsignedContent != null ? unsignedContent : Component.m_237113_(signedContent); }
}
