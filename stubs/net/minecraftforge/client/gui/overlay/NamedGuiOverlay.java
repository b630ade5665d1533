// Stand-in for Forge's NamedGuiOverlay: a HUD overlay identified by its id, enough for alvemex.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
