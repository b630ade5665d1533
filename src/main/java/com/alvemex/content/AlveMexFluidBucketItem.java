/*
 * Bucket item for a mod fluid that keeps the parent bucket behaviour and then adjusts its result.
 * If the returned stack is the vanilla item Items.f_42446_ and the player's ability flag f_35937_
 * is false, that stack is replaced by one TITANIUM_BUCKET item. The result type from the parent
 * call is kept unchanged.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public final class AlveMexFluidBucketItem extends BucketItem {
    public AlveMexFluidBucketItem(Supplier<? extends Fluid> fluid, Item.Properties props) {
        super(fluid, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = super.m_7203_(level, player, hand);
        ItemStack stack = result.m_19095_();
        // When the player's f_35937_ flag is set, the parent result is returned untouched.
        if (stack.m_150930_(Items.f_42446_) && !player.m_150110_().f_35937_) {
            return new InteractionResultHolder<>(result.m_19089_(), new ItemStack(ModContent.TITANIUM_BUCKET.get()));
        }
        return result;
    }
}
