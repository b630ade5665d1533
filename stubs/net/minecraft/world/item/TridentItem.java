// Stand-in for Minecraft's TridentItem: the throwable trident weapon, enough for alvemex.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}
