// Stand-in for Minecraft's ClientboundCustomPayloadPacket: a raw channel payload sent to the client, enough for alvemex.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    /**
     * Payload size goes unchecked here, unlike Minecraft, which throws for an oversized one.
     */
    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) { this.identifier = identifier; this.data = data; }
    public ResourceLocation m_132042_() { return identifier; }
    public FriendlyByteBuf m_132045_() { return new FriendlyByteBuf(data.copy()); }
    @Override public String toString() { return "ClientboundCustomPayload " + identifier + " (" + data.readableBytes() + " bytes)"; }
}
