/*
 * Carries a block position and an action code from client to server and applies it to the machine
 * block entity at that position. encode and decode write and read the position first, then the
 * action. handle runs on the work queue and drops the packet unless a sender exists and passes the
 * proximity check. It then dispatches on the block entity's type (compositor, processor or token
 * generator), each gated by its own use check. Codes open a menu, toggle running, move outputs to
 * the player, open a config menu, or change face and auto-mode settings; codes a type does not
 * handle do nothing.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public record MachineActionPayload(BlockPos pos, int action) {
    public static void encode(MachineActionPayload payload, FriendlyByteBuf buf) {
        buf.m_130064_(payload.pos);
        buf.m_130130_(payload.action);
    }

    public static MachineActionPayload decode(FriendlyByteBuf buf) {
        // Reads the fields in the same order encode writes them; changing one side without the
        // other corrupts every packet.
        return new MachineActionPayload(buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(MachineActionPayload payload, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The handler marks the packet handled right after queuing, so all world access happens
        // later inside this queued task.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // A null sender or a failed proximity check ends handling before the block entity is
            // even looked up.
            if (sp == null || !ServerPacketGuard.nearby(sp, payload.pos, BlockEntity.class)) return;
            BlockEntity raw = sp.m_9236_().m_7702_(payload.pos);

            // Compositor: 30 cycles auto mode, 40-44 cycle a face.
            if (raw instanceof CompositorBlockEntity comp) {
                if (!ServerPacketGuard.canUse(sp, payload.pos, CompositorBlockEntity.class)) return;
                if (payload.action == 30) comp.cycleAutoMode();
                else if (payload.action >= 40 && payload.action < 45) comp.cycleFace(payload.action - 40);
                return;
            }

            // 0 opens the menu, 1 toggles running, 2 collects outputs, 3 opens the config;
            // 20-25 cycle a face, 26 clears all faces.
            if (raw instanceof ProcessorBlockEntity proc) {
                if (!ServerPacketGuard.canUse(sp, payload.pos, ProcessorBlockEntity.class)) return;
                // Codes 20 to 25 index Direction.values() from 0 to 5; for example, 23 picks the
                // entry at index 3.
                if (payload.action >= 20 && payload.action < 26) { proc.cycleFace(Direction.values()[payload.action - 20]); return; }
                if (payload.action == 26) { proc.clearFaces(); return; }
                switch (payload.action) {
                    case 0 -> NetworkHooks.openScreen(sp, proc, b -> b.m_130064_(payload.pos));
                    case 1 -> proc.setRunning(!proc.running());
                    case 2 -> {
                        // Each output slot is copied and the copy is offered to the player's
                        // inventory. If that returns true the slot is emptied; otherwise the copy
                        // goes back into the slot, keeping whatever of it was not taken.
                        for (int i = ProcessorBlockEntity.OUTPUT_START; i < ProcessorBlockEntity.OUTPUT_START + proc.outputSlots(); i++) {
                            ItemStack st = proc.inventory().m_8020_(i);
                            if (st.m_41619_()) continue;
                            ItemStack moving = st.m_41777_();
                            if (sp.m_150109_().m_36054_(moving)) proc.inventory().m_6836_(i, ItemStack.f_41583_);
                            else proc.inventory().m_6836_(i, moving);
                        }
                        // Marked once after the loop, even if no slot changed.
                        proc.m_6596_();
                    }
                    case 3 -> NetworkHooks.openScreen(sp, new MenuProvider() {
                        @Override public Component m_5446_() { return Component.m_237113_("Configurações"); }
                        @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player pl) { return new ProcessorConfigMenu(id, inv, proc); }
                    }, b -> b.m_130064_(payload.pos));
                }
                return;
            }

            // Any block entity that is none of the three types, or a token generator that fails
            // its use check, is ignored.
            if (!(raw instanceof TokenGeneratorBlockEntity be) || !ServerPacketGuard.canUse(sp, payload.pos, TokenGeneratorBlockEntity.class)) return;
            if (payload.action >= 20 && payload.action < 26) { be.cycleFace(Direction.values()[payload.action - 20]); return; }
            if (payload.action == 26) { be.clearFaces(); return; }
            // Code 27 is specific to the token generator; for a processor it does nothing.
            if (payload.action == 27) { be.cycleAutoMode(); return; }
            switch (payload.action) {
                case 0 -> NetworkHooks.openScreen(sp, be, b -> b.m_130064_(payload.pos));
                case 1 -> be.setRunning(!be.running());
                case 2 -> collect(sp, be);
                case 3 -> NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() { return Component.m_237113_("Configurações"); }
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player pl) { return new TokenGeneratorConfigMenu(id, inv, be); }
                }, b -> b.m_130064_(payload.pos));
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Works like the processor's collect branch, but the output slots start at the fixed index 12
     * and run for outputSlots() slots.
     */
    private static void collect(ServerPlayer p, TokenGeneratorBlockEntity be) {
        for (int i = 12; i < 12 + be.outputSlots(); i++) {
            ItemStack out = be.inventory().m_8020_(i);
            if (out.m_41619_()) continue;
            ItemStack moving = out.m_41777_();
            if (p.m_150109_().m_36054_(moving)) be.inventory().m_6836_(i, ItemStack.f_41583_);
            else be.inventory().m_6836_(i, moving);
        }
        be.m_6596_();
    }
}
