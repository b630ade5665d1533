/*
 * Plays the mod's UI sound for a cue. Each of the five cues maps to a sound id in the alvemex
 * namespace. Nothing plays while minecraft.f_91074_ is null.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

final class CheckoutUiSounds {
    enum Cue {OPEN, CLOSE, CLICK, ADD, BUY}
    private CheckoutUiSounds() {}

    static void play(Cue cue) {
        String id = switch (cue) {
            case OPEN -> "menu_aberto";
            case CLOSE -> "menu_close";
            case CLICK -> "button";
            case ADD -> "machine_button";
            case BUY -> "success";
        };
        try {
            var minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null) return;
            // Any RuntimeException from building or playing the sound is caught below, so a
            // missing sound cannot interrupt the UI action that asked for it.
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvent.m_262824_(new ResourceLocation("alvemex", id)), 1, 0.75f));
        } catch (RuntimeException ignored) {
            // Sound failures are ignored.
        }
    }
}
