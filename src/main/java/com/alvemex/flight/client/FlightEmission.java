/*
 * Turns an Aura into emission widths, alpha and colour for the active render mode, with SHADERS
 * using larger bases than VANILLA. The width and gain factors grow by a fixed step per
 * aura.staff() and gain a flat extra when aura.ceo() is true.
 */
package com.alvemex.flight.client;

import com.alvemex.vipaura.Aura;

/** Render modes that scale aura emission. */
enum FlightEmission {
    VANILLA,
    SHADERS;

    boolean enhanced() {
        return this == SHADERS;
    }

    float rimWidth(Aura aura) {
        float base = enhanced() ? 1.58F : 1.27F;
        return base * (1.0F + 0.071F * aura.staff() + (aura.ceo() ? 0.19F : 0.0F));
    }

    float shellWidth(Aura aura) {
        float base = enhanced() ? 1.36F : 1.19F;
        return base * (1.0F + 0.059F * aura.staff() + (aura.ceo() ? 0.16F : 0.0F));
    }

    float rankGain(Aura aura) {
        return 1.0F + 0.068F * aura.staff() + (aura.ceo() ? 0.15F : 0.0F);
    }

    float wakeWidth(double headDistance) {
        float reach = enhanced() ? 0.37F : 0.14F;
        return 1.0F + reach * FlightKinematics.smooth(0.24F, 1.8F, (float) headDistance);
    }

    int alpha(float value, float quality) {
        // VANILLA ignores quality. For example, value 100 becomes round(118) = 118 before the
        // clamp to 0..255.
        float gain = enhanced() ? quality * 1.20F : 1.18F;
        return Math.max(0, Math.min(255, Math.round(value * gain)));
    }

    int tint(Aura aura, float phase, float shade, float gain) {
        float mix = enhanced() ? 0.68F : 0.80F;
        int source = aura.tone(phase, shade * mix);
        int red = source >> 16 & 255;
        int green = source >> 8 & 255;
        int blue = source & 255;
        int peak = Math.max(red, Math.max(green, blue));
        // A black source has no peak to scale from, so a fixed dark colour is returned instead.
        if (peak == 0) return 0x07070D;
        float base = enhanced() ? 199.0F + 31.0F * gain : 158.0F + 19.0F * gain;
        // push lifts the brightest channel toward base, limited to 1..2.3. In VANILLA with gain 0,
        // base is 158, so a peak of 100 gives push 1.58 and that channel becomes 158.
        float push = Math.max(1.0F, Math.min(2.3F, base / peak));
        return (Math.round(red * push) << 16) | (Math.round(green * push) << 8) | Math.round(blue * push);
    }
}
