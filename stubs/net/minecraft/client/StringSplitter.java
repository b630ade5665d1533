// Stand-in for Minecraft's StringSplitter: text widths by the font's fixed per-character rule, enough for alvemex.
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) { this.widthProvider = widthProvider; }

    public float m_92353_(String text) {
        float w = 0;
        // Counts § codes as ordinary characters and passes no style; Minecraft skips formatting
        // codes and tracks the style.
        if (text != null) for (int i = 0; i < text.length(); ) { int cp = text.codePointAt(i); w += widthProvider.m_92515_(cp, null); i += Character.charCount(cp); }
        return w;
    }

    public float m_92384_(FormattedText text) { return m_92353_(text.getString()); }

    public float m_92336_(FormattedCharSequence text) {
        float[] w = {0};
        text.m_13731_((index, style, cp) -> { w[0] += widthProvider.m_92515_(cp, style); return true; });
        return w[0];
    }

    @FunctionalInterface
    public interface WidthProvider {
        float m_92515_(int codePoint, net.minecraft.network.chat.Style style);
    }
}
