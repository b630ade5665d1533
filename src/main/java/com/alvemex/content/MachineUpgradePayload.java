/*
 * Handles a client request to install or remove a machine upgrade. The request is checked against
 * the sender's open menu and the machine behind it. The menu type decides how the block entity is
 * looked up, and the block entity type decides which MachineUpgrades and upgrade slots are used.
 * Install feeds slot 0 into the upgrades. Removal turns one installed upgrade back into an item in
 * slot 1.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * upgradeId is read only when removing, and install works from slot 0 alone.
 */
public record MachineUpgradePayload(int containerId, String upgradeId, boolean install) {
    public static void encode(MachineUpgradePayload payload, FriendlyByteBuf buf) {
        buf.m_130130_(payload.containerId);
        // A null id is sent as an empty string, which the removal path treats as blank and drops.
        buf.m_130070_(payload.upgradeId == null ? "" : payload.upgradeId);
        buf.writeBoolean(payload.install);
    }

    public static MachineUpgradePayload decode(FriendlyByteBuf buf) {
        // Fields are read in the order encode writes them, and the id string is read with a limit
        // of 256.
        return new MachineUpgradePayload(buf.m_130242_(), buf.m_130136_(256), buf.readBoolean());
    }

    public static void handle(MachineUpgradePayload payload, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The body runs as enqueued work instead of directly in the network callback, so the menu
        // and block entity are touched from there.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) return;
            AbstractContainerMenu menu = player.f_36096_;
            // Only the menu the player currently has open, with the same id and still passing
            // m_6875_, is accepted, so a packet carrying a stale container id does nothing.
            if (menu == null || menu.f_38840_ != payload.containerId || !menu.m_6875_(player)) return;
            BlockEntity be = null;
            if (menu instanceof ProcessorMenu processorMenu) {
                be = player.m_9236_().m_7702_(processorMenu.machinePos());
            } else if (menu instanceof CompressorMenu compressorMenu) {
                be = player.m_9236_().m_7702_(compressorMenu.machine.m_58899_());
            } else if (menu instanceof CompositorMenu compositorMenu) {
                be = player.m_9236_().m_7702_(compositorMenu.machinePos());
            } else if (menu instanceof TokenGeneratorMenu tokenGeneratorMenu) {
                be = player.m_9236_().m_7702_(tokenGeneratorMenu.machinePos());
            } else {
                return;
            }
            if (be == null || be.m_58901_() || player.m_20238_(Vec3.m_82512_(be.m_58899_())) > 64.0D) return;
            MachineUpgrades upgrades;
            SimpleContainer slots;
            if (be instanceof ProcessorBlockEntity processor) { upgrades = processor.upgrades; slots = processor.upgradeSlots; }
            else if (be instanceof CompressorBlockEntity compressor) { upgrades = compressor.upgrades; slots = compressor.upgradeSlots; }
            else if (be instanceof CompositorBlockEntity compositor) { upgrades = compositor.upgrades; slots = compositor.upgradeSlots; }
            else if (be instanceof TokenGeneratorBlockEntity tokenGenerator) { upgrades = tokenGenerator.upgrades; slots = tokenGenerator.upgradeSlots; }
            else return;
            if (payload.install) {
                ItemStack input = slots.m_8020_(0);
                // install receives slot 0's stack itself. The slot is written back and the machine
                // marked changed only when install reports success.
                if (upgrades.install(input)) {
                    slots.m_6836_(0, input);
                    be.m_6596_();
                }
            } else {
                String id = payload.upgradeId == null ? "" : payload.upgradeId;
                // Removal needs a non-blank id with at least one installed copy, otherwise the
                // early return also skips the menu updates at the end.
                if (id.isBlank() || upgrades.count(id) <= 0) return;
                ItemStack returned = switch (id) {
                    case MachineUpgrades.POTENCIAL -> new ItemStack(ModContent.UPGRADE_POTENCIAL.get());
                    case MachineUpgrades.GERACAO -> new ItemStack(ModContent.UPGRADE_GERACAO.get());
                    case MachineUpgrades.CONSUMO -> new ItemStack(ModContent.UPGRADE_CONSUMO.get());
                    // Ids without a matching item become the empty stack and are dropped just
                    // below.
                    default -> ItemStack.f_41583_;
                };
                if (returned.m_41619_()) return;
                // The removed upgrade goes to the output slot, which must be empty or able to stack it.
                ItemStack output = slots.m_8020_(1);
                // Room is checked before anything is removed, so an upgrade never leaves the
                // machine when slot 1 holds a different item or a full stack of the same one.
                if (!output.m_41619_() && (!ItemStack.m_150942_(output, returned) || output.m_41613_() >= output.m_41741_())) return;
                // The function given to remove ignores its argument and yields a copy, keeping
                // returned itself free to go into the output slot.
                if (upgrades.remove(id, ignored -> returned.m_41777_())) {
                    if (output.m_41619_()) slots.m_6836_(1, returned);
                    else {
                        // A matching output stack grows by one instead of being replaced.
                        output.m_41769_(1);
                        slots.m_6836_(1, output);
                    }
                    be.m_6596_();
                }
            }
            menu.m_38946_();
            player.f_36096_.m_150429_();
        });
        ctx.setPacketHandled(true);
    }
}
