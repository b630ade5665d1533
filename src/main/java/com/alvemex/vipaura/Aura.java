/*
 * Holds an aura mode (0 none, 1 hidden, 2 visible), two RGB colors and an accent code, and
 * converts it to and from a timestamped text tag. The compact constructor checks ranges and zeroes
 * colors and accent for non-visible modes. tag writes the issue time in base 36 and the colors in
 * hex; readTag checks prefix, length, field shape and age against TTL, returning NONE on any
 * mismatch. tone mixes the two colors channel by channel.
 */
package com.alvemex.vipaura;

import java.util.Locale;

/** VIP aura settings, serialized as short-lived tags. */
public record Aura(int mode, int first, int second, int accent) {
    public static final Aura NONE = new Aura(0, 0, 0), HIDDEN = new Aura(1, 0, 0),
            CREATIVE = solid(0x4A1C81);
    public static final int BOOST_RGB = 0xE43AA8;
    public static final Aura BOOST = solid(BOOST_RGB);
    public static final String PREFIX = "stf-aura-v1/";
    /**
     * TTL uses the same unit as issuedMillis and now in readTag; in milliseconds a tag lasts 12
     * seconds.
     */
    public static final long TTL = 12000L, REFRESH = 3500L;
    /**
     * Accent codes 1 to 5 count as staff levels in staff(), so CEO is also staff level 5; 6 and 7
     * select star colors.
     */
    public static final int CEO = 5, STELLAR = 6, STAR = 7;

    public Aura(int mode, int first, int second) { this(mode, first, second, 0); }

    public Aura {
        if (mode < 0 || mode > 2 || first < 0 || first > 0xFFFFFF || second < 0
                || second > 0xFFFFFF || accent < 0 || accent > 7) throw new IllegalArgumentException("invalid aura");
        // Because colors are cleared for modes 0 and 1, any hidden aura equals HIDDEN whatever
        // colors were passed.
        if (mode != 2) { first = second = accent = 0; }
    }

    public boolean eligible() { return mode != 0; }

    public boolean visible() { return mode == 2; }

    public static Aura solid(int rgb) { return new Aura(2, rgb, rgb); }

    /** Recolors a visible aura, keeping its accent. */
    public Aura withColor(int rgb) { return visible() ? new Aura(mode, rgb, rgb, accent) : this; }

    public int staff() { return accent > 0 && accent <= 5 ? accent : 0; }

    public boolean ceo() { return accent == CEO; }

    /** Star color for the star and stellar accents, or 0 for none. */
    public int starColor() { return accent == STAR ? 0xFFDA46 : accent == STELLAR ? 0xFFFFFF : 0; }

    /**
     * BOOST matches only a visible aura with both colors 0xE43AA8 and accent 0.
     */
    public boolean creativeRank() { return ceo() || BOOST.equals(this); }

    /** Keeps a creative-rank aura, otherwise falls back to the creative default. */
    public static Aura creative(Aura current) { return current != null && current.creativeRank() ? current : CREATIVE; }

    public String tag(long issuedMillis) {
        if (!eligible()) throw new IllegalStateException("no flight grant");
        // Example: issued 1,000,000 with BOOST gives "stf-aura-v1/lfls/2/E43AA8/E43AA8", 32
        // characters.
        return PREFIX + Long.toString(issuedMillis, 36) + "/" + mode + "/" + hex(first) + "/"
                + hex(second) + (accent == 0 ? "" : "/" + accent);
    }

    /** Malformed or expired tags collapse to NONE, failing closed. */
    public static Aura readTag(String tag, long now) {
        // A full tag with a 10-digit time and an accent is at most 40 characters, within the 45
        // cap; a null tag throws here, outside the try.
        if (!tag.startsWith(PREFIX) || tag.length() > 45) return NONE;
        // Limit -1 keeps empty trailing fields, so a trailing slash adds an empty part that fails
        // the count or the parse.
        String[] parts = tag.substring(PREFIX.length()).split("/", -1);
        if ((parts.length != 4 && parts.length != 5) || parts[0].length() > 10
                || parts[1].length() != 1 || (parts.length == 5 && parts[4].length() != 1))
            return NONE;
        try {
            long issued = Long.parseLong(parts[0], 36);
            // With now 50,000, issued must lie between 38,000 and 51,000.
            if (issued < now - TTL || issued > now + 1000) return NONE;
            return switch (parts[1]) {
                case "1" -> HIDDEN;
                // Bad hex, an accent above 7 and NumberFormatException all surface as
                // IllegalArgumentException, which the catch turns into NONE.
                case "2" -> new Aura(2, parse(parts[2]), parse(parts[3]),
                        parts.length == 5 ? Integer.parseInt(parts[4]) : 0);
                default -> NONE;
            };
        } catch (IllegalArgumentException e) { return NONE; }
    }

    public static int parse(String hex) {
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6) throw new IllegalArgumentException("cor inválida");
        int out = 0;
        for (int i = 0; i < 6; i++) {
            char c = hex.charAt(i);
            // Checked explicitly because Character.digit also accepts non-ASCII digits.
            if (!(c >= '0' && c <= '9') && !(c >= 'a' && c <= 'f') && !(c >= 'A' && c <= 'F'))
                throw new IllegalArgumentException("cor inválida");
            out = out * 16 + Character.digit(c, 16);
        }
        return out;
    }

    public static String hex(int rgb) {
        String h = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase(Locale.ROOT);
        // Left-pads to six digits, e.g. 0x00FF00 gives "FF00" and then "00FF00".
        return "000000".substring(h.length()) + h;
    }

    /** Blends first toward second, then toward white; factors are clamped to [0, 1]. */
    public int tone(float darken, float lighten) {
        darken = Math.max(0, Math.min(1, darken));
        lighten = Math.max(0, Math.min(1, lighten));
        // Unmasked shifts are fine because component masks each channel to 0..255 and returns a
        // value in that range.
        return component(first >> 16, second >> 16, darken, lighten) << 16
                | component(first >> 8, second >> 8, darken, lighten) << 8
                | component(first, second, darken, lighten);
    }

    private static int component(int a, int b, float darken, float lighten) {
        // Example: channel 200 toward 100 with darken 0.5 gives 150; lighten 0.2 then gives 150 +
        // 105 * 0.2 = 171.
        float v = (a & 255) + ((b & 255) - (a & 255)) * darken;
        return Math.round(v + (255 - v) * lighten);
    }
}
