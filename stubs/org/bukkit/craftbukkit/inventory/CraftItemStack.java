// Stand-in for CraftBukkit's CraftItemStack: converts between the server's Bukkit item and Minecraft's ItemStack; enough for alvemex.
package org.bukkit.craftbukkit.inventory;

public final class CraftItemStack {
    private CraftItemStack() {}

    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack stack) {
        return stack == null ? net.minecraft.world.item.ItemStack.f_41583_ : stack.handle().m_41777_();
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack stack) {
        return new org.bukkit.inventory.ItemStack(stack.m_41777_());
    }
}
