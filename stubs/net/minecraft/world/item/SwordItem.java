// Stand-in for Minecraft's SwordItem: a tiered weapon with attack damage and speed, enough for alvemex.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackDamage, attackSpeed;

    public SwordItem(Tier tier, int damage, float speed, Properties properties) { super(tier, properties); this.attackDamage = damage + 3.0F; this.attackSpeed = speed; }
}
