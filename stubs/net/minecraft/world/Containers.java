// Stand-in for Minecraft's Containers: drops item stacks into the world, enough for alvemex.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /**
     * Drops one copy and leaves the stack as is; Minecraft splits it into several entities and
     * empties it.
     */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (!stack.m_41619_()) level.dropItem(x, y, z, stack.m_41777_());
    }
}
