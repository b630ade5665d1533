// Stand-in for Minecraft's SoundType: the sounds a block makes, enough for alvemex.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56744_ = new SoundType("glass");
    private final SoundEvent breakSound;

    private SoundType(String name) {
        this.breakSound = SoundEvent.m_262824_(new ResourceLocation("block." + name + ".break"));
    }

    public SoundEvent m_56775_() { return breakSound; }
}
