// Stand-in for Minecraft's ServerLevel: the server's world; block updates go to the listeners the host adds, enough for alvemex.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final List<BiConsumer<BlockPos, BlockState>> blockUpdateListeners = new ArrayList<>();

    public ServerLevel(MinecraftServer server, RecipeManager recipeManager, Scoreboard scoreboard) { super(false, f_46428_, recipeManager, scoreboard); this.server = server; }
    public ServerLevel(MinecraftServer server) { this(server, new RecipeManager(), new Scoreboard()); }

    public MinecraftServer m_7654_() { return server; }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : players) if (p instanceof ServerPlayer s) out.add(s);
        return out;
    }

    /**
     * Only passes the position and new state to the added listeners; Minecraft instead marks the
     * block changed for tracking clients.
     */
    @Override public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
        for (BiConsumer<BlockPos, BlockState> l : List.copyOf(blockUpdateListeners)) l.accept(pos, now);
    }
}
