// Stand-in for Minecraft's TagParser: an SNBT reader (compounds, lists, arrays, quoted/unquoted strings, suffixed numbers), enough for alvemex.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound(0);
        p.ws();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    /**
     * The context here is the whole text up to pos; brigadier's exceptions show at most the last
     * ten characters, prefixed with dots.
     */
    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(msg + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]"); }
    private void ws() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean can() { return pos < s.length(); }
    private char peek() { return s.charAt(pos); }
    private void expect(char c) throws CommandSyntaxException { ws(); if (!can() || peek() != c) throw error("Expected '" + c + "'"); pos++; }
    private static boolean unquotedChar(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }

    private Tag value(int depth) throws CommandSyntaxException {
        if (depth > 512) throw error("Too deep");
        ws();
        if (!can()) throw error("Expected value");
        char c = peek();
        if (c == '{') return compound(depth + 1);
        if (c == '[') return pos + 2 < s.length() && s.charAt(pos + 2) == ';' && "BIL".indexOf(s.charAt(pos + 1)) >= 0 ? array() : list(depth + 1);
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String word = unquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private Tag typed(String w) {
        try {
            if (FLOAT.matcher(w).matches()) return FloatTag.m_128566_(Float.parseFloat(w.substring(0, w.length() - 1)));
            if (BYTE.matcher(w).matches()) return ByteTag.m_128266_(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (LONG.matcher(w).matches()) return LongTag.m_128882_(Long.parseLong(w.substring(0, w.length() - 1)));
            if (SHORT.matcher(w).matches()) return ShortTag.m_129258_(Short.parseShort(w.substring(0, w.length() - 1)));
            if (INT.matcher(w).matches()) return IntTag.m_128679_(Integer.parseInt(w));
            if (DOUBLE.matcher(w).matches()) return DoubleTag.m_128500_(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (DOUBLE_NS.matcher(w).matches()) return DoubleTag.m_128500_(Double.parseDouble(w));
            if ("true".equalsIgnoreCase(w)) return ByteTag.m_128266_((byte) 1);
            if ("false".equalsIgnoreCase(w)) return ByteTag.m_128266_((byte) 0);
        } catch (NumberFormatException ignored) {}
        return StringTag.m_129297_(w);
    }

    private String unquoted() { int start = pos; while (can() && unquotedChar(peek())) pos++; return s.substring(start, pos); }
    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (can()) {
            char c = s.charAt(pos++);
            if (c == '\\') { if (!can()) break; char n = s.charAt(pos++); if (n != q && n != '\\') throw error("Invalid escape sequence '" + n + "'"); b.append(n); }
            else if (c == q) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }
    private String key() throws CommandSyntaxException {
        ws();
        if (!can()) throw error("Expected key");
        String k = peek() == '"' || peek() == '\'' ? quoted() : unquoted();
        if (k.isEmpty()) throw error("Expected key");
        return k;
    }

    private CompoundTag compound(int depth) throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        ws();
        while (can() && peek() != '}') {
            String k = key();
            expect(':');
            tag.m_128365_(k, value(depth));
            ws();
            if (can() && peek() == ',') { pos++; ws(); } else break;
        }
        expect('}');
        return tag;
    }

    private ListTag list(int depth) throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        ws();
        while (can() && peek() != ']') {
            Tag t = value(depth);
            try { list.add(t); } catch (UnsupportedOperationException e) { throw error("Can't insert " + t.m_7060_() + " into list of " + list.m_7264_()); }
            ws();
            if (can() && peek() == ',') { pos++; ws(); } else break;
        }
        expect(']');
        return list;
    }

    private Tag array() throws CommandSyntaxException {
        char kind = s.charAt(pos + 1);
        pos += 3;
        List<Number> values = new ArrayList<>();
        ws();
        while (can() && peek() != ']') {
            ws();
            Tag t = typed(unquoted());
            byte want = kind == 'B' ? Tag.TAG_BYTE : kind == 'L' ? Tag.TAG_LONG : Tag.TAG_INT;
            // Long arrays also take unsuffixed int elements here, as in [L;1,2]; Minecraft's
            // parser requires each element of a typed array to be exactly that tag type.
            if (!(t instanceof NumericTag n) || t.m_7060_() != want && !(kind == 'L' && t.m_7060_() == Tag.TAG_INT)) throw error("Invalid array element");
            values.add(n.m_8103_());
            ws();
            if (can() && peek() == ',') pos++; else break;
        }
        expect(']');
        if (kind == 'B') { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
        if (kind == 'L') { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).longValue(); return new LongArrayTag(a); }
        int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); return new IntArrayTag(a);
    }
}
