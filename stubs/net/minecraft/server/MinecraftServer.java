// Stand-in for Minecraft's MinecraftServer: the in-JVM server with its player list and command runner, enough for alvemex.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer() {}

    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }
}
