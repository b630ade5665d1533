/*
 * Plain item whose tooltip override appends two translated lines, a light-purple use hint and then
 * a gray consume hint; the stack, the possibly null level and the flag are ignored, so every stack
 * shows the same text.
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

public final class SkinBrushItem extends Item {
    public SkinBrushItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.alvemex.skin_brush.use").m_130940_(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.m_237115_("tooltip.alvemex.skin_brush.consume").m_130940_(ChatFormatting.GRAY));
    }
}
