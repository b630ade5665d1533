// Stand-in for Forge's ForgeCapabilities: the item, fluid and energy handler capabilities, enough for alvemex.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>(IEnergyStorage.class.getName());
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>(IFluidHandler.class.getName());
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>(IItemHandler.class.getName());

    private ForgeCapabilities() {}
}
