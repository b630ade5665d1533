// Stand-in for Minecraft's ClientboundSystemChatPacket: a system message (or action bar) sent to the client, enough for alvemex.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component f_237849_, boolean f_240374_) implements Packet<ClientGamePacketListener> {
}
