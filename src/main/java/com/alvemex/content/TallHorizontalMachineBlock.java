/*
 * Two-block-tall machine block with a horizontal FACING and a HALF property. Placement yields the
 * LOWER state, and m_6402_ then writes the matching UPPER state above it. m_7417_, m_5707_ and
 * m_6810_ keep the pair together by turning an orphaned or partner half into air. Interaction,
 * block entity creation and ticking only act when this instance is the registered CHECKOUT block.
 * Whether the upper half gets a block entity, and whether any ticker exists, depends on the ae2
 * mod being loaded.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.ModList;

import org.slf4j.LoggerFactory;

public final class TallHorizontalMachineBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    public TallHorizontalMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // m_7926_ registers both properties; setting FACING or HALF on a state that lacks them
        // would throw.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, HALF);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Any other block built from this class passes, so no menu is opened for it.
        if (this != ModContent.CHECKOUT.get()) return InteractionResult.PASS;
        // Off-hand calls pass, so the opener runs once per click rather than once per hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            CheckoutMenuOpener.open(serverPlayer, pos);
        }
        // The outcome depends only on the client flag, so it is the same whether or not a menu was
        // opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Non-CHECKOUT instances have no block entity at all.
        if (this != ModContent.CHECKOUT.get()) return null;
        // Without AE2 only the lower half carries a block entity.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER && !ModList.get().isLoaded("ae2")) {
            return null;
        }
        // With ae2 loaded both halves get a CHECKOUT_BE, so the ticker below runs for each half.
        return ModContent.CHECKOUT_BE.get().m_155264_(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker on the client side or for non-CHECKOUT instances.
        if (this != ModContent.CHECKOUT.get() || level.f_46443_) return null;

        if (!ModList.get().isLoaded("ae2")) {
            return null;
        }
        return (tickerLevel, pos, tickerState, blockEntity) -> {
            // Entities implementing CheckoutAE2Host are ticked and return; any other entity falls
            // through to the error log.
            if (blockEntity instanceof CheckoutAE2Host host) {
                host.serverTick();
                return;
            }
            // Logging only from the lower half and only when m_46467_() is a multiple of 600 (1200
            // logs, 1201 does not) keeps a mismatched entity from logging every tick or twice per
            // machine.
            if (tickerState.m_61143_(HALF) == DoubleBlockHalf.LOWER && tickerLevel.m_46467_() % 600L == 0L) {
                LoggerFactory.getLogger("AlveMex Checkout AE2")
                        .error("Checkout {}: entidade incompatível com AE2: {}. Revise a criação do BlockEntityType.",
                                pos, blockEntity.getClass().getName());
            }
        };
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos lower = context.m_8083_();
        Level level = context.m_43725_();
        // Rejects a lower position with no room for the upper half: if m_151558_() returns 320, a
        // Y of 319 is rejected and 318 is allowed.
        if (lower.m_123342_() >= level.m_151558_() - 1) return null;
        // The block above must also accept replacement in this context, otherwise null cancels
        // placement.
        if (!level.m_8055_(lower.m_7494_()).m_60629_(context)) return null;
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        LivingEntity placer, ItemStack stack) {
        // Writes the upper half with flag 3, copying FACING from the placed lower state.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        // Ownership is recorded only for CHECKOUT, a Player placer, and a block entity at the
        // lower position that implements CheckoutOwnershipBlockEntity.
        if (this == ModContent.CHECKOUT.get() && placer instanceof Player player
                && level.m_7702_(pos) instanceof CheckoutOwnershipBlockEntity ownership) {
            ownership.setOwnerId(player.m_20148_());
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // A change at the partner position keeps this half only while the partner is still this
        // block with the opposite HALF; otherwise this half becomes air, so losing one half
        // removes the other.
        if (direction.m_122434_() == Direction.Axis.Y) {
            if (half == DoubleBlockHalf.LOWER && direction == Direction.UP) {
                return neighbor.m_60713_(this) && neighbor.m_61143_(HALF) == DoubleBlockHalf.UPPER
                        ? state : Blocks.f_50016_.m_49966_();
            }
            if (half == DoubleBlockHalf.UPPER && direction == Direction.DOWN) {
                return neighbor.m_60713_(this) && neighbor.m_61143_(HALF) == DoubleBlockHalf.LOWER
                        ? state : Blocks.f_50016_.m_49966_();
            }
        }
        // Horizontal changes, and up from the upper or down from the lower half, get default
        // handling.
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING is transformed here and in m_6943_; HALF stays as it is.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Every state returns the same Shapes.m_83144_, so both halves share one shape.
        return Shapes.m_83144_();
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Either half yields this block's item.
        return new ItemStack(this);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // When the upper half is hit on the server and a matching lower half sits below, the lower
        // half is cleared directly with flag 35. An item drops at the lower position only when
        // m_7500_() is false and m_36298_(state) is true.
        if (!level.f_46443_ && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = pos.m_7495_();
            BlockState lowerState = level.m_8055_(lower);
            if (lowerState.m_60713_(this) && lowerState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                if (!player.m_7500_() && player.m_36298_(state)) {
                    Block.m_49840_(level, lower, new ItemStack(this));
                }
                level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        // The parent still runs for the upper half itself.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                        BlockState newState, boolean moving) {
        // Skipped when the new state is still this block, such as a FACING or HALF change, so only
        // a real replacement clears the partner.
        if (!state.m_60713_(newState.m_60734_())) {
            DoubleBlockHalf half = state.m_61143_(HALF);
            BlockPos otherPos = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState other = level.m_8055_(otherPos);
            // The opposite-HALF check avoids clearing an unrelated copy of this block stacked next
            // to it.
            if (other.m_60713_(this) && other.m_61143_(HALF) != half) {
                level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 35);
                // Level event 2001 with the partner's state id from Block.m_49956_ is raised at
                // the partner position when it is cleared.
                level.m_46796_(2001, otherPos, Block.m_49956_(other));
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
