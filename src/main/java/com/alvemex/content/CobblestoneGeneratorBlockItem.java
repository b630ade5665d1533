/*
 * Block item whose tooltip adds up to three gray lines, with keys formed from the stack's m_5671_
 * plus ".desc1", ".desc2" and ".desc3".
 */
package com.alvemex.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class CobblestoneGeneratorBlockItem extends BlockItem {
    public CobblestoneGeneratorBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        String baseKey = m_5671_(stack);
        addIfPresent(tooltip, baseKey + ".desc1");
        addIfPresent(tooltip, baseKey + ".desc2");
        addIfPresent(tooltip, baseKey + ".desc3");
    }

    private static void addIfPresent(List<Component> tooltip, String key) {
        Component line = Component.m_237115_(key);
        // A line is skipped when its getString text equals the key itself, so a key that comes
        // back unchanged never shows as raw text. Shown lines are copied before GRAY is applied.
        if (!line.getString().equals(key)) tooltip.add(line.m_6881_().m_130940_(ChatFormatting.GRAY));
    }
}
