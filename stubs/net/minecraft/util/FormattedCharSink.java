// Stand-in for Minecraft's FormattedCharSink: receives one styled code point at a time, enough for alvemex.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean m_6411_(int position, Style style, int codePoint);
}
