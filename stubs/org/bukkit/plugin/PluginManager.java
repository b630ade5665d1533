// Stand-in for Bukkit's PluginManager: answers the plugin "AlveMexLojas" while a run has switched Bukkit on; enough for alvemex.
package org.bukkit.plugin;

import standin.LojasPlugin;

public final class PluginManager {
    public static boolean enabled;

    /**
     * Only AlveMexLojas resolves, and only while enabled is set; Bukkit finds any loaded plugin by
     * name.
     */
    public Object getPlugin(String name) {
        return enabled && "AlveMexLojas".equals(name) ? LojasPlugin.INSTANCE : null;
    }
}
