// Stand-in for Minecraft's ReloadableResourceManager: resources read from the classpath (assets/<ns>/<path> or data/...), enough for alvemex.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;

    public ReloadableResourceManager(PackType type) { this.type = type; }

    @Override public List<Resource> m_213829_(ResourceLocation id) {
        List<Resource> out = new ArrayList<>();
        try {
            // Searches classpath copies of the file, not the packs Minecraft registers; an
            // IOException yields an empty list.
            for (URL url : Collections.list(getClass().getClassLoader().getResources(type.m_10305_() + "/" + id.m_135827_() + "/" + id.m_135815_())))
                out.add(new Resource(url.toString(), url::openStream));
        } catch (IOException ignored) {}
        return out;
    }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> all = m_213829_(id);
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(all.size() - 1));
    }
}
