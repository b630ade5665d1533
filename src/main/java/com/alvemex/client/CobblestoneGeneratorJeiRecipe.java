/*
 * Carries one generator row for the JEI page; noBlock hides blockBelow.
 */
package com.alvemex.client;

import net.minecraft.world.item.ItemStack;

public record CobblestoneGeneratorJeiRecipe(ItemStack generator, ItemStack blockBelow, ItemStack output, int amount, boolean noBlock) {}
