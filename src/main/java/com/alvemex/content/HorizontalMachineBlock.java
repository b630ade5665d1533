/*
 * A block whose state holds a horizontal facing: it defaults to north, and when placed it faces
 * opposite the placer's horizontal direction, so its front points back toward them.
 */
package com.alvemex.content;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class HorizontalMachineBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public HorizontalMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state must set FACING, since m_7926_ adds it to the state definition.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
    @Override public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()); }
}
