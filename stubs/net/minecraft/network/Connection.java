// Stand-in for Minecraft's Connection: the link to the server; sent packets are recorded (printed and kept), enough for alvemex.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    /** What was sent on this connection, in order. */
    public final List<Packet<?>> sent = Collections.synchronizedList(new ArrayList<>());

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public boolean m_129531_() { return false; }
    public void m_129512_(Packet<?> packet) { sent.add(packet); standin.Trace.add("packet", String.valueOf(packet)); }
}
