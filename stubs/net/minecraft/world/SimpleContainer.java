// Stand-in for Minecraft's SimpleContainer: a list of item stacks, enough for alvemex.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(amount);
        m_6596_();
        return out;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    /**
     * Empty here, whereas Minecraft's SimpleContainer calls its added listeners on every change.
     */
    @Override public void m_6596_() {}

    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack s : items) if (!s.m_41619_()) list.add(s.m_41739_(new CompoundTag()));
        return list;
    }
    public void m_7797_(ListTag list) {
        Collections.fill(items, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack rest = ItemStack.m_41712_((CompoundTag) list.get(i));
            for (int j = 0; j < items.size() && !rest.m_41619_(); j++) {
                ItemStack s = items.get(j);
                if (s.m_41619_()) { items.set(j, rest); rest = ItemStack.f_41583_; }
                else if (ItemStack.m_150942_(s, rest)) {
                    int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), s.m_41741_()) - s.m_41613_());
                    if (move > 0) { s.m_41769_(move); rest.m_41774_(move); }
                }
            }
        }
        m_6596_();
    }
}
