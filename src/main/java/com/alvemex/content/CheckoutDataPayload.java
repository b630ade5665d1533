/*
 * Carries one checkout string from server to client: encode and decode write and read it with a
 * cap of 132,000 characters, and handle passes it to CheckoutClient.receiveNetwork on the main
 * thread, and only on the physical client.
 */
package com.alvemex.content;

import com.alvemex.client.CheckoutClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Encoded checkout data ([[ALVEMEX_CHECKOUT_V1]]...) sent from the server to the client.
 */
public record CheckoutDataPayload(String payload) {
    private static final int MAX_LENGTH = 132_000;

    public static void encode(CheckoutDataPayload message, FriendlyByteBuf buf) {
        buf.m_130072_(message.payload(), MAX_LENGTH);
    }

    public static CheckoutDataPayload decode(FriendlyByteBuf buf) {
        return new CheckoutDataPayload(buf.m_130136_(MAX_LENGTH));
    }

    public static void handle(CheckoutDataPayload message, Supplier<NetworkEvent.Context> supplied) {
        var ctx = supplied.get();
        // The nested supplier keeps CheckoutClient from being loaded on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> CheckoutClient.receiveNetwork(message.payload())));
        ctx.setPacketHandled(true);
    }
}
