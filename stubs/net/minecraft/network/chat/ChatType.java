// Stand-in for Minecraft's ChatType: how a chat message is decorated (a translation key such as chat.type.text), enough for alvemex.
package net.minecraft.network.chat;

public record ChatType(String translationKey) {
    public static Bound m_240980_(ChatType type, Component name) { return new Bound(type, name, null); }

    public record Bound(ChatType f_240885_, Component f_240886_, Component f_240887_) {
    }
}
