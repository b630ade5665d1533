// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved through Language with %s / %n$s, enough for alvemex.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public String m_237508_() { return key; }
    public Object[] m_237523_() { return args; }

    /**
     * The parts are recomputed on every visit here, whereas Minecraft caches them until the
     * language changes.
     */
    private List<FormattedText> decompose() {
        String format = fallback != null ? Language.m_128107_().m_118919_(key, fallback) : Language.m_128107_().m_6834_(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(format);
        int last = 0, next = 0;
        // Any letter after %, or a lone % at the end, is filled like %s here, and an out-of-range
        // index gives "null". Minecraft rejects such formats and shows the whole translated string
        // unformatted.
        while (m.find()) {
            if (m.start() > last) parts.add(FormattedText.m_130775_(format.substring(last, m.start())));
            last = m.end();
            if ("%".equals(m.group(2))) { parts.add(FormattedText.m_130775_("%")); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index >= 0 && index < args.length ? args[index] : null;
            parts.add(arg instanceof Component c ? c : FormattedText.m_130775_(arg == null ? "null" : String.valueOf(arg)));
        }
        if (last < format.length()) parts.add(FormattedText.m_130775_(format.substring(last)));
        return parts;
    }

    @Override public <T> Optional<T> m_213724_(FormattedText.ContentConsumer<T> c) {
        for (FormattedText p : decompose()) { Optional<T> o = p.m_5651_(c); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override public <T> Optional<T> m_213874_(FormattedText.StyledContentConsumer<T> c, Style s) {
        for (FormattedText p : decompose()) { Optional<T> o = p.m_7451_(c, s); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
