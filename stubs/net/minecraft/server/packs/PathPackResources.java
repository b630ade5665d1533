// Stand-in for Minecraft's PathPackResources: pack files read from a directory, enough for alvemex.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    private final boolean builtin;

    public PathPackResources(String name, Path root, boolean builtin) { this.name = name; this.root = root; this.builtin = builtin; }

    private IoSupplier<InputStream> file(Path p) { return root != null && Files.isRegularFile(p) ? () -> Files.newInputStream(p) : null; }
    /**
     * Joins and resolves the path with no segment checks; the game's class validates each path
     * part first.
     */
    @Override public IoSupplier<InputStream> m_8017_(String... path) { return root == null ? null : file(root.resolve(String.join("/", path))); }
    @Override public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation id) {
        return root == null ? null : file(root.resolve(type.m_10305_()).resolve(id.m_135827_()).resolve(id.m_135815_()));
    }
    @Override public String m_5542_() { return name; }
    @Override public boolean m_246538_() { return builtin; }
}
