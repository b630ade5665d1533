// Stand-in for Minecraft's DoubleTag: a double NBT tag, enough for alvemex.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;
    DoubleTag(double data) { this.data = data; }
    /**
     * Always new; the game caches tags for values -128 to 1024.
     */
    public static DoubleTag m_128500_(double data) { return new DoubleTag(data); }
    @Override public byte m_7060_() { return 6; }
    @Override public Tag m_6426_() { return this; }
    @Override public Number m_8103_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
}
