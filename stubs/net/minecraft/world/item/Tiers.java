// Stand-in for Minecraft's Tiers: the vanilla tool materials, enough for alvemex.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0, 59, 15), STONE(1, 131, 5), IRON(2, 250, 14), DIAMOND(3, 1561, 10), GOLD(0, 32, 22), NETHERITE(4, 2031, 15);

    private final int level, uses, enchantmentValue;

    Tiers(int level, int uses, int enchantmentValue) { this.level = level; this.uses = uses; this.enchantmentValue = enchantmentValue; }

    @Override public int m_6609_() { return uses; }
    @Override public int m_6601_() { return enchantmentValue; }
}
