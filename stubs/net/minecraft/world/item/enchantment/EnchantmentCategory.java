// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment fits, enough for alvemex.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.Item;

public enum EnchantmentCategory {
    BREAKABLE { @Override public boolean m_7454_(Item item) { return item.m_41465_(); } };

    public abstract boolean m_7454_(Item item);
}
