/*
 * Plays the pickaxe panel's three interface sounds. Each cue builds its SoundEvent in the alvemex
 * namespace once, when the enum initialises, and plays it at pitch 1.0 with its own volume.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Client-only sound cues for the Mine Pickaxe panel. */
final class MinePickaxePanelSounds {
    enum Cue {
        OPEN("mine_pickaxe_panel_open", 0.70F),
        HOVER("mine_pickaxe_panel_hover", 0.50F),
        PRESS("mine_pickaxe_panel_press", 0.66F);

        final SoundEvent event;
        final float volume;

        Cue(String id, float volume) {
            this.event = SoundEvent.m_262824_(new ResourceLocation("alvemex", id));
            this.volume = volume;
        }
    }

    private MinePickaxePanelSounds() {}

    /**
     * Skips a null cue or a missing player and discards runtime errors, so render and click code
     * never fail because of a sound.
     */
    static void play(Cue cue) {
        if (cue == null) return;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91074_ == null) return;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(cue.event, 1.0F, cue.volume));
        } catch (RuntimeException ignored) {
            // Sound failures are ignored.
        }
    }
}
