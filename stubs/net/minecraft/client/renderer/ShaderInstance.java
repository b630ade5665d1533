// Stand-in for Minecraft's ShaderInstance: a named shader for a vertex format (never compiled), enough for alvemex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat format;

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException { this.name = name; this.format = format; }

    @Override public void close() {}
    @Override public String toString() { return name; }
}
