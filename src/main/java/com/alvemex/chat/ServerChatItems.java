/*
 * Looks up a player by UUID on the current server and returns a snapshot of one of their item
 * stacks as strings. It returns null when there is no server, the m_18695_ check fails or no
 * player is found, and a string array otherwise.
 */
package com.alvemex.chat;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Reads a player's main-hand item, only when called on the server thread. */
public final class ServerChatItems {
    private ServerChatItems() {}

    /**
     * Returns null when no server is running, when m_18695_ is false, or when m_11259_ finds no
     * player for the UUID.
     */
    public static String[] mainHand(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) return null;
        ServerPlayer player = server.m_6846_().m_11259_(uuid);
        return player == null ? null : snapshot(player.m_21205_());
    }

    /**
     * An empty stack gives a zero-length array, so callers can tell "nothing held" apart from the
     * null "no player". Otherwise there are four entries, and the last is null when m_41783_
     * returns null.
     */
    static String[] snapshot(ItemStack stack) {
        if (stack.m_41619_()) return new String[0];
        return new String[] {
                stack.m_41739_(new CompoundTag()).toString(),
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString(),
                Integer.toString(stack.m_41613_()),
                stack.m_41783_() == null ? null : stack.m_41783_().toString()
        };
    }
}
