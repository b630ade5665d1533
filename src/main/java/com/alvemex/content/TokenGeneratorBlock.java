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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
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

/**
 * Single block with a horizontal FACING. Its block entity ticks on the server and opens as a
 * screen, and upgrade refunds drop when the block is removed.
 */
public final class TokenGeneratorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public TokenGeneratorBlock(BlockBehaviour.Properties p) {
        super(p);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext c) {
        return m_49966_().m_61124_(FACING, c.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) {
        return s.m_61124_(FACING, r.m_55954_(s.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) {
        return s.m_60717_(m.m_54846_(s.m_61143_(FACING)));
    }

    @Override
    public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player pl, InteractionHand h, BlockHitResult hit) {
        // While m_6144_ is true this returns PASS, so no screen opens and other handling can go
        // on.
        if (pl.m_6144_()) {
            return InteractionResult.PASS;
        }
        // The screen opens on the server side only, and only for a TokenGeneratorBlockEntity. The
        // position is written to the buffer so the client-side menu can find the same machine.
        if (!l.f_46443_ && pl instanceof ServerPlayer sp && l.m_7702_(p) instanceof TokenGeneratorBlockEntity be) {
            NetworkHooks.openScreen(sp, be, buf -> buf.m_130064_(p));
        }
        return InteractionResult.m_19078_(l.f_46443_);
    }

    @Override
    public void m_6810_(BlockState old, Level level, BlockPos p, BlockState next, boolean moved) {
        // Refunds drop only when the block itself changes, not on a state-only update. This is
        // done before the parent call, so the block entity is still there to read.
        if (!old.m_60713_(next.m_60734_()) && level.m_7702_(p) instanceof TokenGeneratorBlockEntity be) {
            be.dropUpgradeRefunds(level);
        }
        super.m_6810_(old, level, p, next, moved);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos p, BlockState s) {
        return new TokenGeneratorBlockEntity(p, s);
    }

    @Override
    public RenderShape m_7514_(BlockState s) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) {
        // No ticker on the client side. On the server, other block entity types are ignored.
        return l.f_46443_ ? null : (level, p, state, e) -> {
            if (e instanceof TokenGeneratorBlockEntity be) {
                be.serverTick();
            }
        };
    }
}
