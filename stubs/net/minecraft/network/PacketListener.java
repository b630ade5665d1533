// Stand-in for Minecraft's PacketListener: the receiver of a connection's packets, enough for alvemex.
package net.minecraft.network;

public interface PacketListener {
}
