// Stand-in for Forge's SimpleChannel: indexed messages encoded with the mod's encoder, decoded and handled on the other side (one JVM), enough for alvemex.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import standin.Trace;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, Optional<NetworkDirection> direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name; this.version = version; this.clientAccepted = clientAccepted; this.serverAccepted = serverAccepted;
    }

    // Client and server run this same channel in one JVM: the remote side has it when both sides accept its version.
    public boolean isRemotePresent(Connection connection) {
        return connection != null && clientAccepted.test(version) && serverAccepted.test(version);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id, Optional.empty()); }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(this, type, id, Optional.of(direction)); }

    // The player whose client sends to the server: the local one, unless the host plays another player's client.
    public static ServerPlayer client;

    /**
     * Forge writes the packet to the client's connection and the server handles it later; this
     * stub decodes it and runs the server handler at once on the calling thread, with client or
     * else the local player as sender.
     */
    public <M> void sendToServer(M message) { deliver(message, NetworkDirection.PLAY_TO_SERVER, client != null ? client : NetworkHooks.getLocalPlayer(), "server"); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = NetworkHooks.getLocalPlayer();
        // Only the local player gets the packet; for any other target, null included, Forge would
        // write it to that player's connection, while this stub only records a trace line.
        for (ServerPlayer p : target.players()) {
            if (p != null && p == local && serverHandling > 0) LATER.add(() -> deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, "client"));
            else if (p != null && p == local) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, "client");
            else Trace.add("packet", name + " S->C " + message.getClass().getSimpleName() + " to remote player " + (p == null ? "?" : p.m_20148_()) + " (no client here)");
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, String to) {
        Message<M> out = (Message<M>) find(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.index());
        out.encoder().accept(message, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), bytes);
        Trace.add("packet", name + (direction == NetworkDirection.PLAY_TO_SERVER ? " C->S " : " S->C ") + message.getClass().getSimpleName() + " (" + bytes.length + " bytes) to " + to);
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = in.readUnsignedByte();
        Message<M> msg = (Message<M>) messages.stream().filter(m -> m.index() == index).findFirst().orElseThrow(() -> new IllegalStateException("Unknown discriminator " + index + " on " + name));
        if (msg.direction().isPresent() && msg.direction().get() != direction) throw new IllegalStateException(msg.type().getSimpleName() + " sent " + direction + " but registered for " + msg.direction().get());
        M decoded = msg.decoder().apply(in);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        if (direction == NetworkDirection.PLAY_TO_SERVER) serverHandling++;
        try {
            if (msg.consumer() != null) msg.consumer().accept(decoded, () -> context);
        } finally {
            if (direction == NetworkDirection.PLAY_TO_SERVER) serverHandling--;
        }
    }

    // A reply the server sends while handling a client's packet reaches the client only after the client's own call has returned
    // (over the network it is read on a later tick); the launcher delivers these after each host action.
    private static int serverHandling;
    private static final List<Runnable> LATER = new ArrayList<>();

    /**
     * Forge's SimpleChannel has no such method; it repeats until the queue stays empty because a
     * delayed delivery may itself queue further replies.
     */
    public static void deliverPending() {
        while (!LATER.isEmpty()) {
            List<Runnable> now = new ArrayList<>(LATER);
            LATER.clear();
            now.forEach(Runnable::run);
        }
    }

    private Message<?> find(Class<?> type) {
        for (Message<?> m : messages) if (m.type() == type) return m;
        throw new IllegalArgumentException("Unregistered message " + type.getName() + " on channel " + name);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel; this.type = type; this.id = id; this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        /**
         * This is the only handler setter here, whereas Forge's builder also offers
         * consumerNetworkThread; a message added without calling it gets a null consumer, which
         * deliver then skips.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (id < 0 || id > 255) throw new IllegalArgumentException("Message index " + id + " out of range");
            for (Message<?> m : channel.messages)
                if (m.index() == id || m.type() == type) throw new IllegalStateException("Duplicate message " + type.getName() + " / index " + id + " on " + channel.name);
            channel.messages.add(new Message<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
