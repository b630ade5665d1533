// Stand-in for Minecraft's DamageSources: the factory of the vanilla damage causes the mod uses, enough for alvemex.
package net.minecraft.world.damagesource;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();
    private final DamageSource magic = new DamageSource("magic");

    public DamageSource m_269425_() { return magic; }
}
