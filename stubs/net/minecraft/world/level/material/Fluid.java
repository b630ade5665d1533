// Stand-in for Minecraft's Fluid: a fluid kind with its default state and bucket, enough for alvemex.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    private FluidState defaultState;
    private FluidType fluidType;

    public FluidState m_76145_() { if (defaultState == null) defaultState = new FluidState(this); return defaultState; }
    /**
     * Every fluid gets the same fixed item here unless it overrides this, while Minecraft's Fluid
     * leaves this method abstract.
     */
    public Item m_6859_() { return Items.f_41852_; }
    public FluidType getFluidType() {
        if (fluidType == null) { ResourceLocation id = BuiltInRegistries.f_257020_.m_7981_(this); fluidType = new FluidType(FluidType.Properties.create().descriptionId("block." + id.m_135827_() + "." + id.m_135815_())); }
        return fluidType;
    }
    public boolean m_6212_(Fluid other) { return other == this; }
    /**
     * No fluid counts as a source here unless it overrides this, while Minecraft's Fluid leaves
     * this abstract.
     */
    public boolean m_7444_(FluidState state) { return false; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257020_.m_7981_(this)); }
}
