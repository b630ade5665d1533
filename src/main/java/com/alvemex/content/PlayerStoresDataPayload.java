/*
 * Sends one string from server to client and hands it to PlayerStoresClient on the client's main
 * thread.
 */
package com.alvemex.content;

import com.alvemex.client.PlayerStoresClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Encoded /lojas data sent from the server to the client.
 */
public record PlayerStoresDataPayload(String payload) {

    public static void encode(PlayerStoresDataPayload message, FriendlyByteBuf buf) {
        // Both sides cap the string at Short.MAX_VALUE characters, the same limit the server
        // bridge checks before sending.
        buf.m_130072_(message.payload(), Short.MAX_VALUE);
    }

    public static PlayerStoresDataPayload decode(FriendlyByteBuf buf) {
        return new PlayerStoresDataPayload(buf.m_130136_(Short.MAX_VALUE));
    }

    public static void handle(PlayerStoresDataPayload message, Supplier<NetworkEvent.Context> supplied) {
        var ctx = supplied.get();
        // DistExecutor skips the call on a dedicated server, where the client class is absent.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> PlayerStoresClient.receiveNetwork(message.payload())));
        ctx.setPacketHandled(true);
    }
}
