// Stand-in for Minecraft's Allay: a living entity the mod spawns client-side as a visual, enough for alvemex.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Allay extends LivingEntity {
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }
}
