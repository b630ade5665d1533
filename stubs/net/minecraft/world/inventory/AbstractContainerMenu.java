// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data, the carried stack and clicks, enough for alvemex.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }

    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) { dataSources.add(data); dataIndexes.add(i); lastData.add(0); }
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public boolean m_6366_(Player player, int id) { return false; }
    /**
     * Does nothing here; Minecraft's removed gives the carried stack back to the player or drops
     * it.
     */
    public void m_6877_(Player player) {}

    public void m_150416_(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; m_150429_(); }

    public void m_150429_() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < f_38839_.size(); i++) { ItemStack s = f_38839_.get(i).m_7993_().m_41777_(); lastSlots.set(i, s); items.add(s.m_41777_()); }
        int[] data = new int[dataSources.size()];
        for (int i = 0; i < data.length; i++) { data[i] = dataSources.get(i).m_6413_(dataIndexes.get(i)); lastData.set(i, data[i]); }
        lastCarried = carried.m_41777_();
        if (synchronizer != null) synchronizer.m_142589_(this, items, carried.m_41777_(), data);
    }

    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!same(now, lastSlots.get(i))) {
                lastSlots.set(i, now.m_41777_());
                if (synchronizer != null) synchronizer.m_142074_(this, i, now.m_41777_());
            }
        }
        for (int i = 0; i < dataSources.size(); i++) {
            int v = dataSources.get(i).m_6413_(dataIndexes.get(i));
            if (v != lastData.get(i)) { lastData.set(i, v); if (synchronizer != null) synchronizer.m_142145_(this, i, v); }
        }
        if (!same(carried, lastCarried)) { lastCarried = carried.m_41777_(); if (synchronizer != null) synchronizer.m_142529_(this, carried.m_41777_()); }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() == b.m_41619_();
        return a.m_41613_() == b.m_41613_() && ItemStack.m_150942_(a, b);
    }

    public void m_7511_(int id, int value) { dataSources.get(id).m_8050_(dataIndexes.get(id), value); }
    /**
     * State ids are ignored here and in the next method; Minecraft stores each as the menu's
     * current state id.
     */
    public void m_182406_(int slot, int stateId, ItemStack stack) { f_38839_.get(slot).m_5852_(stack); }
    public void m_182410_(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < f_38839_.size(); i++) f_38839_.get(i).m_5852_(items.get(i));
        this.carried = carried;
    }

    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= f_38839_.size() || !f_38839_.get(slotId).m_8010_(player)) return;
            for (ItemStack moved = m_7648_(player, slotId); !moved.m_41619_() && ItemStack.m_150942_(f_38839_.get(slotId).m_7993_(), moved); ) moved = m_7648_(player, slotId);
            return;
        }
        // Only pickup clicks on a listed slot act; other click types and clicks outside do
        // nothing, whereas Minecraft handles swaps, throws, clones, drag spreading and dropping
        // the carried stack.
        if (type != ClickType.PICKUP || slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                slot.m_5852_(carried.m_41620_(n));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                carried = slot.m_6201_(n);
                slot.m_142406_(player, carried);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                    if (n > 0) { inSlot.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack old = inSlot;
                    slot.m_5852_(carried);
                    carried = old;
                }
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int max = slot.m_5866_(target);
                    int n = Math.min(stack.m_41613_(), max - target.m_41613_());
                    if (n > 0) { target.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_6641_())));
                return true;
            }
        }
        return moved;
    }
}
