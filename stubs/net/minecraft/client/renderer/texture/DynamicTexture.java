// Stand-in for Minecraft's DynamicTexture: a texture over a NativeImage; uploads are recorded, enough for alvemex.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import standin.Trace;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public NativeImage m_117991_() { return pixels; }
    public void m_117985_() { if (pixels != null) Trace.add("texture", "upload " + pixels.m_84982_() + "x" + pixels.m_85084_()); }

    @Override public void close() { if (pixels != null) { pixels.close(); pixels = null; } }
}
