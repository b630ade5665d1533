// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed, enough for alvemex.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) { this.contents = contents; this.siblings = siblings; this.style = style; }

    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_); }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }
    /**
     * The sequence is rebuilt on every call here, whereas Minecraft caches it and rebuilds it only
     * after the language changes.
     */
    @Override public FormattedCharSequence m_7532_() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        m_7451_((s, text) -> { parts.add(FormattedCharSequence.m_13714_(text, s)); return Optional.empty(); }, Style.f_131099_);
        return FormattedCharSequence.m_13722_(parts);
    }

    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }
    public MutableComponent m_130944_(ChatFormatting... fs) { Style s = style; for (ChatFormatting f : fs) s = s.m_131157_(f); return m_6270_(s); }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder(contents.toString());
        if (!style.m_131179_()) b.append("[style=").append(style).append(']');
        if (!siblings.isEmpty()) b.append("[siblings=").append(siblings).append(']');
        return b.toString();
    }
}
