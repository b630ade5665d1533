/*
 * Hooks two client packet handlers just after the main-thread check, so the added code runs only
 * once the packet is on the client's main thread. System chat text is offered to a chain of
 * message handlers in a fixed order, and the first one that accepts it makes the code skip the
 * rest of the vanilla handler. Custom payloads on the alvemex text channel are decoded as UTF-8
 * and passed on when they carry a profile prefix. Any exception is swallowed, so the vanilla
 * handling goes ahead unchanged.
 */
package com.alvemex.client.mixin;

import com.alvemex.client.MineFloatingGains;
import com.alvemex.client.MineLevelActivation;
import com.alvemex.client.MineModControl;
import com.alvemex.client.MineSkinSpecialVisuals;
import com.alvemex.client.AlveMexTextPanelAccess;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerTextPermissionMixin {
    @Inject(method = "handleSystemChat", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/util/thread/BlockableEventLoop;)V", shift = At.Shift.AFTER), cancellable = true)
    private void alvemex$receiveTextPermissionSystem(ClientboundSystemChatPacket packet, CallbackInfo callbackInfo) {
        try {
            String message = packet.f_237849_().getString();
            // Level activation is tried first; after any acceptance, the handlers further down the
            // chain never see the message.
            if (MineLevelActivation.acceptVanillaMessage(message)) {
                callbackInfo.cancel();
                return;
            }
            // The || short-circuits, so when the floating-gains handler accepts a message, the
            // skin and mod-control handlers are not called.
            if (MineFloatingGains.acceptVanillaMessage(message) || MineSkinSpecialVisuals.acceptMessage(message) || MineModControl.acceptMessage(message)) {
                callbackInfo.cancel();
                return;
            }
            if (AlveMexTextPanelAccess.receiveSystemPermission(message)) {
                callbackInfo.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Not cancellable, so the vanilla payload handling always runs after this hook.
     */
    @Inject(method = "handleCustomPayload", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/util/thread/BlockableEventLoop;)V", shift = At.Shift.AFTER))
    private void alvemex$receiveTextPermissions(ClientboundCustomPayloadPacket packet, CallbackInfo callbackInfo) {
        if (!new ResourceLocation("alvemex", "text").equals(packet.m_132042_())) {
            return;
        }
        try {
            FriendlyByteBuf raw = packet.m_132045_();
            // Netty's toString(Charset) decodes the readable bytes without moving the reader
            // index, so vanilla code can still read the buffer.
            String value = raw.toString(StandardCharsets.UTF_8);
            if (value.startsWith("PROFILE|") || value.startsWith("PROFILE_ERROR|")) {
                AlveMexTextPanelAccess.receivePermission(value);
            }
        } catch (Exception ignored) {
        }
    }
}
