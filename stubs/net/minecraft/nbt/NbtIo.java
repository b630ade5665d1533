// Stand-in for Minecraft's NbtIo: binary NBT read/write, plain and GZIP-compressed, enough for alvemex.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) { return m_128928_(data); }
    }
    public static CompoundTag m_128928_(DataInput in) throws IOException { return m_128934_(in, NbtAccounter.UNLIMITED); }
    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0, accounter);
    }
    public static void m_128950_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND); out.writeUTF(""); tag.m_6434_(out);
    }
    static Tag readPayload(DataInput in, byte type, int depth, NbtAccounter accounter) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // Charges a flat 16 bytes per tag, while the game charges different amounts per tag type,
        // so a quota trips at other sizes.
        accounter.m_6800_(16);
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[len(in, accounter, 1)]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: { String text = in.readUTF(); accounter.m_6800_(2L * text.length()); return StringTag.m_129297_(text); }
            case Tag.TAG_LIST: {
                byte el = in.readByte(); int n = len(in, accounter, 4); ListTag l = new ListTag();
                if (el == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                for (int i = 0; i < n; i++) l.add(readPayload(in, el, depth + 1, accounter));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) { String k = in.readUTF(); accounter.m_6800_(2L * k.length()); c.m_128365_(k, readPayload(in, t, depth + 1, accounter)); }
                return c;
            }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[len(in, accounter, 4)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[len(in, accounter, 8)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
    /**
     * Rejects negative lengths and those over 16,777,216 with an IOException, a check the game's
     * reader does not make.
     */
    private static int len(DataInput in, NbtAccounter accounter, int size) throws IOException { int n = in.readInt(); if (n < 0 || n > 1 << 24) throw new IOException("Bad NBT length " + n); accounter.m_6800_((long) size * n); return n; }
}
