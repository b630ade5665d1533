/*
 * Builds text components that colour each character separately from a wave whose phase comes from
 * System.nanoTime. Rebuilding a string every frame therefore shows the colours moving along it.
 * Every method walks the string by code point, so characters outside the basic plane stay whole.
 * Each character gets a phase offset by its index, and mix turns the wave into a blend of two or
 * three RGB colours. apply returns an empty component for null or empty text.
 */
package com.alvemex.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

public final class SculkTextEffect {

    /**
     * These are the start, middle and end colours of the gradient used by apply.
     */
    private static final int DEEP   = 0x185663;
    private static final int TEAL   = 0x2299A3;
    private static final int LIGHT  = 0xA0FFF0;

    private SculkTextEffect() {}

    public static MutableComponent apply(String text) {
        MutableComponent out = Component.m_237119_();
        if (text == null || text.isEmpty()) return out;

        // nanoTime has an arbitrary origin, so this value is only a phase source for the periodic
        // functions below.
        double elapsedSeconds = System.nanoTime() * 1.0e-9;
        double pulse = elapsedSeconds * 4.2;

        int index = 0;
        for (int cursor = 0; cursor < text.length();) {
            int codePoint = text.codePointAt(cursor);
            cursor += Character.charCount(codePoint);

            // The wave stays in 0..1, and each next character lags by 0.53 radians, so the bright
            // band travels along the text.
            double wave = 0.5 + 0.5 * Math.sin(pulse - index * 0.53);
            // Cubing sharpens the peak, so only characters near wave 1 get most of the light
            // colour.
            double crest = Math.pow(Math.max(0.0, wave), 3.0);

            int color;
            if (wave < 0.54) {
                color = mix(DEEP, TEAL, wave / 0.54);
            } else {
                // At wave 0.77, bloom is 0.5 and crest is about 0.46, giving t =
                // 0.5*(0.3+0.7*0.46), about 0.31 toward LIGHT.
                double bloom = (wave - 0.54) / 0.46;
                color = mix(TEAL, LIGHT, bloom * (0.3 + 0.7 * crest));
            }

            out.m_7220_(Component.m_237113_(new String(Character.toChars(codePoint)))
                    .m_130938_(style -> style.m_131148_(TextColor.m_131266_(color))));
            index++;
        }
        return out;
    }

    public static MutableComponent crystal(String text) {
        final MutableComponent out = Component.m_237119_();
        final double time = System.nanoTime() * 1.0e-9;

        int index = 0;
        for (int cursor = 0; cursor < text.length();) {
            int codePoint = text.codePointAt(cursor);
            cursor += Character.charCount(codePoint);

            double crystal = 0.5 + 0.5 * Math.cos((time * 2.8) - index * 0.92);
            // The 16th power makes a short highlight, for example a cosine term of 0.9 gives about
            // 0.19.
            double shimmer = Math.pow(0.5 + 0.5 * Math.cos((time * 4.1) - index * 0.58), 16.0);
            // The shimmer blends at most 76% toward the pale top colour.
            int color = mix(mix(0x634CEE, 0x8E74EE, crystal), 0xE9DBFF, shimmer * 0.76);

            out.m_7220_(Component.m_237113_(new String(Character.toChars(codePoint)))
                    .m_130938_(style -> style.m_131148_(TextColor.m_131266_(color))));
            index++;
        }
        return out;
    }

    public static MutableComponent ocean(String text) {
        return themedSweep(text, 0x72C1FF, 0x00E0FF, 0xA9F5FF, 3.4, 0.57);
    }

    public static MutableComponent premium(String text) {
        // Bold is set on the outer empty component, so the appended per-character parts inherit it
        // through style inheritance.
        return themedSweep(text, 0xCC8400, 0xFFB208, 0xFFF3C9, 4.4, 0.61).m_130940_(ChatFormatting.BOLD);
    }

    public static MutableComponent origins(String text) {
        // Passing equal middle and peak colours selects the two-stop quadratic branch of
        // themedSweep.
        return themedSweep(text, 0xFFB208, 0xFFE4A9, 0xFFE4A9, 4.1, 0.64);
    }

    private static MutableComponent themedSweep(String text, int base, int middle, int peak,
                                                double speed, double spacing) {
        final MutableComponent out = Component.m_237119_();
        final double time = System.nanoTime() * 1.0e-9;
        int index = 0;
        for (int cursor = 0; cursor < text.length();) {
            int codePoint = text.codePointAt(cursor);
            cursor += Character.charCount(codePoint);
            double wave = 0.5 + 0.5 * Math.cos((time * speed) - index * spacing);
            int color;
            if (middle == peak) {
                // The two-stop blend uses wave squared, so wave 0.5 gives t 0.25 and the dark
                // colour lasts longer.
                color = mix(base, peak, wave * wave);
            } else {
                // The three-stop gradient splits at 0.65, so wave 0.8 is (0.8-0.65)/0.35, about
                // 0.43, of the way from middle to peak.
                color = wave <= 0.65 ? mix(base, middle, wave / 0.65)
                        : mix(middle, peak, (wave - 0.65) / 0.35);
            }
            out.m_7220_(Component.m_237113_(new String(Character.toChars(codePoint)))
                    .m_130938_(style -> style.m_131148_(TextColor.m_131266_(color))));
            index++;
        }
        return out;
    }

    /**
     * Blends each channel linearly with t clamped to 0..1, drops any alpha, and returns 24-bit
     * RGB. For example, black and white at 0.5 give 0x808080.
     */
    private static int mix(int a, int b, double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        int r = (int) Math.round(((a >>> 16) & 255) * (1.0 - t) + ((b >>> 16) & 255) * t);
        int g = (int) Math.round(((a >>> 8) & 255) * (1.0 - t) + ((b >>> 8) & 255) * t);
        int blue = (int) Math.round((a & 255) * (1.0 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | blue;
    }
}
