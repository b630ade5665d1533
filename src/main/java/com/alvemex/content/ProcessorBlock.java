/*
 * Defines a facing block backed by a ProcessorBlockEntity: placing turns its front toward the
 * placer, right-clicking opens the entity's screen on the server, and a ticker calls serverTick on
 * the server side only.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class ProcessorBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ProcessorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north until placement picks a direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here before any state can carry it.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Uses the opposite of the placer's horizontal look, so a player facing north gets a block
        // whose front points south, toward them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Sneaking passes the click on, so a held item can be used or placed against the block.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof ProcessorBlockEntity be) {
            // The position goes into the buffer so the client-side menu can find the block entity.
            NetworkHooks.openScreen(sp, be, buf -> buf.m_130064_(pos));
        }
        // Reports success on the client and consume on the server, whether or not a screen opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ProcessorBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders invisible by default, so MODEL is needed for the block to be
        // drawn.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                  BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker; processing runs only on the server.
        return level.f_46443_ ? null
                : (lvl, pos, st, blockEntity) -> {
                    if (blockEntity instanceof ProcessorBlockEntity processor) {
                        processor.serverTick();
                    }
                };
    }
}
