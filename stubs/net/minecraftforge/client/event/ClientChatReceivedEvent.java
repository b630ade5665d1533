// Stand-in for Forge's ClientChatReceivedEvent: a chat message reaching the client (cancelable, replaceable), enough for alvemex.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ClientChatReceivedEvent extends Event {
    private static final UUID NIL = new UUID(0L, 0L);
    private Component message;
    private final ChatType.Bound boundChatType;
    private final UUID sender;

    public ClientChatReceivedEvent(ChatType.Bound boundChatType, Component message, UUID sender) {
        this.boundChatType = boundChatType;
        this.message = message;
        this.sender = sender;
    }

    /**
     * The message has no setter here, unlike Forge's event, whose setMessage replaces the text
     * that is shown.
     */
    public Component getMessage() { return message; }
    public ChatType.Bound getBoundChatType() { return boundChatType; }
    public UUID getSender() { return sender; }

    public static class Player extends ClientChatReceivedEvent {
        private final PlayerChatMessage playerChatMessage;
        public Player(ChatType.Bound boundChatType, Component message, PlayerChatMessage playerChatMessage, UUID sender) {
            super(boundChatType, message, sender);
            this.playerChatMessage = playerChatMessage;
        }
        public PlayerChatMessage getPlayerChatMessage() { return playerChatMessage; }
    }

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;
        public System(Component message, boolean overlay) { super(null, message, NIL); this.overlay = overlay; }
        public boolean isOverlay() { return overlay; }
    }
}
