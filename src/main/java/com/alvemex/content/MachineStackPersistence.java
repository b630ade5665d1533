/*
 * Saves and loads machine item stacks whose count can exceed what the byte Count field holds,
 * keeping the real count in a separate int tag.
 */
package com.alvemex.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class MachineStackPersistence {
    private static final String FULL_COUNT = "AlveMexFullCount";
    private MachineStackPersistence() { }

    public static CompoundTag save(ItemStack stack) {
        CompoundTag tag = stack.m_41739_(new CompoundTag());
        // Only counts above 127 get the extra tag. For 500 of an item that stacks to 64, Count is
        // written as 64 and AlveMexFullCount as 500.
        if (!stack.m_41619_() && stack.m_41613_() > Byte.MAX_VALUE) {
            tag.m_128344_("Count", (byte)Math.min(64, stack.m_41741_()));
            tag.m_128405_(FULL_COUNT, stack.m_41613_());
        }
        return tag;
    }

    public static ItemStack load(CompoundTag tag) {
        // A stored full count is clamped to 1..2,000,000 on load.
        ItemStack stack = ItemStack.m_41712_(tag);
        // 3 is the NBT type id of an int tag
        if (!stack.m_41619_() && tag.m_128425_(FULL_COUNT, 3))
            stack.m_41764_(Math.max(1, Math.min(2_000_000, tag.m_128451_(FULL_COUNT))));
        return stack;
    }
}
