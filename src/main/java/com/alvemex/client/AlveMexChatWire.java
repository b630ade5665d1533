/*
 * Sends client text bodies to the server on the alvemex:text custom payload channel and
 * reassembles item snapshots the server sends back in numbered chunks. send announces the channel
 * through minecraft:register before each body, unless it was already announced on the same packet
 * listener. consume routes incoming STF_CHAT_REACT and STF_CHAT_ITEM payloads onto the client
 * thread. receiveItem collects chunks in FRAGMENTS and, once they are complete, decodes them into
 * ITEMS, which item() reads. clear resets all of this, including ChatCardControls.
 */
package com.alvemex.client;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class AlveMexChatWire {
    private AlveMexChatWire() {}
    private static final ResourceLocation CHANNEL = new ResourceLocation("alvemex", "text");
    private static final ResourceLocation REGISTER = new ResourceLocation("minecraft", "register");
    /**
     * Listener the register packet went out on, compared by reference, so a new connection
     * registers again.
     */
    private static Object registered;
    /**
     * Both maps keep insertion order, so removing the first key evicts the oldest entry.
     */
    private static final Map<String, ItemStack> ITEMS = new LinkedHashMap<>();
    private static final Map<String, Chunks> FRAGMENTS = new LinkedHashMap<>();
    private static final class Chunks { final String[] data; int received; Chunks(int count) { data = new String[count]; } }
    static void clear() { registered = null; ITEMS.clear(); FRAGMENTS.clear(); ChatCardControls.clear(); }

    /**
     * Writes the raw UTF-8 bytes with no length prefix.
     */
    private static void packet(ClientPacketListener listener, ResourceLocation channel, String suffix) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeBytes(suffix.getBytes(StandardCharsets.UTF_8));
        listener.m_104955_(new ServerboundCustomPayloadPacket(channel, buffer));
    }

    static boolean send(String body) {
        return send(body, false);
    }

    /**
     * Returns false when there is no connection or no player. refresh forces the register packet;
     * a RuntimeException while sending clears registered so the next call registers again.
     */
    static boolean send(String body, boolean refresh) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientPacketListener listener = minecraft.m_91403_();
        if (listener == null || minecraft.f_91074_ == null) return false;
        try {
            if (refresh || registered != listener) {
                packet(listener, REGISTER, "alvemex:text");
                registered = listener;
            }
            packet(listener, CHANNEL, body);
            return true;
        } catch (RuntimeException ignored) {
            registered = null;
            return false;
        }
    }

    /**
     * Returns true for the two known prefixes even though the work runs later on the client
     * thread; null and any other payload return false.
     */
    static boolean consume(String payload) {
        if (payload == null) return false;
        if (payload.startsWith("STF_CHAT_REACT|")) { Minecraft.m_91087_().execute(() -> ChatCardControls.update(payload)); return true; }
        if (payload.startsWith("STF_CHAT_ITEM|")) {
            Minecraft.m_91087_().execute(() -> receiveItem(payload));
            return true;
        }
        return false;
    }

    /**
     * An unknown id yields ItemStack.f_41583_, never null.
     */
    static ItemStack item(String id) { return ITEMS.getOrDefault(id, ItemStack.f_41583_); }

    /**
     * Expects 'STF_CHAT_ITEM|id|index|count|data'. The split limit of -1 keeps empty trailing
     * fields, so exactly five parts are required. Rejected silently: payloads over 4100 chars, ids
     * failing ChatCardControls.valid, count outside 1..12, index outside 0..count-1, and data
     * other than 1 to 4000 letters, digits, '_' or '-'.
     */
    private static void receiveItem(String payload) {
        if (payload.length() > 4100) return;
        String[] parts = payload.split("\\|", -1);
        if (parts.length != 5 || !ChatCardControls.valid(parts[1]) || !parts[2].matches("[0-9]{1,2}")
            || !parts[3].matches("[0-9]{1,2}")) return;
        // Once an id has a decoded item, further chunks for it are ignored.
        if (ITEMS.containsKey(parts[1])) return;
        int index = Integer.parseInt(parts[2]), count = Integer.parseInt(parts[3]);
        if (count < 1 || count > 12 || index < 0 || index >= count || !parts[4].matches("[A-Za-z0-9_-]{1,4000}")) return;
        Chunks chunks = FRAGMENTS.computeIfAbsent(parts[1], ignored -> new Chunks(count));
        // A chunk whose count differs from the first chunk seen for that id, or that repeats an
        // index, is dropped while the chunks already collected are kept.
        if (chunks.data.length != count || chunks.data[index] != null) return;
        chunks.data[index] = parts[4]; chunks.received++;
        // Chunks are joined in index order; the stack is stored only when m_41619_ is false, the
        // oldest items beyond 200 are evicted, and chat layouts are invalidated.
        if (chunks.received == count) {
            FRAGMENTS.remove(parts[1]);
            ItemStack stack = AlveMexChatInline.fromSnapshot(String.join("", chunks.data));
            if (!stack.m_41619_()) { ITEMS.put(parts[1], stack); while (ITEMS.size() > 200) ITEMS.remove(ITEMS.keySet().iterator().next()); AlveMexChatHud.invalidateLayouts(); }
        }
        while (FRAGMENTS.size() > 24) FRAGMENTS.remove(FRAGMENTS.keySet().iterator().next());
    }
}
