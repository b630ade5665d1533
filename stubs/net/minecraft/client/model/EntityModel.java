// Stand-in for Minecraft's EntityModel: a model posed from an entity each frame, enough for alvemex.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    /**
     * Takes no render-type function, unlike Minecraft's EntityModel, whose default constructor
     * uses entity cutout without culling.
     */
    protected EntityModel() {}

    public abstract void m_6973_(T entity, float walkPosition, float walkSpeed, float ageInTicks, float headYaw, float headPitch);
}
