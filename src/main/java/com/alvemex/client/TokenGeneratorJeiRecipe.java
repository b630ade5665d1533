package com.alvemex.client;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

/** One Token Generator conversion shown in JEI. */
public record TokenGeneratorJeiRecipe(ItemStack itemFuel, FluidStack fluidFuel,
		ItemStack output, String description) {}
