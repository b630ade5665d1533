// Stand-in for Minecraft's LongTag: a long NBT tag, enough for alvemex.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;
    LongTag(long data) { this.data = data; }
    /**
     * Always new; the game caches tags for values -128 to 1024.
     */
    public static LongTag m_128882_(long data) { return new LongTag(data); }
    @Override public byte m_7060_() { return 4; }
    @Override public Tag m_6426_() { return this; }
    @Override public Number m_8103_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeLong(data); }
    @Override public String toString() { return data + "L"; }
}
