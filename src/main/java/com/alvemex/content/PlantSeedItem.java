/*
 * An item bound to one plant block: using it gets the plant's m_49966_ state and a target position
 * derived from the use context, and returns PASS unless both level checks on that position
 * succeed. Only when the level's f_46443_ flag is false does it place the state and possibly
 * shrink the held stack by one.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PlantSeedItem extends Item {
    /**
     * The block whose state gets placed, fixed at construction.
     */
    private final Block plant;

    public PlantSeedItem(Block plant, Properties props) {
        super(props);
        this.plant = plant;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        BlockState state = plant.m_49966_();

        // Both the block already at pos and the plant's state at pos must pass their checks; if
        // either fails, PASS is returned and nothing is changed.
        if (level.m_8055_(pos).m_247087_() && state.m_60710_(level, pos)) {
            if (!level.f_46443_) {
                level.m_7731_(pos, state, 3);

                // The seed is only used up when no player or a player without instant building places it
                if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) {
                    ctx.m_43722_().m_41774_(1);
                }
            }

            // Even when f_46443_ is true and nothing was placed here, a non-PASS result is
            // returned for the same flag value.
            return InteractionResult.m_19078_(level.f_46443_);
        } else {
            return InteractionResult.PASS;
        }
    }
}
