// Stand-in for Minecraft's NarrationElementOutput: where an element puts its narration (the narrator is absent here), enough for alvemex.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
