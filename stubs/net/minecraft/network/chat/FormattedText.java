// Stand-in for Minecraft's FormattedText: styled text that can be visited piece by piece, enough for alvemex.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {

    <T> Optional<T> m_5651_(ContentConsumer<T> consumer);
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder b = new StringBuilder();
        m_5651_(s -> { b.append(s); return Optional.empty(); });
        return b.toString();
    }

    static FormattedText m_130775_(String text) { return m_130762_(text, Style.f_131099_); }
    static FormattedText m_130762_(String text, Style style) {
        return new FormattedText() {
            public <T> Optional<T> m_5651_(ContentConsumer<T> c) { return c.m_130809_(text); }
            public <T> Optional<T> m_7451_(StyledContentConsumer<T> c, Style parent) { return c.m_7164_(style.m_131146_(parent), text); }
            public String toString() { return text; }
        };
    }
    static FormattedText m_130773_(FormattedText... parts) { return m_130768_(List.of(parts)); }
    static FormattedText m_130768_(List<? extends FormattedText> parts) {
        List<FormattedText> copy = List.copyOf(parts);
        return new FormattedText() {
            public <T> Optional<T> m_5651_(ContentConsumer<T> c) {
                for (FormattedText p : copy) { Optional<T> o = p.m_5651_(c); if (o.isPresent()) return o; }
                return Optional.empty();
            }
            public <T> Optional<T> m_7451_(StyledContentConsumer<T> c, Style s) {
                for (FormattedText p : copy) { Optional<T> o = p.m_7451_(c, s); if (o.isPresent()) return o; }
                return Optional.empty();
            }
            public String toString() { return getString(); }
        };
    }

    interface ContentConsumer<T> { Optional<T> m_130809_(String text); }
    interface StyledContentConsumer<T> { Optional<T> m_7164_(Style style, String text); }
}
