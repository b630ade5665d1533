// Stand-in for Minecraft's ServerGamePacketListener: the server's receiver of game packets, enough for alvemex.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
