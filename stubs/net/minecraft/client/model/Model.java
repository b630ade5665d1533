// Stand-in for Minecraft's Model: something that renders itself into a VertexConsumer, enough for alvemex.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Has no render-type function or renderType method, unlike Minecraft's Model, whose constructor
 * takes one.
 */
public abstract class Model {
    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a);
}
