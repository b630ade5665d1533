// Stand-in for Minecraft's GameRenderer: holds the main camera, records item activations; shaders are absent, enough for alvemex.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;
import standin.Trace;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public GameRenderer() {}

    public static ShaderInstance m_172814_() { return null; }
    public static ShaderInstance m_172820_() { return null; }

    public Camera m_109153_() { return mainCamera; }
    public void m_109113_(ItemStack stack) { Trace.add("draw", "item activation " + stack); }
}
