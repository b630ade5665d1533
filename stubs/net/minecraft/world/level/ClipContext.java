// Stand-in for Minecraft's ClipContext: a ray from eye to reach with what it may hit, enough for alvemex.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    /**
     * The entity is ignored, so no collision context is built from it as the real constructor
     * does.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; }

    public Vec3 m_45702_() { return to; }
    public Vec3 m_45693_() { return from; }
    Block block() { return block; }
    Fluid fluid() { return fluid; }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean m_45734_(FluidState state) {
            return switch (this) { case NONE -> false; case SOURCE_ONLY -> state.m_76170_(); case ANY -> !state.m_76178_(); case WATER -> state.m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_ || state.m_76152_() == net.minecraft.world.level.material.Fluids.f_76192_; };
        }
    }
}
