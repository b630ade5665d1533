// Stand-in for Minecraft's Font: fixed 6 px per character and 9 px lines; widths and wrapping real by that rule, drawing recorded, enough for alvemex.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import standin.Trace;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter((cp, style) -> CHAR_WIDTH);

    public Font() {}

    public int m_92895_(String text) { return (int) splitter.m_92353_(text); }
    public int m_92852_(FormattedText text) { return (int) splitter.m_92384_(text); }
    public int m_92724_(FormattedCharSequence text) { return (int) splitter.m_92336_(text); }
    public StringSplitter m_92865_() { return splitter; }

    public String m_92834_(String text, int maxWidth) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) if ((n + 1) * CHAR_WIDTH <= maxWidth) n++; else break;
        return text.substring(0, n);
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) { lines.add(seq(line.toString())); line.setLength(0); }
                    lines.add(seq(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) { lines.add(seq(line.toString())); line.setLength(0); }
                else if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(seq(line.toString()));
        }
        return lines;
    }

    /**
     * Every wrapped line gets the empty style, so the input's colours and formatting are dropped;
     * Minecraft keeps each character's style across the wrap.
     */
    private static FormattedCharSequence seq(String s) { return FormattedCharSequence.m_13714_(s, Style.f_131099_); }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
        Trace.add("draw", "\"" + text.getString() + "\" @" + Math.round(at.x) + "," + Math.round(at.y) + " #" + Integer.toHexString(color));
        return (int) x + m_92852_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
