// Stand-in for Minecraft's SoundEvents: the vanilla sounds alvemex plays, enough for alvemex.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11913_ = make("entity.generic.explode");
    public static final SoundEvent f_144212_ = make("block.amethyst_block.chime");
    public static final SoundEvent f_144243_ = make("block.amethyst_cluster.break");
    public static final SoundEvent f_215771_ = make("entity.warden.heartbeat");
    public static final SoundEvent f_215781_ = make("entity.warden.roar");

    private static SoundEvent make(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }
}
