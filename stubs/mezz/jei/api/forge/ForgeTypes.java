// Stand-in for JEI's ForgeTypes: the Forge fluid ingredient type, enough for alvemex.
package mezz.jei.api.forge;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraftforge.fluids.FluidStack;

public final class ForgeTypes {
    private ForgeTypes() {}

    public static final IIngredientType<FluidStack> FLUID_STACK = new IIngredientType<>() {};
}
