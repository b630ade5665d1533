// Stand-in for Minecraft's BakedModel: a baked item/block model (only held and passed around), enough for alvemex.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
