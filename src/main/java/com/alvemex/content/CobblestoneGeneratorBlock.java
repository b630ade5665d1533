/*
 * Block with a FACING property, NORTH by default and set from the placement context, whose block
 * entity is CobblestoneGeneratorBlockEntity. It stores a per-block multiplier that the entity
 * reads as the size of each produced batch. It installs a ticker only when level.f_46443_ is
 * false, and that ticker calls serverTick.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

import org.jetbrains.annotations.Nullable;

public final class CobblestoneGeneratorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Sets the number of items per batch: multiplier 4 makes each 40-tick cycle produce a stack of
     * 4. The entity falls back to 1 when its block is not this class.
     */
    private final int multiplier;

    public CobblestoneGeneratorBlock(BlockBehaviour.Properties properties, int multiplier) {
        super(properties);
        this.multiplier = multiplier;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public int multiplier() { return multiplier; }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
    @Override public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new CobblestoneGeneratorBlockEntity(pos, state); }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The lambda checks the entity class itself instead of using the type argument, so an
        // entity of another class at this position is simply not ticked.
        return level.f_46443_ ? null : (blockLevel, pos, blockState, blockEntity) -> {
            if (blockEntity instanceof CobblestoneGeneratorBlockEntity generator) generator.serverTick();
        };
    }
}
