// Stand-in for Minecraft's EntityRenderDispatcher: records each entity it is asked to render, enough for alvemex.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import standin.Trace;

public class EntityRenderDispatcher {
    public EntityRenderDispatcher() {}

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Trace.add("draw", "entity " + entity + " at " + x + "," + y + "," + z + " light " + light);
    }
}
