// Stand-in for Minecraft's MultiPlayerGameMode: the client's game actions (container clicks and buttons, item use), applied locally, relayed to the local server player and recorded as sent, enough for alvemex.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkHooks;
import standin.Trace;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private BlockPos destroyBlockPos;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void m_105208_(int containerId, int buttonId) {
        Trace.add("packet", "ServerboundContainerButtonClick " + containerId + " " + buttonId);
        // Also applies the button to the local server player's matching menu; Minecraft's client
        // only sends the packet.
        ServerPlayer sp = NetworkHooks.getLocalPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == containerId) { sp.f_36096_.m_6366_(sp, buttonId); sp.f_36096_.m_38946_(); }
    }

    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.f_36096_.f_38840_ != containerId) return;
        player.f_36096_.m_150399_(slotId, button, type, player);
        Trace.add("packet", "ServerboundContainerClick " + containerId + " slot " + slotId + " button " + button + " " + type);
        ServerPlayer sp = NetworkHooks.getLocalPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == containerId) { sp.f_36096_.m_150399_(slotId, button, type, sp); sp.f_36096_.m_38946_(); }
    }

    /** Starts destroying a block; another block under way is aborted first. */
    public boolean m_105269_(BlockPos pos, Direction direction) {
        // Tracks only which block is under way, with no destroy progress, creative instant break
        // or break checks as in Minecraft.
        if (isDestroying && pos.equals(destroyBlockPos)) return true;
        if (isDestroying) action("ABORT_DESTROY_BLOCK", destroyBlockPos);
        action("START_DESTROY_BLOCK", pos);
        isDestroying = true;
        destroyBlockPos = pos;
        return true;
    }

    /** The attack key held on a block: the same block goes on being destroyed, another one is started. */
    public boolean m_105283_(BlockPos pos, Direction direction) {
        return isDestroying && pos.equals(destroyBlockPos) || m_105269_(pos, direction);
    }

    public void m_105276_() {
        if (isDestroying) action("ABORT_DESTROY_BLOCK", destroyBlockPos);
        isDestroying = false;
    }

    private static void action(String action, BlockPos pos) {
        Trace.add("packet", "ServerboundPlayerAction " + action + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        Trace.add("packet", "ServerboundUseItem " + hand);
        // The stack in the result is not put back in the hand, unlike Minecraft.
        return player.m_21120_(hand).m_41720_().m_7203_(minecraft.f_91073_, player, hand).m_19089_();
    }
}
