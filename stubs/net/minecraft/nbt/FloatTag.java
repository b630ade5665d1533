// Stand-in for Minecraft's FloatTag: a float NBT tag, enough for alvemex.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;
    FloatTag(float data) { this.data = data; }
    public static FloatTag m_128566_(float data) { return new FloatTag(data); }
    @Override public byte m_7060_() { return 5; }
    @Override public Tag m_6426_() { return this; }
    /**
     * Compared boxed, so NaN tags match; the game compares with ==.
     */
    @Override public Number m_8103_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeFloat(data); }
    @Override public String toString() { return data + "f"; }
}
