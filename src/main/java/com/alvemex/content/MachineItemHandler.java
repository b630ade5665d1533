/*
 * Exposes a run of a Container's slots, first to first + count - 1, as a Forge IItemHandler.
 * Switches control insert and extract, and an optional filter applies to inserted stacks. Handler
 * slot s maps to container slot first + s, and out-of-range slots read as empty and refuse both
 * operations.
 */
package com.alvemex.content;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

final class MachineItemHandler {
    private static ItemStack copyCount(ItemStack st, int c) {
        ItemStack r = st.m_41777_();
        r.m_41764_(c);
        return r;
    }

    static IItemHandler view(
            Container c,
            int first,
            int count,
            boolean insert,
            boolean extract,
            Predicate<ItemStack> filter) {
        return new IItemHandler() {
            private boolean ok(int s) {
                return s >= 0 && s < count;
            }

            @Override
            public int getSlots() {
                return count;
            }

            public ItemStack getStackInSlot(int s) {
                return ok(s) ? c.m_8020_(first + s) : ItemStack.f_41583_;
            }

            @Override
            public ItemStack insertItem(int s, ItemStack st, boolean sim) {
                // A refused insert returns the given stack unchanged, meaning nothing was taken. A
                // null filter accepts everything.
                if (!insert
                        || !ok(s)
                        || st.m_41619_()
                        || filter != null && !filter.test(st)) return st;
                ItemStack cur = c.m_8020_(first + s);
                if (!cur.m_41619_() && !ItemStack.m_150942_(cur, st)) return st;
                // Room is capped by both the container's limit and the stack's own limit: with lim
                // 64, 60 present and 10 offered, amt is 4 and 6 are returned.
                int lim = Math.min(c.m_6893_(), st.m_41741_());
                int amt = Math.min(lim - cur.m_41613_(), st.m_41613_());
                if (amt <= 0) return st;
                // A simulated call reports the same remainder without touching the container.
                if (!sim) {
                    if (cur.m_41619_()) c.m_6836_(first + s, copyCount(st, amt));
                    else cur.m_41769_(amt);
                    c.m_6596_();
                }
                return copyCount(st, st.m_41613_() - amt);
            }

            @Override
            public ItemStack extractItem(int s, int n, boolean sim) {
                if (!extract || !ok(s) || n <= 0) return ItemStack.f_41583_;
                ItemStack cur = c.m_8020_(first + s);
                if (cur.m_41619_()) return ItemStack.f_41583_;
                // Takes at most what is present: asking for 10 from a slot of 3 returns 3 and
                // leaves the slot empty.
                int amt = Math.min(n, cur.m_41613_());
                ItemStack res = copyCount(cur, amt);
                if (!sim) {
                    cur.m_41774_(amt);
                    if (cur.m_41619_()) c.m_6836_(first + s, ItemStack.f_41583_);
                    c.m_6596_();
                }
                return res;
            }

            public int getSlotLimit(int s) {
                return c.m_6893_();
            }

            // Checks only the insert switch, the slot range and the filter, not whether the stack
            // would merge with what is already in the slot.
            public boolean isItemValid(int s, ItemStack st) {
                return insert && ok(s) && (filter == null || filter.test(st));
            }
        };
    }

    private MachineItemHandler() {}
}
