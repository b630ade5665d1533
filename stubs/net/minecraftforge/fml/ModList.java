// Stand-in for Forge's ModList: the set of loaded mod ids (settable by the host) and the mod's own file, enough for alvemex.
package net.minecraftforge.fml;

import java.net.URL;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "alvemex"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public Set<String> loadedMods() { return loaded; }

    public IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) return null;
        return () -> names -> root().resolve(String.join("/", names));
    }

    // The mod's resource root: -Dalvemex.resources, else where pack.mcmeta is found on the class path, else src/main/resources.
    private static Path root() {
        String prop = System.getProperty("alvemex.resources");
        if (prop != null) return Path.of(prop);
        try {
            URL url = ModList.class.getClassLoader().getResource("pack.mcmeta");
            if (url != null && "file".equals(url.getProtocol())) return Path.of(url.toURI()).getParent();
        } catch (Exception ignored) { }
        return Path.of("src/main/resources").toAbsolutePath();
    }
}
