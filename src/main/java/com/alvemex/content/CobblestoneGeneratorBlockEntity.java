/*
 * Turns server ticks into output stacks. Every 40 ticks of demand it adds a batch to a one-slot
 * buffer; what lies below picks the batch and the block's multiplier sizes it. It then pushes that
 * buffer into the item handler of the block entity above. Demand means either that the entity
 * above would accept some of the next batch, or that something tried to extract through
 * OutputHandler within the last 45 ticks. Other blocks see the buffer through an extract-only
 * handler on every side.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CobblestoneGeneratorBlockEntity extends BlockEntity {
    private ItemStack buffer = ItemStack.f_41583_;
    private int progress;
    /**
     * Game time until which production counts as requested. It is set only by extraction and is
     * not saved, so it resets on load.
     */
    private long demandUntil;
    private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(OutputHandler::new);

    public CobblestoneGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.COBBLESTONE_GENERATOR_BE.get(), pos, state);
    }

    private int multiplier() {
        return m_58900_().m_60734_() instanceof CobblestoneGeneratorBlock block ? block.multiplier() : 1;
    }

    /**
     * The first match wins: fluid tag f_13132_ below, then f_13131_, then block f_50069_, then
     * f_50228_, else the default block. The default is also used while no level is set.
     */
    private ItemStack currentOutput() {
        if (f_58857_ == null) return new ItemStack(Blocks.f_50652_, multiplier());
        BlockState below = f_58857_.m_8055_(f_58858_.m_7495_());
        if (below.m_60819_().m_205070_(FluidTags.f_13132_)) return new ItemStack(Blocks.f_50069_, multiplier());
        if (below.m_60819_().m_205070_(FluidTags.f_13131_)) return new ItemStack(Blocks.f_50080_, multiplier());
        if (below.m_60713_(Blocks.f_50069_)) return new ItemStack(Blocks.f_50228_, multiplier());
        if (below.m_60713_(Blocks.f_50228_)) return new ItemStack(Blocks.f_50334_, multiplier());
        return new ItemStack(Blocks.f_50652_, multiplier());
    }

    private boolean topCanAccept(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) return false;
        BlockEntity above = f_58857_.m_7702_(f_58858_.m_7494_());
        if (above == null) return false;
        return above.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN)
            .map(handler -> canInsertAny(handler, stack)).orElse(false);
    }

    /**
     * Simulates inserting a copy slot by slot and returns true if any item would be taken, not
     * only the whole stack: 4 offered and 1 accepted leaves 3, and 3 < 4.
     */
    private static boolean canInsertAny(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        for (int slot = 0; slot < handler.getSlots() && !remaining.m_41619_(); slot++) {
            remaining = handler.insertItem(slot, remaining, true);
        }
        return remaining.m_41613_() < stack.m_41613_();
    }

    /**
     * Inserts for real. The buffer is replaced by the remainder, and m_6596_ is called, only when
     * the count changed.
     */
    private void pushUp() {
        if (f_58857_ == null || buffer.m_41619_()) return;
        BlockEntity above = f_58857_.m_7702_(f_58858_.m_7494_());
        if (above == null) return;
        above.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).ifPresent(handler -> {
            ItemStack remaining = buffer.m_41777_();
            for (int slot = 0; slot < handler.getSlots() && !remaining.m_41619_(); slot++) {
                remaining = handler.insertItem(slot, remaining, false);
            }
            if (remaining.m_41613_() != buffer.m_41613_()) {
                buffer = remaining;
                m_6596_();
            }
        });
    }

    public void serverTick() {
        if (f_58857_ == null) return;
        // Pushing first frees buffer room before the space check below.
        pushUp();
        ItemStack wanted = currentOutput();
        boolean requested = f_58857_.m_46467_() <= demandUntil || topCanAccept(wanted);
        // Progress restarts from zero whenever demand lapses.
        if (!requested) { progress = 0; return; }
        // A mismatched buffer, or one that would pass its m_41741_ limit, stalls without resetting
        // progress. With a limit of 64 and batches of 4, a buffer of 60 may grow to 64, but a
        // buffer of 61 waits.
        if (!buffer.m_41619_() && (!ItemStack.m_150942_(buffer, wanted)
                || buffer.m_41613_() + wanted.m_41613_() > buffer.m_41741_())) return;
        if (++progress < 40) return;
        progress = 0;
        if (buffer.m_41619_()) buffer = wanted.m_41777_();
        else buffer.m_41769_(wanted.m_41613_());
        m_6596_();
        pushUp();
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Buffer", buffer.m_41739_(new CompoundTag()));
        tag.m_128405_("Progress", progress);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        buffer = ItemStack.m_41712_(tag.m_128469_("Buffer"));
        progress = tag.m_128451_("Progress");
    }

    @Override public void invalidateCaps() { super.invalidateCaps(); itemCap.invalidate(); }
    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return cap == ForgeCapabilities.ITEM_HANDLER ? itemCap.cast() : super.getCapability(cap, side);
    }

    private final class OutputHandler implements IItemHandler {
        @Override public int getSlots() { return 1; }
        /**
         * Returns a copy so callers cannot change the buffer directly.
         */
        @Override public @NotNull ItemStack getStackInSlot(int slot) { return slot == 0 ? buffer.m_41777_() : ItemStack.f_41583_; }
        @Override public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) { return stack; }
        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot != 0 || amount <= 0) return ItemStack.f_41583_;
            // Any extraction attempt, even a simulated one or one on an empty buffer, extends
            // demand to 45 ticks ahead, so a puller polling an idle generator starts production.
            if (f_58857_ != null) demandUntil = Math.max(demandUntil, f_58857_.m_46467_() + 45L);
            if (buffer.m_41619_()) return ItemStack.f_41583_;
            int count = Math.min(amount, buffer.m_41613_());
            ItemStack out = buffer.m_41777_();
            out.m_41764_(count);
            if (!simulate) {
                buffer.m_41774_(count);
                if (buffer.m_41619_()) buffer = ItemStack.f_41583_;
                m_6596_();
            }
            return out;
        }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return false; }
    }
}
