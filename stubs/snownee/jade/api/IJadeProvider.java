// Stand-in for Jade's IJadeProvider: a provider with its id, enough for alvemex.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
