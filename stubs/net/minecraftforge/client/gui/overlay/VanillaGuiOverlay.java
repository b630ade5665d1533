// Stand-in for Forge's VanillaGuiOverlay: ids of the vanilla HUD overlays, enough for alvemex.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    ITEM_NAME("item_name"), SCOREBOARD("scoreboard"), CHAT_PANEL("chat_panel"), PLAYER_LIST("player_list");

    private final ResourceLocation id;
    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
        this.overlay = new NamedGuiOverlay(this.id);
    }

    public ResourceLocation id() { return id; }
    public NamedGuiOverlay type() { return overlay; }
}
