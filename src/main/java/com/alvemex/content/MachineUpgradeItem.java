/*
 * Adds extra gray tooltip lines to an upgrade item after the base lines. The string m_5671_ gives
 * for the stack is combined with the suffixes .desc1 to .desc4, and each line is shown only when
 * that key has a translation.
 */
package com.alvemex.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class MachineUpgradeItem extends Item {
    public MachineUpgradeItem(Properties properties) { super(properties); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        String key = m_5671_(stack);
        // The four suffixes are tried in a fixed order, and a missing one does not stop later
        // ones, so translations for only desc1 and desc3 still give two lines.
        addIfPresent(tooltip, key + ".desc1");
        addIfPresent(tooltip, key + ".desc2");
        addIfPresent(tooltip, key + ".desc3");
        addIfPresent(tooltip, key + ".desc4");
    }

    // Only adds lines that have a translation; an untranslated key resolves to itself.
    private static void addIfPresent(List<Component> tooltip, String key) {
        Component line = Component.m_237115_(key);
        if (!line.getString().equals(key)) tooltip.add(line.m_6881_().m_130940_(ChatFormatting.GRAY));
    }
}
