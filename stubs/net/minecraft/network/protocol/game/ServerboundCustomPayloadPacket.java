// Stand-in for Minecraft's ServerboundCustomPayloadPacket: a raw channel payload sent to the server, enough for alvemex.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ServerboundCustomPayloadPacket implements Packet<ServerGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) { this.identifier = identifier; this.data = data; }

    /** The channel and the payload's bytes, as the server reads them. */
    public ResourceLocation identifier() { return identifier; }
    public byte[] bytes() { byte[] bytes = new byte[data.readableBytes()]; data.getBytes(data.readerIndex(), bytes); return bytes; }

    /**
     * Minecraft's packet keeps Object's toString; this one prints the payload without moving the
     * reader index.
     */
    @Override public String toString() {
        int at = data.readerIndex();
        if (identifier.toString().equals("alvemex:item_preview") && data.readableBytes() >= 20) // an image chunk: ticket, index and count ahead of its bytes
            return "ServerboundCustomPayload " + identifier + " ticket " + new UUID(data.getLong(at), data.getLong(at + 8))
                    + " chunk " + data.getShort(at + 16) + "/" + data.getShort(at + 18) + " " + (data.readableBytes() - 20) + " bytes";
        return "ServerboundCustomPayload " + identifier + " " + data.toString(at, data.readableBytes(), java.nio.charset.StandardCharsets.UTF_8).replace('\0', '|');
    }
}
