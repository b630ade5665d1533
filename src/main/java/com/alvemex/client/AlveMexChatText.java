/*
 * Turns chat components whose text carries inline markup into styled pieces, and cuts a leading
 * private-use glyph prefix off a formatted line. normalize walks each styled piece, finds
 * angle-bracket tags and §/& legacy codes with CODES, and keeps a stack of open FormatTag entries.
 * The text between matches goes through emit, which layers that stack onto the piece's own style
 * via combine and expands gradient or rainbow per code point. extractPluginPrefix finds the prefix
 * with PREFIX on the flattened string, reads the style at that index through styleAt and returns
 * the remainder through slice, and both count chars the same way.
 */
package com.alvemex.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

final class AlveMexChatText {
    private AlveMexChatText() {}
    /**
     * Group 1 is the optional closing slash and group 2 the tag body of 1 to 96 chars, which may
     * hold colons (gradient:#ff0000:#0000ff) or a leading # for hex. The second alternative
     * matches one § or & plus a code char in 0-9, a-f or k-o, r, so '&z' stays literal text.
     */
    private static final Pattern CODES = Pattern.compile("<(/?)([a-zA-Z0-9_#:-]{1,96})>|[§&][0-9a-fk-orA-FK-OR]");
    /**
     * Matches 1 to 12 private-use-area chars after optional leading whitespace, plus trailing
     * spaces or tabs, so matcher.end() lands on the first char of the message body.
     */
    private static final Pattern PREFIX = Pattern.compile("^\\s*([\\uE000-\\uF8FF]{1,12})[ \\t]*");
    private record Span(String text, Style style) {}
    private record FormatTag(String name, String value) {}
    /**
     * Result of extractPluginPrefix: the prefix symbol recolored white, and everything after it
     * with its original styles.
     */
    record Extracted(Component prefix, Component rest) {}

    /**
     * Returns null when the flattened text does not start with a private-use run. The symbol keeps
     * the style found at its first char but its color is forced to 0xFFFFFF. Example: '  G hi'
     * with G a private-use char gives the symbol at index 2, matcher.end() of 4, and rest 'hi'.
     */
    static Extracted extractPluginPrefix(Component formatted) {
        String value = formatted.getString();
        Matcher matcher = PREFIX.matcher(value);
        if (!matcher.find()) return null;
        String symbol = matcher.group(1);
        if (symbol.isBlank()) return null;
        Style style = styleAt(formatted, matcher.start(1));
        MutableComponent prefix = Component.m_237113_(symbol);
        prefix = prefix.m_6270_(style.m_131148_(TextColor.m_131266_(0xFFFFFF)));
        Component rest = slice(formatted, matcher.end());
        return new Extracted(prefix, rest);
    }
    /**
     * Integer.MAX_VALUE as the end means the walk never stops early and every piece from
     * startChars on is copied.
     */
    static Component slice(Component input, int startChars) { return sliceRange(input, startChars, Integer.MAX_VALUE); }

    /**
     * Copies the chars in [start, endExclusive) of the flattened text, keeping each piece's style.
     * offset[0] holds the flattened index where the current piece begins; it is an array so the
     * lambda can update it. Example: pieces 'ab' and 'cde' with range [1,4): the first gives 'b'
     * (local 1, localEnd 2), offset becomes 2, the second gives 'cd' (local 0, localEnd 2), and
     * offset 5 ≥ 4 ends the walk. An empty or inverted range yields an empty component.
     */
    static Component sliceRange(Component input, int start, int endExclusive) {
        MutableComponent result = Component.m_237119_();
        int[] offset = {0};
        input.m_7451_((style, value) -> {
            int local = Math.max(0, start - offset[0]);
            int localEnd = Math.min(value.length(), Math.max(0, endExclusive - offset[0]));
            if (local < localEnd) result.m_7220_(Component.m_237113_(value.substring(local, localEnd)).m_6270_(style));
            offset[0] += value.length();
            // A present Optional ends the visit once this piece reaches the end offset, so later
            // pieces are skipped.
            return offset[0] >= endExclusive ? Optional.of(true) : Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    /**
     * Finds the piece whose char span contains index and returns its style, or Style.f_131099_
     * when index lies past the end; it counts chars the same way as sliceRange.
     */
    private static Style styleAt(Component input, int index) {
        int[] offset = {0};
        Style[] result = {Style.f_131099_};
        input.m_7451_((style, value) -> {
            if (index >= offset[0] && index < offset[0] + value.length()) { result[0] = style; return Optional.of(true); }
            offset[0] += value.length(); return Optional.empty();
        }, Style.f_131099_);
        return result[0];
    }
    /**
     * Null input yields an empty component. Markup is matched within one piece only, so a tag
     * split across two pieces stays literal, but the active stack carries across pieces: '<red>'
     * in the first piece still colors the second. Unknown tags such as '<foo>' are re-added
     * verbatim in the current combined style.
     */
    static Component normalize(Component component) {
        if (component == null) return Component.m_237119_();
        MutableComponent out = Component.m_237119_();
        // Open tags in the order they were opened; combine applies them in this order, so later
        // ones override earlier ones.
        List<FormatTag> active = new ArrayList<>();
        component.m_7451_((style, text) -> {
            Matcher matcher = CODES.matcher(text);
            int cursor = 0;
            while (matcher.find()) {
                if (matcher.start() > cursor) emit(out, text.substring(cursor, matcher.start()), style, active);
                String raw = matcher.group();
                if (raw.charAt(0) == '<') {
                    String rawName = matcher.group(2);
                    String name = tagName(rawName);
                    if (!isFormattingTag(name, rawName)) {
                        add(out, raw, combine(style, active));
                    } else if (matcher.group(1).equals("/")) {
                        if (name.equals("reset")) active.clear();
                        else {
                            for (int i = active.size() - 1; i >= 0; i--) if (active.get(i).name.equals(name)) { active.subList(i, active.size()).clear(); break; }
                        }
                    } else if (name.equals("reset")) {
                        active.clear();
                    } else {
                        // The raw body is kept as value so colors and gradient arguments can be
                        // parsed later, e.g. '#ff0000' or 'gradient:#ff0000:#0000ff'.
                        active.add(new FormatTag(name, rawName));
                    }
                } else {
                    // Legacy codes are case-insensitive; &r clears the stack, and when m_126664_
                    // is true for the code the stack is cleared before the code is pushed.
                    char code = Character.toLowerCase(raw.charAt(1));
                    if (code == 'r') active.clear();
                    else {
                        ChatFormatting color = ChatFormatting.m_126645_(code);
                        if (color != null) {
                            if (color.m_126664_()) active.clear();
                            active.add(new FormatTag("legacy", String.valueOf(code)));
                        } else {
                            add(out, raw, combine(style, active));
                        }
                    }
                }
                // Text before the next match starts here; matched markup itself is never emitted
                // except when echoed as literal.
                cursor = matcher.end();
            }
            // Emits whatever follows the last match, or the whole piece when nothing matched.
            if (cursor < text.length()) emit(out, text.substring(cursor), style, active);
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    private static void add(MutableComponent out, String text, Style style) {
        if (!text.isEmpty()) out.m_7220_(Component.m_237113_(text).m_6270_(style));
    }

    /**
     * Picks the newest gradient or rainbow tag on the stack. Without one, or with empty text, the
     * run becomes one piece in the combined style; otherwise each code point becomes its own piece
     * whose color overrides the one from combine.
     */
    private static void emit(MutableComponent out, String text, Style original, List<FormatTag> active) {
        Style style = combine(original, active);
        FormatTag effect = null;
        for (int i = active.size() - 1; i >= 0; i--) {
            FormatTag tag = active.get(i);
            if (tag.name.equals("gradient") || tag.name.equals("rainbow")) { effect = tag; break; }
        }
        if (effect == null || text.isEmpty()) { add(out, text, style); return; }
        // value is the raw tag body, so arguments[1] and [2] are the two end colors; rainbow
        // ignores them, and a gradient lacking either valid color falls back to plain output.
        String[] arguments = effect.value.split(":");
        TextColor first = arguments.length > 1 ? parseColor(arguments[1]) : null;
        TextColor second = arguments.length > 2 ? parseColor(arguments[2]) : null;
        if (effect.name.equals("gradient") && (first == null || second == null)) { add(out, text, style); return; }
        int[] points = text.codePoints().toArray();
        for (int i = 0; i < points.length; i++) {
            // t runs from 0 at the first code point to 1 at the last, and is 0 for a single point.
            float t = points.length <= 1 ? 0f : i / (float) (points.length - 1);
            int color;
            if (effect.name.equals("rainbow")) {
                // Hue spans 0 to 0.85, so the last char does not repeat the first char's hue; the
                // mask drops the alpha byte.
                color = Color.HSBtoRGB(t * 0.85f, 0.78f, 1f) & 0xFFFFFF;
            } else {
                // Each channel is blended linearly. Example: #ff0000 to #0000ff over three chars
                // gives the middle char r = round(127.5) = 128 and blue 128, so #800080.
                int a = first.m_131265_(), b = second.m_131265_();
                int r = Math.round(((a >>> 16) & 255) * (1f - t) + ((b >>> 16) & 255) * t);
                int g = Math.round(((a >>> 8) & 255) * (1f - t) + ((b >>> 8) & 255) * t);
                int blue = Math.round((a & 255) * (1f - t) + (b & 255) * t);
                color = r << 16 | g << 8 | blue;
            }
            add(out, new String(Character.toChars(points[i])), style.m_131148_(TextColor.m_131266_(color)));
        }
    }

    /**
     * Lowercases, keeps the text before the first colon, maps any '#rrggbb' to 'color' and aliases
     * to one name; other names pass through, so 'Gradient:#..' becomes 'gradient'.
     */
    private static String tagName(String raw) {
        String name = raw.toLowerCase(Locale.ROOT).split(":", 2)[0];
        if (name.matches("#[a-f0-9]{6}")) return "color";
        return switch (name) {
            case "b", "bold" -> "bold";
            case "i", "italic", "em" -> "italic";
            case "u", "underline", "underlined" -> "underline";
            case "st", "strikethrough" -> "strikethrough";
            case "obf", "obfuscated" -> "obfuscated";
            default -> name;
        };
    }

    /**
     * Only these names and the sixteen named colors count; everything else is echoed back
     * literally by normalize.
     */
    private static boolean isFormattingTag(String name, String raw) {
        return name.equals("color") || name.equals("reset") || name.equals("gradient") || name.equals("rainbow")
            || name.equals("bold") || name.equals("italic") || name.equals("underline")
            || name.equals("strikethrough") || name.equals("obfuscated") || namedColor(name) != null;
    }

    /**
     * Gradient and rainbow tags reach the default branch, where parseColor returns null for their
     * raw body and the style is left unchanged.
     */
    private static Style combine(Style original, List<FormatTag> active) {
        Style style = original;
        for (FormatTag tag : active) {
            switch (tag.name) {
                case "bold" -> style = style.m_131136_(true);
                case "italic" -> style = style.m_131155_(true);
                case "underline" -> style = style.m_131162_(true);
                case "strikethrough" -> style = style.m_178522_(true);
                case "obfuscated" -> style = style.m_178524_(true);
                case "legacy" -> { ChatFormatting formatting = ChatFormatting.m_126645_(tag.value.charAt(0)); if (formatting != null) style = style.m_131157_(formatting); }
                default -> { TextColor color = parseColor(tag.value); if (color != null) style = style.m_131148_(color); }
            }
        }
        return style;
    }

    /**
     * Accepts an optional 'color:' prefix, then '#rrggbb' or a named color in any case; anything
     * else returns null.
     */
    private static TextColor parseColor(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        if (lower.startsWith("color:")) lower = lower.substring(6);
        if (lower.matches("#[a-f0-9]{6}")) {
            try { return TextColor.m_131266_(Integer.parseInt(lower.substring(1), 16)); }
            catch (NumberFormatException ignored) { return null; }
        }
        ChatFormatting formatting = namedColor(lower);
        return formatting == null ? null : TextColor.m_131270_(formatting);
    }

    private static ChatFormatting namedColor(String name) {
        return switch (name) {
            case "black" -> ChatFormatting.BLACK;
            case "dark_blue" -> ChatFormatting.DARK_BLUE;
            case "dark_green" -> ChatFormatting.DARK_GREEN;
            case "dark_aqua" -> ChatFormatting.DARK_AQUA;
            case "dark_red" -> ChatFormatting.DARK_RED;
            case "dark_purple" -> ChatFormatting.DARK_PURPLE;
            case "gold" -> ChatFormatting.GOLD;
            case "gray", "grey" -> ChatFormatting.GRAY;
            case "dark_gray", "dark_grey" -> ChatFormatting.DARK_GRAY;
            case "blue" -> ChatFormatting.BLUE;
            case "green" -> ChatFormatting.GREEN;
            case "aqua" -> ChatFormatting.AQUA;
            case "red" -> ChatFormatting.RED;
            case "light_purple" -> ChatFormatting.LIGHT_PURPLE;
            case "yellow" -> ChatFormatting.YELLOW;
            case "white" -> ChatFormatting.WHITE;
            default -> null;
        };
    }

}
