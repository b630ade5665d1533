// Stand-in for Minecraft's Inventory: a player's 36 items, 4 armour pieces and offhand, with the selected hotbar slot, enough for alvemex.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public int m_36050_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }

    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before;
        do { before = stack.m_41613_(); stack.m_41764_(addResource(stack)); } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (!stack.m_41619_() && f_35978_ != null && f_35978_.m_150110_().f_35937_) stack.m_41764_(0);
        return stack.m_41619_();
    }
    private int addResource(ItemStack stack) {
        int slot = -1;
        int[] order = new int[38]; order[0] = f_35977_; order[1] = 40;
        for (int i = 0; i < 36; i++) order[i + 2] = i;
        for (int i : order) { ItemStack s = m_8020_(i); if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < Math.min(s.m_41741_(), m_6893_())) { slot = i; break; } }
        if (slot < 0) slot = m_36050_();
        if (slot < 0) return stack.m_41613_();
        ItemStack here = m_8020_(slot);
        if (here.m_41619_()) { here = stack.m_255036_(0); m_6836_(slot, here); }
        int move = Math.min(stack.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
        // Minecraft also sets the receiving stack's pop animation time here; this stub does not.
        here.m_41769_(move);
        return stack.m_41613_() - move;
    }

    private NonNullList<ItemStack> part(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot[0] < c.size()) return c; slot[0] -= c.size(); }
        return null;
    }
    @Override public int m_6643_() { return 41; }
    @Override public ItemStack m_8020_(int slot) { int[] i = {slot}; NonNullList<ItemStack> c = part(i); return c == null ? ItemStack.f_41583_ : c.get(i[0]); }
    @Override public ItemStack m_7407_(int slot, int amount) {
        int[] i = {slot}; NonNullList<ItemStack> c = part(i);
        return c == null || c.get(i[0]).m_41619_() || amount <= 0 ? ItemStack.f_41583_ : c.get(i[0]).m_41620_(amount);
    }
    @Override public void m_6836_(int slot, ItemStack stack) { int[] i = {slot}; NonNullList<ItemStack> c = part(i); if (c != null) c.set(i[0], stack); }
    /**
     * Empty here, while Minecraft's inventory counts each change.
     */
    @Override public void m_6596_() {}
}
