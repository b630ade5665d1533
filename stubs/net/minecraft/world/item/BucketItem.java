// Stand-in for Minecraft's BucketItem (Forge's supplier form): picks fluid sources up when empty, places its fluid's liquid block when full, enough for alvemex.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluidSupplier;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties) { super(properties); this.fluidSupplier = fluid; }

    public Fluid getFluid() { return fluidSupplier.get(); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        Fluid content = getFluid();
        boolean empty = content == Fluids.f_76191_;
        BlockHitResult hit = m_41435_(level, player, empty ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(held);
        BlockPos pos = hit.m_82425_();
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), held)) return InteractionResultHolder.m_19100_(held);
        BlockState state = level.m_8055_(pos);
        if (empty) {
            ItemStack filled = state.m_60734_() instanceof BucketPickup pickup ? pickup.m_142598_(level, pos, state) : ItemStack.f_41583_;
            // Unlike the game, no pickup sound, statistic or game event comes with a successful
            // pickup.
            return filled.m_41619_() ? InteractionResultHolder.m_19100_(held) : InteractionResultHolder.m_19092_(ItemUtils.m_41813_(held, player, filled), level.f_46443_);
        }
        // Only air is filled, silently; the game also fills fluid-holding blocks, evaporates water
        // in ultrawarm dimensions and places the fluid's own legacy block instead of searching the
        // registry.
        BlockPos target = state.m_60795_() ? pos : pos.m_121945_(hit.m_82434_());
        Block liquid = null;
        for (Block b : BuiltInRegistries.f_256975_) if (b instanceof LiquidBlock && b.m_49966_().m_60819_().m_76152_() == content) { liquid = b; break; }
        if (liquid == null || !level.m_8055_(target).m_60795_()) return InteractionResultHolder.m_19100_(held);
        level.m_7731_(target, liquid.m_49966_(), 11);
        return InteractionResultHolder.m_19092_(m_40699_(held, player), level.f_46443_);
    }

    public static ItemStack m_40699_(ItemStack stack, Player player) { return player.m_150110_().f_35937_ ? stack : new ItemStack(Items.f_42446_); }
}
