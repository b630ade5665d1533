// Stand-in for Minecraft's OptionInstance: one settings value, enough for alvemex.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    /**
     * Holds a bare value with no setter, caption or value checks, unlike Minecraft's
     * OptionInstance.
     */
    public OptionInstance(T initial) { this.value = initial; }

    public T m_231551_() { return value; }
}
