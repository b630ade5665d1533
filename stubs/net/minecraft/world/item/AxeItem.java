// Stand-in for Minecraft's AxeItem: a tiered digging tool and weapon, enough for alvemex.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    private final float attackDamage, attackSpeed;

    public AxeItem(Tier tier, float damage, float speed, Properties properties) { super(tier, properties); this.attackDamage = damage; this.attackSpeed = speed; }
}
