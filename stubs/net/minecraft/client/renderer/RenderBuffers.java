// Stand-in for Minecraft's RenderBuffers: the shared immediate buffer source, enough for alvemex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));

    public RenderBuffers() {}

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
