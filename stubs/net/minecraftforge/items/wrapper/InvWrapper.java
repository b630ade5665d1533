// Stand-in for Forge's InvWrapper: an IItemHandler over a vanilla Container, enough for alvemex.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Only IItemHandler is implemented, not IItemHandlerModifiable as in Forge's InvWrapper, so this
 * stub has no setStackInSlot.
 */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }


    @Override public int getSlots() { return inv.m_6643_(); }
    @Override public ItemStack getStackInSlot(int slot) { return inv.m_8020_(slot); }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !inv.m_7013_(slot, stack)) return stack;
        ItemStack current = inv.m_8020_(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!current.m_41619_()) {
            if (!ItemStack.m_150942_(current, stack)) return stack;
            limit -= current.m_41613_();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (current.m_41619_()) inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, moved));
            else current.m_41769_(moved);
            inv.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = inv.m_8020_(slot);
        if (amount <= 0 || current.m_41619_()) return ItemStack.f_41583_;
        int moved = Math.min(amount, current.m_41613_());
        if (simulate) return ItemHandlerHelper.copyStackWithSize(current, moved);
        ItemStack out = inv.m_7407_(slot, moved);
        inv.m_6596_();
        return out;
    }

    @Override public int getSlotLimit(int slot) { return inv.m_6893_(); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return inv.m_7013_(slot, stack); }
}
