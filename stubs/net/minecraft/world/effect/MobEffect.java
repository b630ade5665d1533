// Stand-in for Minecraft's MobEffect: a status effect with its category, colour and per-tick hooks, enough for alvemex.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    /**
     * Always false and a no-op, so hunger and wither never act here; Minecraft's base class ticks
     * them.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public void m_6742_(LivingEntity entity, int amplifier) {}
}
