// Stand-in for Minecraft's EntityRenderer: renders one kind of entity (recorded), enough for alvemex.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import standin.Trace;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer() {}

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Trace.add("draw", "entity " + entity + " light " + light);
    }
}
