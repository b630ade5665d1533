/*
 * Builds the container menu for a compositor machine from a fourteen-value data block plus output,
 * player and upgrade slots over one CompositorBlockEntity. The packet constructor reads a block
 * position from the buffer, fetches the block entity at that spot in the player's level and passes
 * it to the main constructor. On the server, data reads go straight to the machine. On the client
 * they return values held in a local array, and every accessor below reads only through that data
 * block. Button id 0 toggles the machine, and the override taking a slot index moves items only
 * from the first 18 slots into slots 18 to 54.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class CompositorMenu extends AbstractContainerMenu {
    final CompositorBlockEntity machine;
    final ContainerData data;

    public CompositorMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        this(id, playerInventory, (CompositorBlockEntity) playerInventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    public CompositorMenu(int id, Inventory playerInventory, CompositorBlockEntity blockEntity) {
        super(ModContent.COMPOSITOR_MENU.get(), id);
        this.machine = blockEntity;
        // Captured once, so each menu instance keeps to one side for its whole life.
        final boolean client = playerInventory.f_35978_.m_9236_().f_46443_;
        // One int per data index: 0 progress, 1 goal, 2 energy, 3 capacity, 4 running flag, 5 to 9
        // five tank amounts, 10 auto mode, 11 to 13 the three upgrade counts. The count method
        // must keep returning 14 to match.
        final int[] values = new int[14];
        this.data = new ContainerData() {
            // The client reads the synced copies; the server reads the machine directly.
            @Override public int m_6413_(int i) { return client ? values[i] : switch (i) {
                case 0 -> blockEntity.progress();
                case 1 -> blockEntity.goal();
                case 2 -> blockEntity.energy();
                case 3 -> blockEntity.capacity();
                case 4 -> blockEntity.running() ? 1 : 0;
                // Index 5 maps to tank 0 and index 9 to tank 4.
                case 5, 6, 7, 8, 9 -> blockEntity.tankAmount(i - 5);
                case 10 -> blockEntity.autoMode();
                case 11 -> blockEntity.upgrades.potentialCount();
                case 12 -> blockEntity.upgrades.generationCount();
                // Covers index 13 and any other index the switch does not list.
                default -> blockEntity.upgrades.consumptionCount();
            }; }
            // Writes land only in the local array, which only the client branch reads.
            @Override public void m_8050_(int i, int v) { values[i] = v; }
            @Override public int m_6499_() { return 14; }
        };
        m_38884_(data);
        // Output slot i sits at column i % 9 and row i / 9 on a 17-pixel grid, so slot 10 goes to
        // x 109, y 49. The override answers false for every stack.
        for (int i = 0; i < CompositorBlockEntity.OUTPUTS; i++) m_38897_(new Slot(blockEntity.inventory(), i, 92 + i % 9 * 17, 32 + i / 9 * 17) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        // Inventory slots 9 to 35 fill three rows at y 84, 101 and 118, and hotbar slots 0 to 8
        // follow at y 138. Menu indices therefore run through the outputs, then these 27, then the
        // 9.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) m_38897_(new Slot(playerInventory, x + y * 9 + 9, 92 + x * 17, 84 + y * 17));
        for (int x = 0; x < 9; x++) m_38897_(new Slot(playerInventory, x, 92 + x * 17, 138));
        // Upgrade slots are placed off-screen.
        m_38897_(new Slot(blockEntity.upgradeSlots, 0, -2000, -2000) {
            // Only stacks that MachineUpgrades.isUpgrade approves pass here, while the second
            // upgrade slot answers false for all.
            @Override public boolean m_5857_(ItemStack stack) { return MachineUpgrades.isUpgrade(stack); }
        });
        m_38897_(new Slot(blockEntity.upgradeSlots, 1, -2000, -2000) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
    }

    /**
     * The two upgrade slots are added last, so size minus 2 is the first of them; with 18 outputs
     * that is 54.
     */
    public int upgradeSlotIndex() { return f_38839_.size() - 2; }
    public int potentialCount() { return data.m_6413_(11); }
    public int generationCount() { return data.m_6413_(12); }
    public int consumptionCount() { return data.m_6413_(13); }
    public BlockPos machinePos() { return machine.m_58899_(); }
    public int progress() { return data.m_6413_(0); }
    /**
     * Clamped to at least 1, so a synced 0 goal or capacity reads as 1 and a ratio against it
     * stays finite.
     */
    public int goal() { return Math.max(1, data.m_6413_(1)); }
    public int energy() { return data.m_6413_(2); }
    public int capacity() { return Math.max(1, data.m_6413_(3)); }
    public boolean running() { return data.m_6413_(4) != 0; }
    public int autoMode() { return data.m_6413_(10); }
    /**
     * Indices outside 0 to TANKS minus 1 give 0 instead of reading a neighbouring data value.
     */
    public int tank(int i) { return i >= 0 && i < CompositorBlockEntity.TANKS ? data.m_6413_(5 + i) : 0; }
    public int tankCapacity() { return CompositorBlockEntity.TANK_CAP; }

    @Override public boolean m_6366_(Player player, int id) {
        // Button 0 is the only one handled; any other id returns false.
        if (id == 0) { machine.toggle(); return true; }
        return false;
    }

    @Override public ItemStack m_7648_(Player player, int idx) {
        // Only the first 18 slots act as a source. The target range 18 to 54 spans the 36 player
        // slots only if OUTPUTS is 18, and the upgrade slots after them are left out.
        if (idx >= 18) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(idx);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        // The copy taken before merging is what gets returned, while the slot's own stack is
        // shrunk by the merge.
        ItemStack copy = stack.m_41777_();
        // If the merge reports failure, empty is returned and the slot is left as it is.
        if (!m_38903_(stack, 18, 54, true)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        return copy;
    }

    @Override public boolean m_6875_(Player player) {
        // The player's measure to the block's centre must also be at most 64.
        return machine != null && !machine.m_58901_() && player.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64;
    }
}
