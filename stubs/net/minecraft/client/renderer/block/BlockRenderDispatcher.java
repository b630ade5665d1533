// Stand-in for Minecraft's BlockRenderDispatcher: records single blocks it is asked to render, enough for alvemex.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;
import standin.Trace;

public class BlockRenderDispatcher {
    public BlockRenderDispatcher() {}

    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Trace.add("draw", "block " + state + " light " + light);
    }
}
