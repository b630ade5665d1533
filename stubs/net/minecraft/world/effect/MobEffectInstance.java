// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier that ticks down on its entity, enough for alvemex.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    /**
     * Ignores the runnable, which Minecraft calls when a hidden weaker effect takes over on
     * expiry, a switch this stub never makes.
     */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        if (duration <= 0) return false;
        if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
        return --duration > 0;
    }
    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration + (ambient ? ", ambient" : "") + (showIcon ? "" : ", no icon"); }
}
