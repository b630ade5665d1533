/*
 * Slotless configuration menu for a TokenGeneratorBlockEntity that syncs seven ints. Indices 0–5
 * hold the mode of the face with that Direction ordinal, and index 6 holds the auto mode. On the
 * server the ContainerData reads live values from the block entity; on the client it returns
 * whatever was written into its local array. Either way, the getters read the same values through
 * one path. Button ids handled in m_6366_ change the block entity or open the machine's own
 * screen.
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

public final class TokenGeneratorConfigMenu extends AbstractContainerMenu {
    final TokenGeneratorBlockEntity machine;
    final ContainerData data;

    /**
     * The buffer must begin with a block position, and the block entity there is cast without a
     * check.
     */
    public TokenGeneratorConfigMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory,
                (TokenGeneratorBlockEntity) inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    public TokenGeneratorConfigMenu(int id, Inventory inventory, TokenGeneratorBlockEntity entity) {
        super(ModContent.TOKEN_GENERATOR_CONFIG_MENU.get(), id);
        this.machine = entity;
        boolean client = inventory.f_35978_.m_9236_().f_46443_;
        // Client-side store for synced values; server reads bypass it and query the entity
        // directly.
        int[] sync = new int[7];
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int slot) {
                // Server slots 0–5 map through Direction.values() to faceMode, and slot 6 maps to
                // autoMode.
                return client ? sync[slot] : slot < 6 ? entity.faceMode(Direction.values()[slot]) : entity.autoMode();
            }

            @Override
            public void m_8050_(int slot, int value) {
                sync[slot] = value;
            }

            @Override
            public int m_6499_() {
                return 7;
            }
        };
        m_38884_(data);
    }

    public int mode(Direction direction) {
        return data.m_6413_(direction.ordinal());
    }

    public int autoMode() {
        return data.m_6413_(6);
    }

    public boolean autoEject() {
        // autoMode packs two flags: 1 means eject, 2 push, 3 both, any other value neither.
        return autoMode() == 1 || autoMode() == 3;
    }

    public boolean autoPush() {
        return autoMode() == 2 || autoMode() == 3;
    }

    public BlockPos pos() {
        return machine.m_58899_();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Ids 0–5 cycle that face's mode; the machine's front face is refused and stays fixed.
        if (id >= 0 && id < 6) {
            Direction direction = Direction.values()[id];
            if (direction == machine.front()) {
                return false;
            }
            machine.cycleFace(direction);
            return true;
        }
        // Id 10 cycles the auto mode and id 11 clears all faces.
        if (id == 10) {
            machine.cycleAutoMode();
            return true;
        }
        if (id == 11) {
            machine.clearFaces();
            return true;
        }
        // Id 100 works only for a ServerPlayer; the machine itself is passed as the screen
        // provider, with its position written into the open buffer.
        if (id == 100 && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, machine, buf -> buf.m_130064_(machine.m_58899_()));
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        // With no slots, shift-click transfer always returns the empty stack.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Stays valid only while the machine is non-null, m_58901_ is false and m_20238_ to its
        // centre is at most 64.0, the same limit ServerPacketGuard uses.
        return machine != null && !machine.m_58901_()
                && player.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64.0;
    }
}
