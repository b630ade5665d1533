// Stand-in for Minecraft's ServerboundCustomPayloadPacket: a raw channel payload sent to the server, enough for alvemex.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ServerboundCustomPayloadPacket implements Packet<ServerGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) { this.identifier = identifier; this.data = data; }
    @Override public String toString() {
        return "ServerboundCustomPayload " + identifier + " " + data.toString(data.readerIndex(), data.readableBytes(), java.nio.charset.StandardCharsets.UTF_8).replace('\0', '|');
    }
}
