/*
 * Registers one Forge channel with two messages. Input carries the client's boost flag to
 * CreativeFlight.request on the server main thread. Visual carries a player's flight flags and
 * Aura to clients for ClientFlight.updateRemote. The channel is built inside enqueueWork during
 * common setup; until then it is null, and every send method does nothing.
 */
package com.alvemex.flight;

import com.alvemex.flight.client.ClientFlight;
import com.alvemex.vipaura.Aura;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Small explicit protocol for creative-flight visuals and server-authoritative movement inputs. */
@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FlightWire {

    /**
     * Both sides accept only this exact string, so peers holding a different value are refused.
     */
    private static final String PROTOCOL = "3";
    private static SimpleChannel channel;

    /** Visual state flag bits. */
    public static final int FLYING = 1, BOOSTING = 2;

    private FlightWire() { }

    @SubscribeEvent public static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            channel = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("alvemex", "creative_flight"))
                    .networkProtocolVersion(() -> PROTOCOL).clientAcceptedVersions(PROTOCOL::equals)
                    .serverAcceptedVersions(PROTOCOL::equals).simpleChannel();
            // Ids 0 and 1 identify the two messages, so these ids and each encoder's field order
            // must match the decoders on both ends.
            channel.messageBuilder(Input.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder((m, b) -> b.writeBoolean(m.held)).decoder(b -> new Input(b.readBoolean()))
                    .consumerMainThread((m, c) -> CreativeFlight.request(c.get().getSender(), m.held)).add();
            // The handler goes through DistExecutor so that ClientFlight is touched only on a
            // client.
            channel.messageBuilder(Visual.class, 1, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> {
                        // writeByte keeps only the low 8 bits and writeMedium the low 24, and the
                        // decoder reads them back unsigned, so mode and accent must fit 0-255 and
                        // first and second must fit 0-16777215.
                        b.m_130077_(m.player); b.writeByte(m.flags); b.writeByte(m.style.mode());
                        b.writeMedium(m.style.first()); b.writeMedium(m.style.second()); b.writeByte(m.style.accent());
                    })
                    .decoder(b -> new Visual(b.m_130259_(), b.readUnsignedByte(), new Aura(b.readUnsignedByte(), b.readUnsignedMedium(), b.readUnsignedMedium(), b.readUnsignedByte())))
                    .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientFlight.updateRemote(m.player, m.flags, m.style))).add();
        });
    }

    /**
     * Before setup finishes, input is dropped rather than queued.
     */
    public static void input(boolean boost) { if (channel != null) channel.sendToServer(new Input(boost)); }
    static void broadcast(ServerPlayer player, int flags, Aura style) {
        // Reaches the player itself and every client tracking it, and is skipped when f_8906_ is
        // null.
        if (channel != null && player.f_8906_ != null) channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Visual(player.m_20148_(), flags, style));
    }
    static void send(ServerPlayer receiver, ServerPlayer source, int flags, Aura style) {
        // Sends the source's state to this one receiver only.
        if (channel != null && receiver.f_8906_ != null) channel.send(PacketDistributor.PLAYER.with(() -> receiver), new Visual(source.m_20148_(), flags, style));
    }

    private record Visual(UUID player, int flags, Aura style) { }
    private record Input(boolean held) { }
}
