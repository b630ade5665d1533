// Stand-in for Minecraft's PickaxeItem: a tiered digging tool, enough for alvemex.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends TieredItem {
    private final float attackDamage, attackSpeed;

    public PickaxeItem(Tier tier, int damage, float speed, Properties properties) { super(tier, properties); this.attackDamage = damage; this.attackSpeed = speed; }

    @Override public boolean m_8096_(BlockState state) { return true; }
}
