// Stand-in for Bukkit's ItemStack: the server's item, holding a Minecraft stack; enough for alvemex.
package org.bukkit.inventory;

public final class ItemStack {
    private final net.minecraft.world.item.ItemStack handle;

    public ItemStack(net.minecraft.world.item.ItemStack handle) { this.handle = handle; }

    public net.minecraft.world.item.ItemStack handle() { return handle; }

    @Override public String toString() { return handle.m_41613_() + "x " + handle.m_41720_(); }
}
