// Stand-in for Forge's FluidStack: an amount (mB) of a fluid, with optional NBT, enough for alvemex.
package net.minecraftforge.fluids;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An amount of one fluid with an optional tag, where a null fluid, a non-positive amount or the
 * empty fluid counts as empty; this stub accepts a null fluid, which Forge's constructor rejects.
 */
public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack((Fluid) null, 0);

    private final Fluid fluid;
    private int amount;
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }
    public FluidStack(Fluid fluid, int amount, CompoundTag nbt) { this(fluid, amount); tag = nbt; }
    public FluidStack(FluidStack stack, int amount) { this(stack.getFluid(), amount, stack.tag); }

    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128441_("FluidName")) return EMPTY;
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(nbt.m_128461_("FluidName")));
        if (fluid == null) return EMPTY;
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128441_("Tag")) stack.tag = nbt.m_128469_("Tag");
        return stack;
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        ResourceLocation id = isEmpty() ? null : ForgeRegistries.FLUIDS.getKey(fluid);
        nbt.m_128359_("FluidName", id == null ? "minecraft:empty" : id.toString());
        nbt.m_128405_("Amount", amount);
        if (tag != null) nbt.m_128365_("Tag", tag);
        return nbt;
    }

    public Fluid getFluid() { return fluid == null || amount <= 0 ? Fluids.f_76191_ : fluid; }
    public boolean isEmpty() { return fluid == null || amount <= 0 || fluid == Fluids.f_76191_; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    /**
     * Changing EMPTY is silently ignored here, whereas Forge throws.
     */
    public void setAmount(int amount) { if (this != EMPTY) this.amount = amount; }
    public void grow(int amount) { setAmount(this.amount + amount); }
    public void shrink(int amount) { setAmount(this.amount - amount); }
    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount, tag); }
    public boolean isFluidEqual(FluidStack other) { return getFluid() == other.getFluid() && java.util.Objects.equals(tag, other.tag); }

    @Override public String toString() { return isEmpty() ? "FluidStack[empty]" : "FluidStack[" + ForgeRegistries.FLUIDS.getKey(fluid) + " x" + amount + "]"; }
}
