// Stand-in for Minecraft's Connection: the link to the server; sent packets are recorded, enough for alvemex.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public boolean m_129531_() { return false; }
    public void m_129512_(Packet<?> packet) { standin.Trace.add("packet", String.valueOf(packet)); }
}
