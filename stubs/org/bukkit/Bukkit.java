// Stand-in for Bukkit's Bukkit: the game server's plugin side, off unless a run switches it on; enough for alvemex.
package org.bukkit;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static final CraftServer SERVER = new CraftServer();
    private static final PluginManager PLUGINS = new PluginManager();

    private Bukkit() {}

    public static CraftServer getServer() { return SERVER; }
    public static PluginManager getPluginManager() {
        if (!PluginManager.enabled) throw new NoClassDefFoundError("org/bukkit/Bukkit: no Bukkit server in this run (bukkit off)");
        return PLUGINS;
    }
}
