/*
 * Lets the client click the upgrade input and output slots of a machine. The server applies
 * cursor-style moves between the menu's carried stack and the machine's two upgrade slots. Slot 0
 * accepts only stacks that MachineUpgrades.isUpgrade allows. Slot 1 can only be taken from. A left
 * click moves whole stacks, and a right click moves one item, or half when picking up from the
 * output.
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
 * slot must be 0 or 1, and rightClick picks the single-item or half variant of each move.
 */
public record MachineUpgradeSlotPayload(int containerId, int slot, boolean rightClick) {
    public static void encode(MachineUpgradeSlotPayload payload, FriendlyByteBuf buf) {
        buf.m_130130_(payload.containerId);
        buf.m_130130_(payload.slot);
        buf.writeBoolean(payload.rightClick);
    }

    public static MachineUpgradeSlotPayload decode(FriendlyByteBuf buf) {
        // Fields are read back in the same order encode writes them.
        return new MachineUpgradeSlotPayload(buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(MachineUpgradeSlotPayload payload, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_5833_() || !player.m_6084_()) return;
            AbstractContainerMenu menu = player.f_36096_;
            if (menu == null || menu.f_38840_ != payload.containerId || !menu.m_6875_(player)) return;
            BlockEntity be = null;
            // Three menus expose their machine directly, while the token generator's is looked up
            // by position.
            if (menu instanceof ProcessorMenu processor) be = processor.machine;
            else if (menu instanceof CompressorMenu compressor) be = compressor.machine;
            else if (menu instanceof CompositorMenu compositor) be = compositor.machine;
            else if (menu instanceof TokenGeneratorMenu tokenGenerator) be = player.m_9236_().m_7702_(tokenGenerator.machinePos());
            else return;
            if (be == null || be.m_58901_() || player.m_20238_(Vec3.m_82512_(be.m_58899_())) > 64.0D) return;
            SimpleContainer slots;
            if (be instanceof ProcessorBlockEntity processor) slots = processor.upgradeSlots;
            else if (be instanceof CompressorBlockEntity compressor) slots = compressor.upgradeSlots;
            else if (be instanceof CompositorBlockEntity compositor) slots = compositor.upgradeSlots;
            else if (be instanceof TokenGeneratorBlockEntity tokenGenerator) slots = tokenGenerator.upgradeSlots;
            else return;
            // Slot 0 is the upgrade input, slot 1 the take-only output.
            if (payload.slot < 0 || payload.slot > 1) return;
            ItemStack carried = menu.m_142621_();
            ItemStack here = slots.m_8020_(payload.slot);
            if (payload.slot == 0) {
                if (carried.m_41619_()) {
                    if (!here.m_41619_()) {
                        // With an empty hand, clicking the input slot picks up the whole stack
                        // whichever button is used.
                        menu.m_142503_(here.m_41777_());
                        slots.m_6836_(0, ItemStack.f_41583_);
                    }
                } else if (MachineUpgrades.isUpgrade(carried)) {
                    if (here.m_41619_()) {
                        // For example, carrying 5, a right click places 1 and leaves 4 carried,
                        // while a left click places all 5.
                        int amount = payload.rightClick ? 1 : carried.m_41613_();
                        ItemStack placed = carried.m_41777_();
                        placed.m_41764_(amount);
                        slots.m_6836_(0, placed);
                        carried.m_41774_(amount);
                        menu.m_142503_(carried);
                    } else if (ItemStack.m_150942_(here, carried)) {
                        // The move is bounded by free room in the slot. For example, 60 in a slot
                        // with max 64 and 10 carried on a left click moves min(10, 4) = 4.
                        int amount = Math.min(payload.rightClick ? 1 : carried.m_41613_(), here.m_41741_() - here.m_41613_());
                        if (amount > 0) {
                            here.m_41769_(amount);
                            slots.m_6836_(0, here);
                            carried.m_41774_(amount);
                            menu.m_142503_(carried);
                        }
                    }
                }
            } else if (!here.m_41619_()) {
                if (carried.m_41619_()) {
                    // A right click takes half rounded up, so 5 gives (5 + 1) / 2 = 3 and leaves
                    // 2. A left click takes everything.
                    int amount = payload.rightClick ? (here.m_41613_() + 1) / 2 : here.m_41613_();
                    ItemStack taken = here.m_41620_(amount);
                    menu.m_142503_(taken);
                    slots.m_6836_(1, here);
                } else if (ItemStack.m_150942_(carried, here)) {
                    // A matching carried stack pulls from the output, one item on a right click,
                    // limited by room left in the hand.
                    int amount = Math.min(payload.rightClick ? 1 : here.m_41613_(), carried.m_41741_() - carried.m_41613_());
                    if (amount > 0) {
                        carried.m_41769_(amount);
                        here.m_41774_(amount);
                        menu.m_142503_(carried);
                        slots.m_6836_(1, here);
                    }
                }
            }
            // These run after any valid slot click, even when nothing moved.
            be.m_6596_();
            menu.m_38946_();
            menu.m_150429_();
        });
        ctx.setPacketHandled(true);
    }
}
