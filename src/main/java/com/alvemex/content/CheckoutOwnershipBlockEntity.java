/*
 * Block entity holding an optional owner UUID, written to and read from the tag under
 * "AlveMexCheckoutOwner"; setOwnerId calls m_6596_ after every change.
 */
package com.alvemex.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Guarda o dono do Checkout. */
public class CheckoutOwnershipBlockEntity extends BlockEntity {
    private UUID ownerId;

    public CheckoutOwnershipBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.CHECKOUT_BE.get(), pos, state);
    }

    public UUID getOwnerId() { return ownerId; }

    public void setOwnerId(UUID uuid) {
        this.ownerId = uuid;
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key loads as null, matching the save side, which writes nothing for a null
        // owner.
        ownerId = tag.m_128403_("AlveMexCheckoutOwner") ? tag.m_128342_("AlveMexCheckoutOwner") : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (ownerId != null) tag.m_128362_("AlveMexCheckoutOwner", ownerId);
    }
}
