// Stand-in for Minecraft's PackResources: a source of pack files, enough for alvemex.
package net.minecraft.server.packs;

import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    IoSupplier<InputStream> m_8017_(String... path);
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id);
    String m_5542_();
    boolean m_246538_();
    @Override default void close() {}
}
