/*
 * Container for the token generator, holding 12 input slots, 12 output slots, the player
 * inventory, two hidden upgrade slots and 16 synced integers. On the server, ContainerData reads
 * live values from the block entity. On the client, it returns the values pushed into a local
 * array. The getters therefore read the same on both sides. Button ids start and stop the machine.
 * Shift-click moves output to the player, and moves only stabilized quantonium into the inputs.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class TokenGeneratorMenu extends AbstractContainerMenu {
    private final TokenGeneratorBlockEntity machine;
    private final ContainerData data;
    private int machineSlots;

    /**
     * Client-side constructor, which reads the block position from the opening packet.
     */
    public TokenGeneratorMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) { this(id, playerInventory, resolve(playerInventory, buf.m_130135_())); }

    private static TokenGeneratorBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        // Throws when the position holds no generator, so the menu is never built without one.
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof TokenGeneratorBlockEntity be) return be;
        throw new IllegalStateException("Gerador ausente " + pos);
    }

    public TokenGeneratorMenu(int id, Inventory playerInventory, TokenGeneratorBlockEntity blockEntity) {
        super(ModContent.TOKEN_GENERATOR_MENU.get(), id);
        machine = blockEntity;
        boolean client = playerInventory.f_35978_.m_9236_().f_46443_;
        // Client copies of the synced values, filled through set.
        int[] sync = new int[16];
        // Indices 6..11 hold the face modes in Direction order
        data = new ContainerData() {
            // Layout: 0 fuel, 1 running as 0 or 1, 2 progress, 3 max fuel, 4 tier, 5 goal, 12 auto
            // mode, 13 to 15 upgrade counts. Only 6 to 11 reach the default case.
            @Override public int m_6413_(int i) { return client ? sync[i] : switch (i) {
                case 0 -> blockEntity.fuel(); case 1 -> blockEntity.running() ? 1 : 0; case 2 -> blockEntity.progress();
                case 3 -> blockEntity.maxFuel(); case 4 -> blockEntity.tier(); case 5 -> blockEntity.productionGoalForClient(); case 12 -> blockEntity.autoMode();
                case 13 -> blockEntity.upgrades.potentialCount(); case 14 -> blockEntity.upgrades.generationCount(); case 15 -> blockEntity.upgrades.consumptionCount();
                default -> blockEntity.faceMode(Direction.values()[i - 6]);
            }; }
            @Override public void m_8050_(int i, int v) { sync[i] = v; }
            @Override public int m_6499_() { return 16; }
        };
        // Registers the 16 values for syncing to the client.
        m_38884_(data);
        int ins = 12;
        int outs = 12;
        for (int i = 0; i < ins; i++) {
            // Four columns by three rows on a 17-pixel step. Example: i=5 gives x=51, y=68.
            int x = 34 + (i % 4) * 17, y = 51 + (i / 4) * 17;
            m_38897_(new Slot(blockEntity.inventory(), i, x, y) {
                @Override public boolean m_5857_(ItemStack s) { return s.m_150930_(ModContent.STABILIZED_QUANTONIUM.get()); }
            });
        }
        for (int i = 0; i < outs; i++) {
            int x = 175 + (i % 4) * 17, y = 51 + (i / 4) * 17;
            // Output slots map to block inventory indices 12 to 23. The player can take items out
            // but never insert them.
            m_38897_(new Slot(blockEntity.inventory(), 12 + i, x, y) {
                @Override public boolean m_5857_(ItemStack s) { return false; }
                @Override public int m_6641_() { return blockEntity.outputStackLimit(); }
            });
        }
        // Menu indices 0 to 23 are machine slots. quickMove uses this boundary to pick a
        // direction.
        machineSlots = 24;
        addPlayer(playerInventory);
    }

    private void addPlayer(Inventory playerInventory) {
        // Main inventory rows use player indices 9 to 35, followed by the hotbar at 0 to 8.
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 9; x++) m_38897_(new Slot(playerInventory, x + y * 9 + 9, 62 + x * 17, 125 + y * 17));
        for (int x = 0; x < 9; x++) m_38897_(new Slot(playerInventory, x, 62 + x * 17, 179));
        // Hidden off-screen upgrade slots
        m_38897_(new Slot(machine.upgradeSlots, 0, -2000, -2000) {
            // Only the first upgrade slot accepts items, and only upgrades. The second rejects all
            // inserts.
            @Override public boolean m_5857_(ItemStack stack) { return MachineUpgrades.isUpgrade(stack); }
        });
        m_38897_(new Slot(machine.upgradeSlots, 1, -2000, -2000) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
    }

    /**
     * The two upgrade slots are added last, so this is the first of them.
     */
    public int upgradeSlotIndex() { return f_38839_.size() - 2; }
    public int potentialCount() { return data.m_6413_(13); }
    public int generationCount() { return data.m_6413_(14); }
    public int consumptionCount() { return data.m_6413_(15); }
    public TokenGeneratorBlockEntity machineEntity() { return machine; }
    public BlockPos machinePos() { return machine.m_58899_(); }
    public int fuel() { return data.m_6413_(0); }
    public int maxFuel() { return data.m_6413_(3); }
    public boolean running() { return data.m_6413_(1) != 0; }
    public int progress() { return data.m_6413_(2); }
    /**
     * Clamped to at least 1, so progress divided by the goal never divides by zero.
     */
    public int progressGoal() { return Math.max(1, data.m_6413_(5)); }
    public int tier() { return data.m_6413_(4); }
    public int autoMode() { return data.m_6413_(12); }
    public int faceMode(Direction d) { return data.m_6413_(6 + d.ordinal()); }
    public int inputSlots() { return machine.inputSlots(); }
    public int outputSlots() { return machine.outputSlots(); }

    @Override
    public boolean m_6366_(Player p, int id) {
        // Id 0 starts only when fuel is at least MIN_START. Id 1 always stops. Any other id is
        // rejected.
        if (id == 0) { if (machine.fuel() < TokenGeneratorBlockEntity.MIN_START) return false; machine.setRunning(true); return true; }
        if (id == 1) { machine.setRunning(false); return true; }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player p, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot s = f_38839_.get(index);
        if (!s.m_6657_()) return ItemStack.f_41583_;
        ItemStack src = s.m_7993_(), copy = src.m_41777_();
        // Machine stacks fill the later slots from the end backwards.
        if (index < machineSlots) { if (!m_38903_(src, machineSlots, f_38839_.size(), true)) return ItemStack.f_41583_; }
        else {
            // From the player side, only quantonium moves, and only into the input range.
            if (!src.m_150930_(ModContent.STABILIZED_QUANTONIUM.get())) return ItemStack.f_41583_;
            if (!m_38903_(src, 0, machine.inputSlots(), false)) return ItemStack.f_41583_;
        }
        // An emptied source slot is cleared. Otherwise it is marked changed so the partial move
        // syncs.
        if (src.m_41619_()) s.m_5852_(ItemStack.f_41583_); else s.m_6654_();
        return copy;
    }

    /**
     * Also closes once the player is more than 8 blocks (64 squared) from the block centre.
     */
    @Override public boolean m_6875_(Player p) { return !machine.m_58901_() && p.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64D; }
}
