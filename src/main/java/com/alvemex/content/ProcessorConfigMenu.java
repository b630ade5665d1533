/*
 * Provides a settings menu for one ProcessorBlockEntity: seven synced integers hold six face modes
 * and an auto mode, and button clicks handled on the server change them or reopen the machine's
 * own screen.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ProcessorConfigMenu extends AbstractContainerMenu {
    final ProcessorBlockEntity machine;
    final ContainerData data;

    public ProcessorConfigMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Reads the position written by the opener and looks up the block entity there.
        this(id, inventory, (ProcessorBlockEntity) inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    public ProcessorConfigMenu(int id, Inventory inventory, ProcessorBlockEntity entity) {
        super(ModContent.PROCESSOR_CONFIG_MENU.get(), id);
        machine = entity;
        var client = inventory.f_35978_.m_9236_().f_46443_;
        var modes = new int[7];
        // Slots 0-5 hold the face modes in Direction order, slot 6 the auto mode
        data = new ContainerData() {
            @Override public int m_6413_(int index) {
                // The server reads live values from the machine each time; the client reads the
                // array that syncing fills through set.
                return client ? modes[index]
                        : index < 6 ? entity.faceMode(Direction.values()[index])
                        : entity.autoMode();
            }
            @Override public void m_8050_(int index, int value) { modes[index] = value; }
            @Override public int m_6499_() { return 7; }
        };
        // Registers the seven values so server changes reach the client copy.
        m_38884_(data);
    }

    public BlockPos pos() { return machine.m_58899_(); }
    public int mode(Direction direction) { return data.m_6413_(direction.ordinal()); }
    public int autoMode() { return data.m_6413_(6); }
    /**
     * Auto mode 1 enables eject, 2 push, 3 both; any other value enables neither.
     */
    public boolean autoEject() { return autoMode() == 1 || autoMode() == 3; }
    public boolean autoPush() { return autoMode() == 2 || autoMode() == 3; }

    @Override public boolean m_6366_(Player player, int id) {
        // Ids 0 to 5 are Direction ordinals; the front face cannot be changed, so clicking it
        // returns false.
        if (id >= 0 && id < 6) {
            var direction = Direction.values()[id];
            if (direction == machine.front()) return false;
            machine.cycleFace(direction);
            return true;
        }
        if (id == 10) { machine.cycleAutoMode(); return true; }
        if (id == 11) { machine.clearFaces(); return true; }
        // Id 100 switches back to the machine's main screen, only for a server player.
        if (id == 100 && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, machine, buf -> buf.m_130064_(machine.m_58899_()));
            return true;
        }
        return false;
    }

    /**
     * Shift-clicking moves nothing, since the menu adds no item slots.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    /**
     * Stays open while the machine exists, is not removed and the player is within 8 blocks
     * (squared distance 64).
     */
    @Override public boolean m_6875_(Player player) { return machine != null && !machine.m_58901_() && player.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64.0D; }
}
