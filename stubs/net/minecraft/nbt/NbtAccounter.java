// Stand-in for Minecraft's NbtAccounter: counts the bytes an NBT read allocates and stops the read past its quota.
package net.minecraft.nbt;

public class NbtAccounter {
    static final NbtAccounter UNLIMITED = new NbtAccounter(Long.MAX_VALUE);
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    public void m_6800_(long bytes) {
        usage += bytes;
        if (usage > quota) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
