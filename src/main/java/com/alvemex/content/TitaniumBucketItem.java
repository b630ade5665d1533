/*
 * Empty bucket, stackable to 16, that can only pick up source fluids whose registry key lies in
 * the alvemex namespace. The use override traces for source fluids from the player and checks that
 * the player may act on and modify the hit block. It then hands off to fill, which drains the
 * block through BucketPickup and passes the filled stack to ItemUtils. Misses, blocks without
 * BucketPickup and fluids from other namespaces end without filling.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

public final class TitaniumBucketItem extends Item {
    public TitaniumBucketItem() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        BlockHitResult result = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // Any hit other than BLOCK returns the held stack through m_19098_, unlike the m_19100_
        // used for refused cases below.
        if (result.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(held);

        BlockPos pos = result.m_82425_();
        // Either the level's m_7966_ check or the player's m_36204_ check on the hit face refuses
        // the use.
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, result.m_82434_(), held)) {
            return InteractionResultHolder.m_19100_(held);
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof BucketPickup pickup) {
            // The namespace comes from the registry key of the fluid at the position; a fluid with
            // no key gives null and is refused.
            ResourceLocation fluid = ForgeRegistries.FLUIDS.getKey(level.m_6425_(pos).m_76152_());
            // Only fluids from this mod can be picked up.
            if (fluid != null && "alvemex".equals(fluid.m_135827_())) {
                return fill(held, level, player, pos, state, pickup);
            }
            return InteractionResultHolder.m_19100_(held);
        }
        return InteractionResultHolder.m_19098_(held);
    }

    private InteractionResultHolder<ItemStack> fill(ItemStack held, Level level, Player player,
                                                    BlockPos pos, BlockState block, BucketPickup pickup) {
        // The pickup returns the filled stack; an empty result means nothing was taken, so the
        // held bucket is returned unchanged.
        ItemStack filled = pickup.m_142598_(level, pos, block);
        if (filled.m_41619_()) return InteractionResultHolder.m_19100_(held);
        // The statistic is awarded only on the server.
        if (!level.f_46443_) player.m_36246_(Stats.f_12982_.m_12902_(this));
        // ItemUtils.m_41813_ combines the held stack, the player and the filled stack into the
        // result; the client flag is passed as m_19092_'s second argument.
        return InteractionResultHolder.m_19092_(ItemUtils.m_41813_(held, player, filled), level.f_46443_);
    }
}
