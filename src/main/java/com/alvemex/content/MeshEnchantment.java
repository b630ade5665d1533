/*
 * Defines a rare main-hand enchantment, carrying a Kind of efficiency or fortune, that applies
 * only to stacks ProcessorBlockEntity.isMesh accepts, at the table as well.
 */
package com.alvemex.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class MeshEnchantment extends Enchantment {

    private final Kind kind;

    public MeshEnchantment(Kind kind) {
        super(Rarity.RARE, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    @Override public int m_6586_() { return 5; }
    /**
     * Costs per level run from 1 + 8 × (level − 1) up to 30 more; level 3 spans 17 to 47, with
     * levels up to 5.
     */
    @Override public int m_6183_(int level) { return 1 + (level - 1) * 8; }
    @Override public int m_6175_(int level) { return m_6183_(level) + 30; }
    @Override public boolean m_6081_(ItemStack stack) { return ProcessorBlockEntity.isMesh(stack); }
    @Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return m_6081_(stack); }

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other);
    }

    public Kind kind() { return kind; }

    public enum Kind { EFFICIENCY, FORTUNE }
}
