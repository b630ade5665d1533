/*
 * Carries a machine configuration request from the client's config window to the server and
 * applies it there to the machine behind the player's open menu. encode and decode move three
 * ints, and handle rechecks the sender, menu, block entity and reach before it dispatches on
 * action: 0 cycles one face, 1 clears all faces, 2 cycles the auto mode and 3 toggles the machine
 * sound.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record MachineConfigPayload(int containerId, int action, int face) {
    public static void encode(MachineConfigPayload msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.containerId);
        buf.m_130130_(msg.action);
        buf.m_130130_(msg.face);
    }

    /**
     * Reads containerId, action and face in the order encode wrote them, so changing the order in
     * one method means changing it in the other.
     */
    public static MachineConfigPayload decode(FriendlyByteBuf buf) {
        return new MachineConfigPayload(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MachineConfigPayload msg, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer p = ctx.getSender();
            if (p == null || p.m_5833_()) return;
            AbstractContainerMenu menu = p.f_36096_;
            // Only the menu whose id the window sent is affected, so an id left over from a menu
            // that has since closed or been replaced is dropped, as is a menu that m_6875_ no
            // longer accepts.
            if (menu == null || menu.f_38840_ != msg.containerId || !menu.m_6875_(p)) return;
            BlockEntity be = null;
            // Each supported menu yields a machine position to look up, and any other menu type
            // ends the request.
            if (menu instanceof ProcessorMenu m) be = p.m_9236_().m_7702_(m.machinePos());
            else if (menu instanceof CompressorMenu m) be = p.m_9236_().m_7702_(m.machine.m_58899_());
            else if (menu instanceof CompositorMenu m) be = p.m_9236_().m_7702_(m.machinePos());
            else if (menu instanceof TokenGeneratorMenu m)
                be = p.m_9236_().m_7702_(m.machinePos());
            else return;
            if (be == null || be.m_58901_()) return;
            if (p.m_20238_(Vec3.m_82512_(be.m_58899_())) > 64D) return;
            if (msg.action == 0) {
                // face indexes Direction.values(), and the window sends face(i).ordinal(), so UP
                // comes back as UP; values outside 0..5 are dropped before indexing.
                if (msg.face < 0 || msg.face > 5) return;
                Direction d = Direction.values()[msg.face];
                if (be instanceof ProcessorBlockEntity b) b.cycleFace(d);
                else if (be instanceof CompressorBlockEntity b) b.cycleFace(d);
                else if (be instanceof CompositorBlockEntity b) b.cycleFace(d);
                else if (be instanceof TokenGeneratorBlockEntity b) b.cycleFace(d);
            } else if (msg.action == 1) {
                if (be instanceof ProcessorBlockEntity b) b.clearFaces();
                else if (be instanceof CompressorBlockEntity b) b.clearFaces();
                else if (be instanceof CompositorBlockEntity b) b.clearFaces();
                else if (be instanceof TokenGeneratorBlockEntity b) b.clearFaces();
            } else if (msg.action == 2) {
                if (be instanceof ProcessorBlockEntity b) b.cycleAutoMode();
                else if (be instanceof CompressorBlockEntity b) b.cycleAutoMode();
                else if (be instanceof CompositorBlockEntity b) b.cycleAutoMode();
                else if (be instanceof TokenGeneratorBlockEntity b) b.cycleAutoMode();
            } else if (msg.action == 3) {
                if (be instanceof ProcessorBlockEntity b) b.toggleMachineSound();
                else if (be instanceof CompressorBlockEntity b) b.toggleMachineSound();
                else if (be instanceof CompositorBlockEntity b) b.toggleMachineSound();
                else if (be instanceof TokenGeneratorBlockEntity b) b.toggleMachineSound();
            }
            // This runs after every request that passed the checks, even for an action outside 0
            // to 3 or a block entity that no branch matches, and in both of those cases nothing
            // changes.
            menu.m_38946_();
        });
        ctx.setPacketHandled(true);
    }
}
