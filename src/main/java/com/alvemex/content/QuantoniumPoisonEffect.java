/*
 * Harmful effect that, every 40 ticks of its remaining duration, damages the entity and reapplies
 * three 60-tick effects.
 */
package com.alvemex.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Quantonium poison — pulses damage and debilitating effects. */
public final class QuantoniumPoisonEffect extends MobEffect {
    public QuantoniumPoisonEffect() { super(MobEffectCategory.HARMFUL, 0x168CFF); }
    /**
     * Fires when the duration is a multiple of 40, so a 120-tick effect pulses at 120, 80 and 40.
     */
    @Override public boolean m_6584_(int duration, int amplifier) { return duration % 40 == 0; }
    @Override public void m_6742_(LivingEntity entity, int amplifier) {
        // Damage is skipped at 1 health or less and scales as 1 plus the amplifier, so amplifier 2
        // deals 3.
        if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F + amplifier);
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 60, 1, true, false, true));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, true, false, true));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, true, false, true));
    }
}
