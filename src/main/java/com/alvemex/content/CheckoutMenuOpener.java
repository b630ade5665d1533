/*
 * Opens the checkout screen for a server player who clicked either half, always keyed to the lower
 * half's position. It checks the clicked block, the base block and the distance, limits opens per
 * player, opens the menu with the base position in its buffer, and then hands off to
 * CheckoutOpeningBridge.
 */
package com.alvemex.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class CheckoutMenuOpener {
    private CheckoutMenuOpener() {}

    private static final Map<UUID, Long> RECENT = new HashMap<>();

    public static void open(ServerPlayer player, BlockPos hit) {
        if (player == null || hit == null || !player.m_6084_()) return;
        if (!player.m_9236_().m_46749_(hit)) return;
        BlockState state = player.m_9236_().m_8055_(hit);
        if (!state.m_60713_(ModContent.CHECKOUT.get())) return;
        // A hit on the UPPER half is moved with m_7495_ to the base, which must itself still hold
        // the checkout block.
        BlockPos base = state.m_61143_(TallHorizontalMachineBlock.HALF) == DoubleBlockHalf.UPPER
                ? hit.m_7495_()
                : hit;
        if (!player.m_9236_().m_8055_(base).m_60713_(ModContent.CHECKOUT.get())) return;
        if (player.m_20238_(Vec3.m_82512_(base)) > 64.0D) return;

        // Ignores an open within 250 ms of the player's last successful one; e.g. clicks at 1000
        // and 1200 ms open once, and a click at 1300 opens again.
        long now = System.currentTimeMillis();
        Long last = RECENT.get(player.m_20148_());
        if (last != null && now - last < 250L) return;
        RECENT.put(player.m_20148_(), now);
        // Once more than 1000 players are tracked, entries older than 5 seconds are removed;
        // recent entries stay.
        if (RECENT.size() > 1_000)
            RECENT.entrySet().removeIf(entry -> now - entry.getValue() > 5_000L);

        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new CheckoutMenu(id, inventory, base),
                Component.m_237113_("Checkout")), buffer -> buffer.m_130064_(base));
        CheckoutOpeningBridge.open(player, base);
    }
}
