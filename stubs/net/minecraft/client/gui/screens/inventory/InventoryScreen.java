// Stand-in for Minecraft's InventoryScreen: the survival inventory screen of the player's inventory menu, enough for alvemex.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;


public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    private static final ResourceLocation INVENTORY_LOCATION = new ResourceLocation("textures/gui/container/inventory.png");

    public InventoryScreen(Player player) {
        // Uses the open menu when it is an InventoryMenu and otherwise builds one, where Minecraft
        // always takes the player's own inventory menu.
        super(player.f_36096_ instanceof InventoryMenu menu ? menu : new InventoryMenu(player.m_150109_(), true, player), player.m_150109_(), Component.m_237115_("container.crafting"));
        this.f_97728_ = 97;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(INVENTORY_LOCATION, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }
}
