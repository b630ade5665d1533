// Stand-in for Minecraft's ItemRenderer: records each item stack it is asked to render, enough for alvemex.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.Trace;

public class ItemRenderer {
    public ItemRenderer() {}

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (!stack.m_41619_()) Trace.add("draw", "item " + stack + " " + context);
    }
}
