// Stand-in for Minecraft's LiquidBlock: the block of a fluid's source (no flow simulation), enough for alvemex.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block implements BucketPickup {
    private final Supplier<? extends FlowingFluid> supplier;

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, Properties properties) { super(properties); this.supplier = fluid; }

    @Override public FluidState m_5888_(BlockState state) { return supplier.get().m_76145_(); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    /**
     * Always clears the block and returns a filled bucket; Minecraft's LiquidBlock does so only
     * for a source block and otherwise gives an empty stack.
     */
    @Override public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        return new ItemStack(supplier.get().m_6859_());
    }
}
