/*
 * Sets up a single Forge SimpleChannel that the mod's client and server share, registers twelve
 * payload types on it and offers helpers for sending. Each type's id comes from the shared counter
 * id, so register must run before any message is sent, and it must list the types in the same
 * order on both sides. Client sends go through sendToServerIfPresent, which first checks that the
 * remote side has this channel. Server helpers send a message to chosen online players or to all
 * of them, one player target at a time.
 */
package com.alvemex.client;

import com.alvemex.content.CheckoutActionRequest;
import com.alvemex.content.CheckoutDataPayload;
import com.alvemex.content.CheckoutOpenRequest;
import com.alvemex.content.CompositorFilterPayload;
import com.alvemex.content.MachineActionPayload;
import com.alvemex.content.MachineConfigPayload;
import com.alvemex.content.MachineUpgradePayload;
import com.alvemex.content.MachineUpgradeSlotPayload;
import com.alvemex.content.OpenTokenUpgradesPayload;
import com.alvemex.content.PlayerStoresDataPayload;
import com.alvemex.content.ProcessorFilterPayload;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AlveMexNetwork {
    /**
     * Both sides accept only an exact match of this string, so peers whose values differ cannot
     * use the channel together.
     */
    private static final String PROTOCOL = "4";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("alvemex", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();
    /**
     * Next discriminator to hand out. register advances it once per message type, so ShopPayload
     * gets 0 and PlayerStoresDataPayload gets 11. It is never reset, so a second call to register
     * would hand out ids from 12 on.
     */
    private static int id;
    private AlveMexNetwork() { }
    public static void register() {
        // Registered with no direction, so this type may travel either way; each later type is
        // pinned to one direction. Every handler runs through consumerMainThread, on the main game
        // thread.
        CHANNEL.messageBuilder(ShopPayload.class, id++).encoder(ShopPayload::encode).decoder(ShopPayload::decode).consumerMainThread(ShopPayload::handle).add();
        CHANNEL.messageBuilder(MachineActionPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(MachineActionPayload::encode).decoder(MachineActionPayload::decode).consumerMainThread(MachineActionPayload::handle).add();
        CHANNEL.messageBuilder(ProcessorFilterPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(ProcessorFilterPayload::encode).decoder(ProcessorFilterPayload::decode).consumerMainThread(ProcessorFilterPayload::handle).add();
        CHANNEL.messageBuilder(CompositorFilterPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(CompositorFilterPayload::encode).decoder(CompositorFilterPayload::decode).consumerMainThread(CompositorFilterPayload::handle).add();
        CHANNEL.messageBuilder(OpenTokenUpgradesPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(OpenTokenUpgradesPayload::encode).decoder(OpenTokenUpgradesPayload::decode).consumerMainThread(OpenTokenUpgradesPayload::handle).add();
        CHANNEL.messageBuilder(MachineUpgradePayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(MachineUpgradePayload::encode).decoder(MachineUpgradePayload::decode).consumerMainThread(MachineUpgradePayload::handle).add();
        CHANNEL.messageBuilder(MachineUpgradeSlotPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(MachineUpgradeSlotPayload::encode).decoder(MachineUpgradeSlotPayload::decode).consumerMainThread(MachineUpgradeSlotPayload::handle).add();
        CHANNEL.messageBuilder(MachineConfigPayload.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(MachineConfigPayload::encode).decoder(MachineConfigPayload::decode).consumerMainThread(MachineConfigPayload::handle).add();
        CHANNEL.messageBuilder(CheckoutOpenRequest.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(CheckoutOpenRequest::encode).decoder(CheckoutOpenRequest::decode).consumerMainThread(CheckoutOpenRequest::handle).add();
        // Client-bound, like PlayerStoresDataPayload below. Moving or inserting a line in this
        // list shifts the id of every type after it.
        CHANNEL.messageBuilder(CheckoutDataPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(CheckoutDataPayload::encode).decoder(CheckoutDataPayload::decode).consumerMainThread(CheckoutDataPayload::handle).add();
        CHANNEL.messageBuilder(CheckoutActionRequest.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(CheckoutActionRequest::encode).decoder(CheckoutActionRequest::decode).consumerMainThread(CheckoutActionRequest::handle).add();
        CHANNEL.messageBuilder(PlayerStoresDataPayload.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(PlayerStoresDataPayload::encode).decoder(PlayerStoresDataPayload::decode).consumerMainThread(PlayerStoresDataPayload::handle).add();
    }
    /**
     * True only when the client has a packet listener and the remote side reports this channel on
     * its connection. It is false when there is no listener or the server lacks the channel.
     */
    public static boolean isServerModPresent() {
        ClientPacketListener c=Minecraft.m_91087_().m_91403_();
        return c!=null&&CHANNEL.isRemotePresent(c.m_104910_());
    }
    /**
     * When the channel is absent it drops the message and returns false so callers can fall back.
     * True means the message was handed to the channel.
     */
    public static boolean sendToServerIfPresent(Object msg) {
        if(!isServerModPresent())return false;
        CHANNEL.sendToServer(msg);
        return true;
    }
    public static void sendToPlayers(MinecraftServer server, Collection<UUID> ids, Object msg) {
        // A null server or a null id collection does nothing, and an empty collection sends
        // nothing.
        if(server==null||ids==null)return;
        // Walks the server's players and sends to each one whose m_20148_ value is contained in
        // ids. Ids with no matching player are skipped, and a player listed twice still gets one
        // copy.
        for(ServerPlayer p:server.m_6846_().m_11314_())if(ids.contains(p.m_20148_()))CHANNEL.send(PacketDistributor.PLAYER.with(()->p),msg);
    }
    public static void broadcast(MinecraftServer server, Object msg) {
        if(server==null)return;
        // Sends a separate per-player packet to each player in the list, and a null server is
        // ignored.
        for(ServerPlayer p:server.m_6846_().m_11314_())CHANNEL.send(PacketDistributor.PLAYER.with(()->p),msg);
    }
}
