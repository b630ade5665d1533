// Stand-in for Minecraft's ClientGamePacketListener: the client's receiver of game packets, enough for alvemex.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
