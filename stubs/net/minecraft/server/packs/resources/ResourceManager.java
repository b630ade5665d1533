// Stand-in for Minecraft's ResourceManager: looks resources up by id, enough for alvemex.
package net.minecraft.server.packs.resources;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    List<Resource> m_213829_(ResourceLocation id);
}
