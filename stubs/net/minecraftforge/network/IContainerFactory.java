// Stand-in for Forge's IContainerFactory: creates a client menu from the server's extra data, enough for alvemex.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    @Override T create(int windowId, Inventory inv, FriendlyByteBuf data);

    @Override default T m_39994_(int windowId, Inventory inv) { return create(windowId, inv, null); }
}
