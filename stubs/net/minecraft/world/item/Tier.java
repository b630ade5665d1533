// Stand-in for Minecraft's Tier: a tool material's durability and enchantability, enough for alvemex.
package net.minecraft.world.item;

public interface Tier {
    int m_6609_();
    int m_6601_();
}
