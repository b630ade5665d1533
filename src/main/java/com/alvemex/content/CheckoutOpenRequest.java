/*
 * A client-to-server request carrying a block position: encode and decode write and read the
 * BlockPos, and handle opens the checkout through CheckoutMenuOpener for the sending player on the
 * server thread, dropping the request when there is no sender.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to open the checkout at the clicked block.
 */
public record CheckoutOpenRequest(BlockPos pos) {
    public static void encode(CheckoutOpenRequest message, FriendlyByteBuf buf) {
        buf.m_130064_(message.pos);
    }

    public static CheckoutOpenRequest decode(FriendlyByteBuf buf) {
        return new CheckoutOpenRequest(buf.m_130135_());
    }

    public static void handle(CheckoutOpenRequest message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null) CheckoutMenuOpener.open(sp, message.pos);
        });
        ctx.setPacketHandled(true);
    }
}
