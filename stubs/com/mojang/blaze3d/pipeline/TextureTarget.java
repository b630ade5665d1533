// Stand-in for Minecraft's TextureTarget: an offscreen render target (nothing is drawn into it), enough for alvemex.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
    /**
     * Allocates no framebuffer, unlike Minecraft's, which creates one here.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean onMac) {}

    public void m_83931_(float r, float g, float b, float a) {}
    public void m_83954_(boolean onMac) {}
    public void m_83947_(boolean setViewport) {}
    public void m_83956_() {}
    public void m_83930_() {}
}
