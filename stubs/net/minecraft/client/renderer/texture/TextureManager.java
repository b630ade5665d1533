// Stand-in for Minecraft's TextureManager: a map of registered textures by id, enough for alvemex.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public TextureManager() {}

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * Creates an unloaded texture; Minecraft also loads the image from resources.
     */
    public AbstractTexture m_118506_(ResourceLocation id) { return byPath.computeIfAbsent(id, SimpleTexture::new); }

    public void m_118513_(ResourceLocation id) { AbstractTexture old = byPath.remove(id); if (old != null) old.close(); }
}
