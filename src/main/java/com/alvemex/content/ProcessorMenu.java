/*
 * Container for the processor's main screen, exposing machine slots, the player inventory and 17
 * synced integers. On the server the integers are read live from ProcessorBlockEntity. On the
 * client they come from a local cache filled through the data setter, and the accessors below read
 * through the same object on both sides. The slot order fixes the index ranges used by shift-click
 * transfer: 0–11 inputs, 12 mesh, 13–24 outputs, 25–60 player, 61–62 upgrades.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Slots: 12 inputs, the mesh, 12 outputs, the player inventory, then two hidden upgrade slots. */
public final class ProcessorMenu extends AbstractContainerMenu {
    final ProcessorBlockEntity machine;
    final ContainerData data;
    int playerSlotStart;

    /**
     * Client-side constructor that reads the machine position from the opening buffer and looks up
     * that block entity in the player's own level.
     */
    public ProcessorMenu(int id, Inventory inv, FriendlyByteBuf b) {
        this(id, inv, (ProcessorBlockEntity) inv.f_35978_.m_9236_().m_7702_(b.m_130135_()));
    }

    public ProcessorMenu(int id, Inventory inv, ProcessorBlockEntity blockEntity) {
        super(ModContent.PROCESSOR_MENU.get(), id);
        machine = blockEntity;
        boolean client = inv.f_35978_.m_9236_().f_46443_;
        int[] cache = new int[17];

        // On the client the values come from the synced cache; on the server they are read from the machine.
        data = new ContainerData() {
            // Index layout: 0–7 are progress, goal, energy, capacity, caustic amount, caustic
            // capacity, running and auto-eject, the last two as 0 or 1. Indices 8–13 are face
            // modes by Direction ordinal (index 10 is ordinal 2), and 14–16 are upgrade counts.
            @Override public int m_6413_(int i) {
                return client ? cache[i] : switch (i) {
                    case 0 -> blockEntity.progress();
                    case 1 -> blockEntity.progressGoal();
                    case 2 -> blockEntity.energyStored();
                    case 3 -> blockEntity.energyCapacity();
                    case 4 -> blockEntity.causticAmount();
                    case 5 -> blockEntity.causticCapacity();
                    case 6 -> blockEntity.running() ? 1 : 0;
                    case 7 -> blockEntity.autoEject() ? 1 : 0;
                    case 14 -> blockEntity.upgrades.potentialCount();
                    case 15 -> blockEntity.upgrades.generationCount();
                    case 16 -> blockEntity.upgrades.consumptionCount();
                    default -> blockEntity.faceMode(Direction.values()[i - 8]);
                };
            }
            @Override public void m_8050_(int i, int v) { cache[i] = v; }
            @Override public int m_6499_() { return 17; }
        };
        m_38884_(data);

        // Four columns by three rows at a 17-pixel pitch, so input i=5 lands in column 1, row 1,
        // at 46,85.
        for (int i = 0; i < 12; i++) m_38897_(new Slot(blockEntity.inventory(), ProcessorBlockEntity.INPUT_START + i, 29 + (i % 4) * 17, 68 + (i / 4) * 17));
        m_38897_(new Slot(blockEntity.inventory(), ProcessorBlockEntity.MESH_SLOT, 97, 27) { @Override public boolean m_5857_(ItemStack stack) { return ProcessorBlockEntity.isMesh(stack); } });

        // Outputs refuse every insertion, so items can only be taken out of them.
        for (int i = 0; i < 12; i++) m_38897_(new Slot(blockEntity.inventory(), ProcessorBlockEntity.OUTPUT_START + i, 114 + (i % 4) * 17, 68 + (i / 4) * 17) {
            @Override public boolean m_5857_(ItemStack s) { return false; }
        });

        playerSlotStart = 25;
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) m_38897_(new Slot(inv, x + y * 9 + 9, 29 + x * 17, 135 + y * 17));
        for (int x = 0; x < 9; x++) m_38897_(new Slot(inv, x, 29 + x * 17, 189));

        // The upgrade slots sit far off screen at -2000, and the second one rejects all insertion.
        // Because they are added last, they take the final two indices that upgradeSlotIndex
        // reports.
        m_38897_(new Slot(blockEntity.upgradeSlots, 0, -2000, -2000) { @Override public boolean m_5857_(ItemStack s) { return MachineUpgrades.isUpgrade(s); } });
        m_38897_(new Slot(blockEntity.upgradeSlots, 1, -2000, -2000) { @Override public boolean m_5857_(ItemStack s) { return false; } });
    }

    public int upgradeSlotIndex() { return f_38839_.size() - 2; }

    public int potentialCount() { return data.m_6413_(14); }
    public int generationCount() { return data.m_6413_(15); }
    public int consumptionCount() { return data.m_6413_(16); }
    public BlockPos machinePos() { return machine.m_58899_(); }
    public int progress() { return data.m_6413_(0); }
    /**
     * Goal and caustic capacity are raised to at least 1, so these accessors never return zero,
     * even before the first sync.
     */
    public int progressGoal() { return Math.max(1, data.m_6413_(1)); }
    public int energy() { return data.m_6413_(2); }
    public int capacity() { return data.m_6413_(3); }
    public int caustic() { return data.m_6413_(4); }
    public int causticCapacity() { return Math.max(1, data.m_6413_(5)); }
    public boolean running() { return data.m_6413_(6) != 0; }
    public boolean autoEject() { return data.m_6413_(7) != 0; }
    public int faceMode(Direction d) { return data.m_6413_(8 + d.ordinal()); }

    @Override public boolean m_6366_(Player player, int i) {
        // Button 0 toggles the machine's running flag; every other id is rejected.
        if (i == 0) { machine.setRunning(!machine.running()); return true; }
        return false;
    }

    /**
     * Items in machine slots (index below 25) move into the player range 25–60, filling from the
     * end. Player items go to the mesh slot when they are a mesh, and otherwise to inputs 0–11. A
     * failed move returns an empty stack; a successful one returns the copy taken before the move.
     */
    @Override public ItemStack m_7648_(Player player, int idx) {
        Slot slot = f_38839_.get(idx); if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack s = slot.m_7993_(), c = s.m_41777_();
        if (idx < 25) { if (!m_38903_(s, 25, 61, true)) return ItemStack.f_41583_; }
        else if (ProcessorBlockEntity.isMesh(s)) { if (!m_38903_(s, 12, 13, false)) return ItemStack.f_41583_; }
        else if (!m_38903_(s, 0, 12, false)) return ItemStack.f_41583_;
        if (s.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return c;
    }

    @Override public boolean m_6875_(Player player) {
        return machine != null && !machine.m_58901_() && player.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64.0D;
    }
}
