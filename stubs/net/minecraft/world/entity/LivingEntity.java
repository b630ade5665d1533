// Stand-in for Minecraft's LivingEntity: health, hurt, a real map of active effects, hand items, swing and body/head rotations, enough for alvemex.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public int f_20913_;
    public float f_20920_, f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    @Override public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_; f_20886_ = f_20885_; f_20920_ = f_20921_;
        // The swing always lasts 6 ticks here; Minecraft shortens or lengthens it with haste and
        // mining fatigue.
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; } else if (!f_20911_) f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0F;
        activeEffects.values().removeIf(e -> !e.m_19552_(this, () -> {}));
    }

    public float m_21223_() { return health; }
    /**
     * Clamps to a fixed 20; Minecraft clamps to the max health attribute.
     */
    public void m_21153_(float h) { health = Math.max(0.0F, Math.min(h, 20.0F)); }
    public boolean m_6469_(DamageSource source, float amount) {
        // Takes the full amount with no armour, effects or invulnerability time, unlike
        // Minecraft's hurt.
        if (m_9236_() != null && m_9236_().f_46443_ || !m_6084_()) return false;
        m_21153_(health - amount);
        return true;
    }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }
    public void m_147240_(double strength, double dx, double dz) {
        if (strength <= 0) return;
        Vec3 v = m_20184_(), push = new Vec3(dx, 0.0, dz).m_82541_().m_82490_(strength);
        m_20256_(new Vec3(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - push.f_82481_));
    }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        // Replaces the stored instance outright and keeps no hidden weaker effect, unlike
        // Minecraft, which updates the old one in place.
        if (old != null && (old.m_19564_() > effect.m_19564_() || old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_())) return false;
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_21166_(EquipmentSlot slot) { standin.Trace.add("sound", "minecraft:entity.item.break " + slot); }

    public void m_6674_(InteractionHand hand) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; f_20912_ = hand; }
    }
    public float m_21324_(float pt) { float d = f_20921_ - f_20920_; if (d < 0.0F) d++; return f_20920_ + d * pt; }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public boolean m_21255_() { return m_20089_() == Pose.FALL_FLYING; }
    public boolean m_21209_() { return m_20089_() == Pose.SPIN_ATTACK; }
    public boolean m_5803_() { return m_20089_() == Pose.SLEEPING; }
    public boolean m_6147_() {
        if (m_5833_() || m_9236_() == null) return false;
        // Matches block id paths where Minecraft checks the climbable block tag.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(m_9236_().m_8055_(m_20183_()).m_60734_());
        String p = id == null ? "" : id.m_135815_();
        return p.equals("ladder") || p.equals("scaffolding") || p.endsWith("vine") || p.endsWith("vines");
    }
    @Override public float m_6080_() { return f_20885_; }
}
