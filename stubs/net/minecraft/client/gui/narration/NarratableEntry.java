// Stand-in for Minecraft's NarratableEntry: a GUI element the narrator can describe, enough for alvemex.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean m_142518_() { return true; }
    void m_142291_(NarrationElementOutput output);
}
