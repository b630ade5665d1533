// Stand-in for Minecraft's FogRenderer: its fog modes, enough for alvemex.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
