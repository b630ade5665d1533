/*
 * Links the mod to a Bukkit-style plugin named AlveMexLojas, looked up by reflection so the mod
 * still runs without Bukkit, and gives it a callback that sends a string to one online player over
 * the mod's network channel.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlayerStoresServerBridge {

    /**
     * Last plugin instance given the callback; cleared when the plugin is gone so a newly loaded
     * instance gets it again.
     */
    private static Object installedPlugin;
    private static int ticks;
    private static final Logger LOG = LoggerFactory.getLogger("AlveMex Lojas Bridge");
    /**
     * One shared function object, so every registration passes the same callback.
     */
    private static final BiFunction<UUID, String, Boolean> DELIVERY = PlayerStoresServerBridge::send;

    private PlayerStoresServerBridge() {}

    // Once a second, hands the delivery callback to the AlveMexLojas plugin if it is loaded
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % 20 != 0) return;
        // A missing Bukkit class means a plain Forge server, and the catch below ignores it
        // silently.
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object manager = bukkit.getMethod("getPluginManager").invoke(null);
            Object plugin = Class.forName("org.bukkit.plugin.PluginManager")
                    .getMethod("getPlugin", String.class).invoke(manager, "AlveMexLojas");
            if (plugin == null) {
                installedPlugin = null;
                return;
            }
            if (plugin == installedPlugin) return;
            plugin.getClass().getMethod("registerPlayerStoresSender", BiFunction.class)
                    .invoke(plugin, DELIVERY);
            installedPlugin = plugin;
            LOG.info("Canal nativo /lojas conectado ao plugin AlveMexLojas");
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException | LinkageError ex) {
            // Checks only happen at multiples of 20 ticks, so failures are logged just when the
            // counter hits a multiple of 1,200, about once a minute.
            if (ticks % 1_200 == 0) LOG.warn("Não foi possível registrar a ponte da GUI /lojas", ex);
        }
    }

    private static Boolean send(UUID playerId, String encoded) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns false when no server runs, an argument is null, the string exceeds the payload's
        // length cap, the player is offline or their client lacks the channel; true means the
        // packet was handed to the channel.
        if (server == null || playerId == null || encoded == null
                || encoded.length() > Short.MAX_VALUE) return false;
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null || !AlveMexNetwork.CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) return false;
        AlveMexNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PlayerStoresDataPayload(encoded));
        return true;
    }
}
