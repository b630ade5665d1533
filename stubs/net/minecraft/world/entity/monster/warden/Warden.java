// Stand-in for Minecraft's Warden: a living entity with its animation states, spawned client-side as a visual, enough for alvemex.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Warden extends LivingEntity {
    public final AnimationState f_219346_ = new AnimationState();
    public final AnimationState f_219314_ = new AnimationState();

    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }
}
