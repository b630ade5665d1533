// Stand-in for Minecraft's Fluids: the vanilla fluids, registered by id, enough for alvemex.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid f_76191_ = register("empty", new Fluid() {});
    public static final FlowingFluid f_76192_ = register("flowing_water", new Vanilla(false, true));
    public static final FlowingFluid f_76193_ = register("water", new Vanilla(true, true));
    public static final FlowingFluid f_76194_ = register("flowing_lava", new Vanilla(false, false));
    public static final FlowingFluid f_76195_ = register("lava", new Vanilla(true, false));

    private Fluids() {}

    private static <T extends Fluid> T register(String id, T fluid) { return Registry.m_122965_(BuiltInRegistries.f_257020_, new ResourceLocation(id), fluid); }

    private static final class Vanilla extends FlowingFluid {
        private final boolean source, water;
        Vanilla(boolean source, boolean water) { this.source = source; this.water = water; }
        @Override public Fluid m_5615_() { return water ? f_76192_ : f_76194_; }
        @Override public Fluid m_5613_() { return water ? f_76193_ : f_76195_; }
        @Override public boolean m_7444_(FluidState state) { return source; }
        @Override public Item m_6859_() { return water ? Items.f_42447_ : Items.f_42448_; }
        @Override public FluidType getFluidType() { return m_5613_() == this ? super.getFluidType() : m_5613_().getFluidType(); }
        @Override public boolean m_6212_(Fluid other) { return other == m_5615_() || other == m_5613_(); }
    }
}
