// Stand-in for Minecraft's ClientPacketListener: the client's side of the server connection (player list, command tree, sending commands, chat and packets, which are recorded), enough for alvemex.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.crafting.RecipeManager;
import standin.Trace;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final CommandDispatcher<SharedSuggestionProvider> commands = new CommandDispatcher<>();
    private final ClientSuggestionProvider suggestionsProvider;
    private final RecipeManager recipeManager = new RecipeManager();

    public ClientPacketListener(Minecraft minecraft, Connection connection, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.localGameProfile = localGameProfile;
        this.suggestionsProvider = new ClientSuggestionProvider(this, minecraft);
    }

    public Connection m_104910_() { return connection; }
    public Collection<PlayerInfo> m_105142_() { return playerInfoMap.values(); }
    public PlayerInfo m_104949_(UUID id) { return playerInfoMap.get(id); }

    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfoMap.values()) if (info.m_105312_().getName().equals(name)) return info;
        return null;
    }

    /**
     * Has no counterpart in Minecraft, which fills the player list from server packets.
     */
    public void addPlayer(PlayerInfo info) { playerInfoMap.put(info.m_105312_().getId(), info); }
    public void removePlayer(UUID id) { playerInfoMap.remove(id); }

    public CommandDispatcher<SharedSuggestionProvider> m_105146_() { return commands; }
    public ClientSuggestionProvider m_105137_() { return suggestionsProvider; }
    public RecipeManager m_105141_() { return recipeManager; }

    public void m_104955_(Packet<?> packet) { connection.m_129512_(packet); }
    /**
     * Commands and chat never reach the connection here; they are only recorded, where Minecraft
     * sends them to the server as packets.
     */
    public void m_246623_(String command) { Trace.add("command", "/" + command); }
    public void m_246175_(String message) { Trace.add("chat", "sent " + message); }
}
