/*
 * Holds the id and the sound event for the mod's inventory-open sound, both built once when the
 * class loads.
 */
package com.alvemex.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class AlveMexSounds {
    public static final ResourceLocation INVENTORY_OPEN_ID = new ResourceLocation("alvemex", "inventory_open");
    public static final SoundEvent INVENTORY_OPEN = SoundEvent.m_262824_(INVENTORY_OPEN_ID);

    private AlveMexSounds() {
    }
}
