// Stand-in for Minecraft's FluidState: the fluid in a block, enough for alvemex.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid m_76152_() { return fluid; }
    public boolean m_76170_() { return fluid.m_7444_(this); }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    /**
     * Only two tags are known here, and any other gives false; Minecraft checks the fluid's loaded
     * tags.
     */
    public boolean m_205070_(TagKey<Fluid> tag) {
        if (FluidTags.f_13131_.equals(tag)) return fluid == Fluids.f_76193_ || fluid == Fluids.f_76192_;
        if (FluidTags.f_13132_.equals(tag)) return fluid == Fluids.f_76195_ || fluid == Fluids.f_76194_;
        return false;
    }
    @Override public String toString() { return "FluidState{" + fluid + (m_76170_() ? ", source" : "") + "}"; }
}
