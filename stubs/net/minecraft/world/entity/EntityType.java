// Stand-in for Minecraft's EntityType: a factory with the type's size, holding the vanilla types the mod spawns, enough for alvemex.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Allay> f_217014_ = new EntityType<>(Allay::new, 0.35F, 0.6F);
    public static final EntityType<Warden> f_217015_ = new EntityType<>(Warden::new, 0.9F, 2.9F);
    private final EntityFactory<T> factory;
    final float width, height;

    private EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }
}
