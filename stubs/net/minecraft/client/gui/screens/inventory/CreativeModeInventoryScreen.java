// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory over an item picker menu, enough for alvemex.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final ResourceLocation TAB_ITEMS = new ResourceLocation("textures/gui/container/creative_inventory/tab_items.png");

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.m_150109_(), Component.m_237119_());
        this.f_97727_ = 136;
        this.f_97726_ = 195;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(TAB_ITEMS, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        /**
         * Adds no slots here, unlike Minecraft, whose picker menu lays out a grid of item slots
         * above the player's hotbar.
         */
        public ItemPickerMenu(Player player) { super(null, 0); }

        @Override
        public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        @Override
        public boolean m_6875_(Player player) { return true; }
    }
}
