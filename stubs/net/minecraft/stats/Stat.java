// Stand-in for Minecraft's Stat: one statistic (type plus value), enough for alvemex.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
    @Override public String toString() { return type + ":" + value; }
}
