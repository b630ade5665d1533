// Stand-in for Minecraft's ChatFormatting: the legacy § codes with their real names, ids and colours, enough for alvemex.
package net.minecraft;

import java.util.Locale;
import java.util.regex.Pattern;

public enum ChatFormatting {
    BLACK('0', 0, 0x000000), DARK_BLUE('1', 1, 0x0000AA), DARK_GREEN('2', 2, 0x00AA00), DARK_AQUA('3', 3, 0x00AAAA),
    DARK_RED('4', 4, 0xAA0000), DARK_PURPLE('5', 5, 0xAA00AA), GOLD('6', 6, 0xFFAA00), GRAY('7', 7, 0xAAAAAA),
    DARK_GRAY('8', 8, 0x555555), BLUE('9', 9, 0x5555FF), GREEN('a', 10, 0x55FF55), AQUA('b', 11, 0x55FFFF),
    RED('c', 12, 0xFF5555), LIGHT_PURPLE('d', 13, 0xFF55FF), YELLOW('e', 14, 0xFFFF55), WHITE('f', 15, 0xFFFFFF),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r', -1, null);

    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final char code;
    private final boolean isFormat;
    private final int id;
    private final Integer color;

    ChatFormatting(char code, int id, Integer color) { this(code, false, id, color); }
    ChatFormatting(char code, boolean isFormat) { this(code, isFormat, -1, null); }
    ChatFormatting(char code, boolean isFormat, int id, Integer color) { this.code = code; this.isFormat = isFormat; this.id = id; this.color = color; }

    public int m_126656_() { return id; }
    public boolean m_126664_() { return !isFormat && this != RESET; }
    public Integer m_126665_() { return color; }
    public String m_126666_() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return "\u00a7" + code; }

    public static String m_126649_(String text) { return text == null ? null : STRIP.matcher(text).replaceAll(""); }
    public static ChatFormatting m_126657_(String name) {
        if (name == null) return null;
        // Matches the whole lowercased name with underscores kept, so "darkred" finds nothing
        // here; Minecraft strips non-letters from both names first and returns DARK_RED.
        for (ChatFormatting f : values()) if (f.m_126666_().equals(name.toLowerCase(Locale.ROOT))) return f;
        return null;
    }
    public static ChatFormatting m_126645_(char code) {
        char c = Character.toLowerCase(code);
        for (ChatFormatting f : values()) if (f.code == c) return f;
        return null;
    }
}
