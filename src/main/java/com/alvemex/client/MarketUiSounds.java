/*
 * Plays market interface sounds from the alvemex namespace, each cue with its own fixed volume.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class MarketUiSounds {
    /**
     * Each cue binds a sound path to a volume between 0.68 and 0.82.
     */
    public enum Cue {
        OPEN("market_open", 0.72f),
        SELL_OPEN("market_sell_open", 0.76f),
        CLOSE("market_close", 0.68f),
        POPUP("market_popup", 0.70f),
        SELECT("market_item_select", 0.68f),
        CART_ADD("market_cart_add", 0.82f),
        ITEM_ADDED("market_item_added", 0.78f),
        ITEM_REMOVED("market_item_removed", 0.73f),
        BUY("market_buy", 0.82f);

        final SoundEvent event;
        final float volume;

        Cue(String path, float volume) {
            // The sound event is built once for each cue when the enum is loaded.
            this.event = SoundEvent.m_262824_(new ResourceLocation("alvemex", path));
            this.volume = volume;
        }
    }

    private MarketUiSounds() {}

    public static void play(Cue cue) {
        // A null cue plays nothing.
        if (cue == null) return;
        try {
            Minecraft client = Minecraft.m_91087_();
            // Returns without playing when there is no client or f_91074_ is null; errors from the
            // sound call are ignored.
            if (client == null || client.f_91074_ == null) return;
            // Passes 1.0f followed by the cue's volume.
            client.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(cue.event, 1.0f, cue.volume));
        } catch (RuntimeException ignored) {
        }
    }
}
