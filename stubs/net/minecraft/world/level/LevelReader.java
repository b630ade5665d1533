// Stand-in for Minecraft's LevelReader: a readable world, enough for alvemex.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
