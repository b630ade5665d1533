/*
 * Periodic server-side auto-install. A machine's tick passes its level-bearing block entity, its
 * upgrade slots and its upgrades. On every game time that is a multiple of 20, slot 0's stack is
 * handed to install and written back on success. Levels with f_46443_ set are skipped.
 */
package com.alvemex.content;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MachineUpgradeTicker {
    private MachineUpgradeTicker() {}

    public static void tick(BlockEntity be, SimpleContainer slots, MachineUpgrades upgrades) {
        if (be.m_58904_() == null || be.m_58904_().f_46443_) return;
        // Try to install from the input slot once every 20 ticks.
        if (be.m_58904_().m_46467_() % 20L != 0L) return;
        ItemStack input = slots.m_8020_(0);
        if (upgrades.install(input)) {
            slots.m_6836_(0, input);
            be.m_6596_();
        }
    }
}
