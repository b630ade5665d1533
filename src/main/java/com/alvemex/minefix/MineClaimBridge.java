/*
 * Calls the static allowsClaimMining method inside the AlveMexFarms Bukkit plugin, entirely
 * through reflection, so nothing here is compiled against Bukkit or the plugin. Method handles are
 * cached in volatile fields between calls. A missing plugin, or any reflection or linkage failure,
 * counts as a denial.
 */
package com.alvemex.minefix;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** Reflective bridge to the mine claim check of the AlveMexFarms plugin. */
public final class MineClaimBridge {
    private static volatile Method getManager;
    private static volatile Method getPlugin;
    private static volatile Method check;
    private static volatile ClassLoader loader;

    public static boolean allows(ServerPlayer player, UUID owner, boolean server, BlockPos pos) {
        try {
            Method pluginManager = getManager;
            if (pluginManager == null) {
                getManager = pluginManager = Class.forName("org.bukkit.Bukkit").getMethod("getPluginManager");
            }
            Object manager = pluginManager.invoke(null);
            Method plugin = getPlugin;
            if (plugin == null) {
                getPlugin = plugin = manager.getClass().getMethod("getPlugin", String.class);
            }
            Object instance = plugin.invoke(manager, "AlveMexFarms");
            if (instance == null) return false;
            ClassLoader currentLoader = instance.getClass().getClassLoader();
            Method cached = check;
            // The check method is looked up again whenever the plugin's class loader differs from
            // the cached one, so a handle tied to an older loader's class is not reused.
            if (cached == null || loader != currentLoader) {
                check = cached = Class.forName("com.alvemex.minas.MineRuntime", true, currentLoader)
                    .getMethod("allowsClaimMining", UUID.class, UUID.class,
                        boolean.class, int.class, int.class, int.class);
                loader = currentLoader;
            }
            // Only a returned Boolean.TRUE allows mining; false, null or any other value denies
            // it.
            return Boolean.TRUE.equals(cached.invoke(null, player.m_20148_(), owner, server,
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
