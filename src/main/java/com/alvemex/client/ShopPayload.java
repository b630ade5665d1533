/*
 * Carries an opaque byte array from server to client and forwards it to ShopClientBridge.accept on
 * the game thread.
 */
package com.alvemex.client;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client shop payload; the raw bytes are handed to ShopClientBridge. */
public record ShopPayload(byte[] data) {
    public static void encode(ShopPayload p, FriendlyByteBuf b) { b.m_130087_(p.data); }
    public static ShopPayload decode(FriendlyByteBuf b) { return new ShopPayload(b.m_130052_()); }
    public static void handle(ShopPayload p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Only a packet with no sending player, meaning one that came from the server, is
        // forwarded.
        c.enqueueWork(() -> { if (c.getSender() == null) ShopClientBridge.accept(p.data); });
        c.setPacketHandled(true);
    }
}
