/*
 * Chat styling tables and per-glyph animation math. Index-parallel arrays pair display names with
 * ids for fonts and animations. A static initializer builds the regular and bold font
 * ResourceLocations from the font ids once. font() and fontForRendering() rewrite a Style's font
 * from those tables, base() and mix() compute 24-bit RGB colors, and frame() turns an animation
 * id, a glyph index, a word index and two time values into a Frame of color, offset, scale and
 * opacity. Font index 0 means the style is left untouched.
 */
package com.alvemex.client;

import java.awt.Color;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

final class AlveMexChatStyles {
    /**
     * FONTS and FONT_IDS are parallel by index, with 12 entries each. Index 0 has an empty id and
     * is never turned into a ResourceLocation.
     */
    static final String[] FONTS = {
            "Minecraft", "Comic Relief", "Montserrat", "Press Start 2P", "Poppins",
            "Righteous", "Bebas Neue", "Eagle Lake", "Lobster", "Pacifico",
            "Playfair Display", "Lux Dialogues"
    };

    static final String[] FONT_IDS = {
            "", "chat_lazy_arie", "chat_simply_olive", "chat_super_mario", "chat_chicken_pie",
            "chat_starborn", "chat_der_shaded", "chat/eagle_lake", "chat/lobster", "chat/pacifico",
            "chat/playfair", "chat/lux"
    };

    /**
     * ANIMATIONS holds display labels parallel to ANIMATION_IDS, with 23 entries each. frame()
     * matches on the id strings, and "none" falls through to the default branch.
     */
    static final String[] ANIMATIONS = {
            "Nenhuma", "Rainbow", "Pulsar", "Onda", "Brilho", "Cintilar", "Respirar",
            "Aurora", "Flash", "Glitch", "Neon", "Cometa", "Fogo", "Gelo", "M\u00e1quina de escrever",
            "Queda", "Subida", "Palavra por palavra", "Esmaecer", "Pop", "Onda para baixo",
            "Deriva", "Karaok\u00ea"
    };

    static final String[] ANIMATION_IDS = {
            "none", "rainbow", "pulse", "wave", "shine", "sparkle", "breath",
            "aurora", "flash", "glitch", "neon", "comet", "fire", "ice",
            "typewriter", "drop", "rise", "words", "fade", "pop", "wave_down", "drift", "karaoke"
    };

    /**
     * Index 0 of both arrays stays null because the loop starts at 1. font() returns before
     * indexing 0, so those slots are never read.
     */
    private static final ResourceLocation[] REGULAR = new ResourceLocation[FONT_IDS.length];
    private static final ResourceLocation[] BOLD = new ResourceLocation[FONT_IDS.length];
    private static final Map<ResourceLocation, ResourceLocation> BOLD_FONTS = new HashMap<>();

    static {
        for (int i = 1; i < FONT_IDS.length; i++) {
            REGULAR[i] = new ResourceLocation("alvemex", FONT_IDS[i]);
            // Index 11 gets no bold entry, so BOLD[11] stays null and that font is absent from
            // BOLD_FONTS.
            if (i != 11) {
                BOLD[i] = new ResourceLocation("alvemex", FONT_IDS[i] + "_bold");
                BOLD_FONTS.put(REGULAR[i], BOLD[i]);
            }
        }
    }

    /**
     * The byte curves are read as unsigned 0–255 values and sampled only by sample() for the gloss
     * highlight.
     */
    private static final byte[] SWEEP = Base64.getDecoder().decode("+vf08Ovn4t7Z1dDLx8K+ubWwrKejnpqVkYyIg397dnJuaWVhXVhUUEtHQz86NjItKSUhHBgUEAwIBQIBAAAAAA==");
    private static final byte[] LIGHT = Base64.getDecoder().decode("//z59vPw7uvo5ePg3drY1dLPzMnHw8G+u7i2srCtqqekop+cmZeUkY6MiYWCgH16eHVyb21qZ2RhX1xYVlNQTQ==");

    private AlveMexChatStyles() {
    }

    /**
     * Returns the style unchanged for index 0 or any out-of-range index, for code points below 32
     * and for private-use characters. Example: index 4 with m_131154_ true swaps in BOLD[4]
     * (alvemex:chat_chicken_pie_bold) and applies m_131136_(false). Index 11 with m_131154_ true
     * finds no bold entry, so it gets REGULAR[11] and keeps the flag.
     */
    static Style font(Style style, int selectedFont, int codePoint) {
        if (selectedFont <= 0 || selectedFont >= FONT_IDS.length || codePoint < 32 || Character.getType(codePoint) == Character.PRIVATE_USE) {
            return style;
        }
        if (style.m_131154_() && BOLD[selectedFont] != null) {
            return style.m_131136_(false).m_131150_(BOLD[selectedFont]);
        }
        return style.m_131150_(REGULAR[selectedFont]);
    }

    /**
     * Only fonts that appear as keys in BOLD_FONTS are swapped, so any other font is returned
     * unchanged even when the flag is set.
     */
    static Style fontForRendering(Style style) {
        if (!style.m_131154_()) {
            return style;
        }
        ResourceLocation bold = BOLD_FONTS.get(style.m_131192_());
        return bold == null ? style : style.m_131136_(false).m_131150_(bold);
    }

    /**
     * With alternateRainbow set, colors is ignored and the hue is position*0.9. Otherwise the
     * colors form a gradient of count stops, which needs at least count entries and at least one.
     * Example: count 3 and position 0.75 give scaled 1.5 and left 1, so the result is
     * mix(colors[1], colors[2], 0.5). Position 1.0 gives left 1 and progress 1, so the result is
     * colors[2].
     */
    static int base(int[] colors, int count, boolean alternateRainbow, float position) {
        if (alternateRainbow) {
            return Color.HSBtoRGB(position * 0.9F, 0.75F, 1.0F) & 0xFFFFFF;
        }
        if (count <= 1) {
            return colors[0];
        }
        float scaled = unit(position) * (count - 1);
        int left = Math.min(count - 2, (int) scaled);
        return mix(colors[left], colors[left + 1], scaled - left);
    }

    /**
     * Blends each channel separately and drops any bits above the low 24. Example: mix(0x000000,
     * 0xFFFFFF, 0.5) rounds 127.5 up to 128 per channel, giving 0x808080.
     */
    static int mix(int start, int end, float progress) {
        float amount = unit(progress);
        int red = lerp((start >> 16) & 255, (end >> 16) & 255, amount);
        int green = lerp((start >> 8) & 255, (end >> 8) & 255, amount);
        int blue = lerp(start & 255, end & 255, amount);
        return (red << 16) | (green << 8) | blue;
    }

    private static int lerp(int start, int end, float progress) {
        return Math.round(start + (end - start) * progress);
    }

    static float unit(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Uses the same clamp-and-interpolate scheme as base(), so the curve needs at least two bytes.
     * The result lies in 0..1.
     */
    private static float sample(byte[] curve, float position) {
        float scaled = unit(position) * (curve.length - 1);
        int left = Math.min(curve.length - 2, (int) scaled);
        return lerp(curve[left] & 255, curve[left + 1] & 255, scaled - left) / 255.0F;
    }

    /**
     * color is 24-bit RGB, x and y are offsets, scale multiplies size and opacity ranges over
     * 0..1.
     */
    record Frame(int color, float x, float y, float scale, float opacity) {
    }

    static Frame frame(String animation, boolean gloss, int baseColor, int glyph, int word, long t, long age) {
        int finalColor = baseColor;
        float x = 0;
        float y = 0;
        float scale = 1;
        float alpha = 1;
        // clock advances by one radian per 490 units of t, after wrapping t every 120000. phase
        // subtracts 0.54 radians per glyph, so periodic effects are offset from one character to
        // the next.
        double clock = t % 120000L / 490.0D;
        double phase = clock - glyph * 0.54D;
        // complete falls from 1 at age 0 to 0 at age 380 and later, and cubic eases it. Example:
        // age 190 gives complete 0.5 and cubic 0.125.
        float complete = 1.0F - unit(age / 380.0F);
        float cubic = complete * complete * complete;

        switch (animation) {
            case "rainbow" -> finalColor = Color.HSBtoRGB((t % 7500L) / 7500.0F + glyph * 0.032F, 0.71F, 1.0F) & 0xFFFFFF;
            case "wave" -> y = (float) (1.6D * Math.sin(phase));
            case "wave_down" -> y = (float) (1.6D * Math.sin(clock + glyph * 0.54D));
            case "pulse" -> finalColor = mix(baseColor, 0xFFFFFF, (float) (0.11D + 0.21D * (0.5D + 0.5D * Math.sin(clock))));
            case "shine", "comet" -> {
                double gate = animation.equals("comet") ? phase * 1.6D : phase;
                finalColor = mix(baseColor, 0xFFFFFF, (float) (0.7D * Math.pow(Math.max(0.0D, Math.cos(gate)), 12.0D)));
                if (animation.equals("comet")) y = (float) (0.5D * Math.sin(gate));
            }
            case "sparkle" -> finalColor = mix(baseColor, 0xFFF0B3, (float) (0.85D * Math.pow(Math.max(0.0D, Math.sin(clock * 1.8D - glyph * 1.3D)), 14.0D)));
            case "breath" -> {
                y = (float) (0.65D * Math.sin(clock * 0.55D));
                alpha = (float) (0.89D + 0.11D * Math.cos(clock * 0.55D));
            }
            case "aurora" -> finalColor = Color.HSBtoRGB((t % 9300L) / 9300.0F + 0.25F + glyph * 0.025F, 0.45F, 1.0F) & 0xFFFFFF;
            case "flash" -> finalColor = mix(baseColor, 0xFFFFFF, (float) (0.55D * Math.pow(Math.max(0.0D, Math.sin(clock * 1.5D)), 10.0D)));
            case "glitch" -> {
                // The sine raised to the 12th power, with negative values cut to 0, makes short
                // spikes. During a spike x is positive, y is negative and the color blends toward
                // a pale blue.
                float burst = (float) Math.pow(Math.max(0.0D, Math.sin(clock * 5.0D - glyph * 14)), 12.0D);
                x = burst * 0.8F; y = -burst * 0.55F;
                finalColor = mix(baseColor, 0xD9E5FF, burst * 0.64F);
            }
            case "neon" -> finalColor = mix(baseColor, 0xD9F8FF, (float) (0.16D + 0.25D * (0.5D + 0.5D * Math.cos(phase))));
            case "fire" -> finalColor = mix(baseColor, 0xFF883A, (float) (0.35D + 0.32D * Math.sin(phase * 1.25D)));
            case "ice" -> finalColor = mix(baseColor, 0x8DCEFF, (float) (0.37D + 0.30D * Math.cos(phase * 0.75D)));
            // Each glyph waits 19 units, capped at 1450, then fades in over 42. Example: glyph 10
            // at age 230 gives (230-190)/42 ≈ 0.95.
            case "typewriter" -> alpha = unit((age - Math.min(glyph * 19L, 1450L)) / 42.0F);
            case "words" -> {
                // Each word waits 100 units, capped at 1700, then arrives over 160. y arcs to -2.4
                // at the halfway point and returns to 0.
                float arrival = unit((age - Math.min(word * 100L, 1700L)) / 160.0F);
                alpha = arrival; y = -2.4F * (float) Math.sin(Math.PI * arrival);
            }
            case "drop" -> { y = -4.5F * cubic; alpha = 1.0F - cubic; }
            case "rise" -> { y = 4.5F * cubic; alpha = 1.0F - cubic; }
            case "fade" -> alpha = 1.0F - cubic;
            // At age 0, scale is 1 - 0.24 + 0.09*sin(π) = 0.76, and it settles at 1.0 once
            // complete reaches 0.
            case "pop" -> { scale = 1.0F - cubic * 0.24F + 0.09F * (float) Math.sin(Math.PI * complete); alpha = 1.0F - cubic; }
            case "drift" -> { x = -4.0F * cubic; y = (float) (0.65D * Math.sin(clock * 0.65D - glyph * 0.2D)); alpha = 1.0F - cubic; }
            case "karaoke" -> {
                // Each glyph waits 34 units, capped at 1600. The highlight rises and falls back to
                // the base color over 210 units, while alpha climbs from 0.57 to 1.
                float waiting = unit((age - Math.min(glyph * 34L, 1600L)) / 210.0F);
                finalColor = mix(baseColor, 0xFFF3AF, (float) (0.55D * Math.sin(Math.PI * waiting)));
                alpha = 0.57F + 0.43F * waiting;
            }
            default -> { }
        }

        if (gloss) {
            // sweep is a triangle wave over 0..1 with a period of 2400 in t, shifted 0.065 per
            // glyph. Example: glyph 0 with t%2400 at 600 gives |0.25-0.5|*2 = 0.5.
            float sweep = (float) Math.abs((((glyph * 0.065D) + ((t % 2400L) / 2400.0F)) % 1.0D) - 0.5D) * 2.0F;
            float glint = sample(SWEEP, sweep) * sample(LIGHT, sweep * 0.85F);
            // The highlight is applied after the animation color, so it blends over any effect
            // chosen above.
            finalColor = mix(finalColor, 0xFFFFFF, glint * 0.66F);
        }
        return new Frame(finalColor, x, y, scale, alpha);
    }
}
