// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies, enough for alvemex.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19610_ = new Vanilla("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19612_ = new Vanilla("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = new Vanilla("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19615_ = new Vanilla("wither", MobEffectCategory.HARMFUL, 0x736156);

    /**
     * Wither and hunger do nothing here, while in Minecraft they deal damage and add exhaustion.
     */
    private static final class Vanilla extends MobEffect {
        private final String id;
        Vanilla(String id, MobEffectCategory category, int color) { super(category, color); this.id = id; }
        @Override public String toString() { return "effect.minecraft." + id; }
    }
}
