// Stand-in for Minecraft's MenuType: a registered menu kind with the factory that builds it on either side, enough for alvemex.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int id, Inventory inventory, FriendlyByteBuf extraData) { return constructor.create(id, inventory, extraData); }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inventory);
        default T create(int id, Inventory inventory, FriendlyByteBuf extraData) { return m_39994_(id, inventory); }
    }
}
