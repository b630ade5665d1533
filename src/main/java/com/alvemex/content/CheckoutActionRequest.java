/*
 * Carries a client's checkout action and payload to the server and routes them there; encode and
 * decode use the same caps of 20 and 1400 characters. handle acts only for a sender whose open
 * menu is a CheckoutMenu still passing m_6875_. REFRESH re-sends the screen or reopens it at the
 * menu's position. Every other action goes through CheckoutCartValidator, which either sends back
 * its error or lets the action reach CheckoutOpeningBridge.action.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CheckoutActionRequest(String action, String payload) {
    public static void encode(CheckoutActionRequest message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.action(), 20);
        buffer.m_130072_(message.payload(), 1400);
    }

    public static CheckoutActionRequest decode(FriendlyByteBuf buffer) {
        return new CheckoutActionRequest(buffer.m_130136_(20), buffer.m_130136_(1400));
    }

    public static void handle(CheckoutActionRequest message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !(player.f_36096_ instanceof CheckoutMenu menu) || !menu.m_6875_(player)) return;
            if ("REFRESH".equals(message.action())) {
                if (!CheckoutOpeningBridge.refresh(player)) CheckoutOpeningBridge.open(player, menu.blockPos());
                return;
            }
            String error = CheckoutCartValidator.error(message.action(), message.payload());
            if (error != null) {
                CheckoutOpeningBridge.sendCheckoutError(player, message.action(), error);
                return;
            }
            CheckoutOpeningBridge.action(player, message.action(), message.payload());
        });
        // Marks the packet as handled right away, while the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
