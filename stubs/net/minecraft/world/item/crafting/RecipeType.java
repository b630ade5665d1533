// Stand-in for Minecraft's RecipeType: a named kind of recipe, enough for alvemex.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}
