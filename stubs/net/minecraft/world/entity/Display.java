// Stand-in for Minecraft's Display: the base of display entities, enough for alvemex.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }
}
