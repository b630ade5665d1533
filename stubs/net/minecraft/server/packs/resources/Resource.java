// Stand-in for Minecraft's Resource: one resource file of a pack, opened on demand, enough for alvemex.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String sourcePackId;
    private final IoSupplier<InputStream> stream;

    public Resource(String sourcePackId, IoSupplier<InputStream> stream) { this.sourcePackId = sourcePackId; this.stream = stream; }
    public InputStream m_215507_() throws IOException { return stream.get(); }
}
