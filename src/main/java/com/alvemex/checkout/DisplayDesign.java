/*
 * Holds a validated display title with two RGB colours, an effect, a size index and two flags, and
 * renders it. The compact constructor runs every title through clean and range-checks colours and
 * size, so each instance, including those made by read or effective, meets those rules. wire and
 * read share a comma-separated text form: a Base64url title, two hex colours, the effect name, the
 * size, then 0/1 flags. read also accepts the six-field form without the bold flag. colorAt gives
 * each character a colour from the effect, its position and the time, and legacy turns those
 * colours into section-sign colour codes.
 */
package com.alvemex.checkout;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Pattern;

/** Configuração e renderização do Display. */
public record DisplayDesign(
        String title,
        int colorA,
        int colorB,
        Effect effect,
        int size,
        boolean showcase,
        boolean bold) {
    /**
     * Limit on title code points after normalisation and stripping; the message in clean
     * hard-codes the same 14.
     */
    public static final int MAX = 14;
    public static final int MIN_SIZE = 0;
    /**
     * size indexes SCALE, so it must stay below SCALE.length (3).
     */
    public static final int MAX_SIZE = 2;
    public static final String PREFIX = "[[ALVEMEX_CHECKOUT_DISPLAY_V1]]";
    /**
     * Has a blank title and showcase off, so active() is false; bold is false through the
     * six-argument constructor.
     */
    public static final DisplayDesign EMPTY =
            new DisplayDesign("", 0xFFFFFF, 0x9B83FF, Effect.FIXA, 2, false);
    private static final Pattern HEX = Pattern.compile("[0-9a-fA-F]{6}");
    private static final float[] SCALE = {0.63f, 0.78f, 0.94f};

    public DisplayDesign(
            String title,
            int colorA,
            int colorB,
            Effect effect,
            int size,
            boolean showcase
    ) {
        this(title, colorA, colorB, effect, size, showcase, false);
    }

    /**
     * The stored title is clean's output, so a bad title throws before the other checks. Colours
     * must fit 0..0xFFFFFF, effect must be non-null and size must be 0..2.
     */
    public DisplayDesign {
        String clean = clean(title);
        if (colorA < 0
                || colorA > 0xFFFFFF
                || colorB < 0
                || colorB > 0xFFFFFF
                || effect == null
                || size < MIN_SIZE
                || size > MAX_SIZE) {
            throw new IllegalArgumentException("Configuração de Display inválida.");
        }
        title = clean;
    }

    public static String clean(String value) {
        // The 64-char cap applies to the raw UTF-16 length before normalisation, which bounds the
        // work done before the 14 code point check.
        if (value == null || value.length() > 64) {
            throw new IllegalArgumentException("Texto inválido.");
        }
        // NFC runs first, so a letter plus a combining mark counts once where a composed form
        // exists; for example 'e' + U+0301 becomes 'é', one code point.
        String text = Normalizer.normalize(value, Normalizer.Form.NFC).strip();
        if (text.codePointCount(0, text.length()) > MAX) {
            throw new IllegalArgumentException("O Display aceita até 14 caracteres.");
        }
        // Rejects the section sign (legacy uses it as its code prefix), control characters, format
        // characters such as zero-width joiners, unpaired surrogates, and the line and paragraph
        // separators.
        if (text.codePoints().anyMatch(c -> c == '\u00A7'
                || Character.isISOControl(c)
                || Character.getType(c) == Character.FORMAT
                || Character.getType(c) == Character.SURROGATE
                || c == 0x2028
                || c == 0x2029)) {
            throw new IllegalArgumentException("Use texto simples, sem códigos de formatação.");
        }
        return text;
    }

    public static int color(String value) {
        // The leading '#' is optional; '#9B83FF' and '9B83FF' both give 0x9B83FF. Exactly six hex
        // digits keep the result within the constructor's colour range.
        String hex = value.startsWith("#") ? value.substring(1) : value;
        if (!HEX.matcher(hex).matches()) {
            throw new IllegalArgumentException("Use cores no formato #RRGGBB.");
        }
        return Integer.parseInt(hex, 16);
    }

    public static String hex(int color) {
        // Six upper-case digits without '#', the form color() reads back.
        return String.format(Locale.ROOT, "%06X", color);
    }

    public float scale() {
        return SCALE[size];
    }

    public boolean active() {
        // A blank title still counts as active when showcase is on.
        return !title.isBlank() || showcase;
    }

    public boolean animated() {
        return effect == Effect.PULSO || effect == Effect.ONDA || effect == Effect.RAINBOW;
    }

    /** Troca RAINBOW por GRADIENTE quando o efeito não é permitido. */
    public DisplayDesign effective(boolean rainbowAllowed) {
        // Every effect other than RAINBOW, and RAINBOW when it is allowed, returns this same
        // instance.
        if (effect != Effect.RAINBOW || rainbowAllowed) {
            return this;
        }
        return new DisplayDesign(title, colorA, colorB, Effect.GRADIENTE, size, showcase, bold);
    }

    /**
     * The title is Base64url without padding, so a comma in it cannot split fields. For example,
     * title "Hi", white, black, FIXA, size 2 and no flags gives "SGk,FFFFFF,000000,FIXA,2,0,0".
     */
    public String wire() {
        return Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(title.getBytes(StandardCharsets.UTF_8))
                + ","
                + hex(colorA)
                + ","
                + hex(colorB)
                + ","
                + effect.name()
                + ","
                + size
                + ","
                + (showcase ? "1" : "0")
                + ","
                + (bold ? "1" : "0");
    }

    public static DisplayDesign read(String value) {
        // The length cap bounds the input before splitting. Bad Base64, an unknown effect name or
        // a non-numeric size throws an IllegalArgumentException or its NumberFormatException
        // subclass, and the constructor rechecks all ranges.
        if (value == null || value.length() > 210) {
            throw new IllegalArgumentException("Configuração inválida.");
        }
        // Limit -1 keeps trailing empty fields, so a missing final value fails the flag check
        // instead of being dropped.
        String[] p = value.split(",", -1);
        if ((p.length != 6 && p.length != 7)
                || !(p[5].equals("0") || p[5].equals("1"))
                || (p.length == 7 && !(p[6].equals("0") || p[6].equals("1")))) {
            throw new IllegalArgumentException("Configuração inválida.");
        }
        return new DisplayDesign(
                new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8),
                color(p[1]),
                color(p[2]),
                Effect.valueOf(p[3]),
                Integer.parseInt(p[4]),
                p[5].equals("1"),
                p.length == 7 && p[6].equals("1"));
    }

    /**
     * progress runs 0..1 across the title (0 for a single character), and cycle runs 0..1 every 9
     * seconds, with floorMod keeping it non-negative. For example, index 2 of 5 gives progress
     * 0.5, so GRADIENTE returns the midpoint colour. PULSO completes three waves per cycle, and
     * ONDA shifts its wave by position.
     */
    public int colorAt(int index, int count, long millis) {
        float progress = count <= 1 ? 0f : index / (float) (count - 1);
        float cycle = Math.floorMod(millis, 9_000L) / 9_000f;
        return switch (effect) {
            case FIXA -> colorA;
            case GRADIENTE -> between(colorA, colorB, progress);
            case PULSO -> between(colorA, colorB, wave(cycle * 3f));
            case ONDA -> between(colorA, colorB, wave(cycle * 2f - progress * 0.86f));
            // HSBtoRGB returns a value with the alpha byte set, and the mask keeps 24-bit RGB;
            // hues above 1 wrap, because only their fractional part is used.
            case RAINBOW -> Color.HSBtoRGB(cycle + progress * 0.7f, 0.81f, 1f) & 0xFFFFFF;
        };
    }

    /** Título com códigos de cor legados (§x) por caractere. */
    public String legacy(long millis) {
        StringBuilder result = new StringBuilder();
        int[] codes = title.codePoints().toArray();
        // Each code point gets "§x" and six §-prefixed digits, high nibble first, then "§l" when
        // bold. For example, 0x9B83FF gives §x§9§b§8§3§f§f.
        for (int i = 0; i < codes.length; i++) {
            int color = colorAt(i, codes.length, millis);
            result.append("\u00A7x");
            for (int shift = 20; shift >= 0; shift -= 4) {
                result.append('\u00A7').append("0123456789abcdef".charAt((color >>> shift) & 0xF));
            }
            if (bold) {
                result.append("\u00A7l");
            }
            result.appendCodePoint(codes[i]);
        }
        return result.toString();
    }

    private static float wave(float value) {
        // Maps value to 0..1 with period 1, giving 0 at whole numbers and 1 at halves.
        return (float) (0.5 - 0.5 * Math.cos(value * Math.PI * 2));
    }

    /**
     * Per-channel linear mix: progress 0 gives first, and 1 gives second. Mixing 0xFFFFFF and
     * 0x000000 at 0.5 gives 127.5 per channel, which rounds to 0x808080.
     */
    private static int between(int first, int second, float progress) {
        int red = Math.round(((first >> 16) & 0xff) * (1f - progress)
                + ((second >> 16) & 0xff) * progress);
        int green = Math.round(((first >> 8) & 0xff) * (1f - progress)
                + ((second >> 8) & 0xff) * progress);
        int blue = Math.round((first & 0xff) * (1f - progress) + (second & 0xff) * progress);
        return red << 16 | green << 8 | blue;
    }

    /**
     * Constant names go into wire text and are parsed back by valueOf, so renaming one breaks
     * stored values.
     */
    public enum Effect {
        FIXA("Cor fixa"),
        GRADIENTE("Gradiente"),
        PULSO("Pulso"),
        ONDA("Onda"),
        RAINBOW("Rainbow");

        public final String label;

        Effect(String label) {
            this.label = label;
        }
    }
}
