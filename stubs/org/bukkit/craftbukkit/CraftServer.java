// Stand-in for CraftBukkit's CraftServer: its package names where CraftItemStack lives; enough for alvemex.
package org.bukkit.craftbukkit;

public final class CraftServer {
}
