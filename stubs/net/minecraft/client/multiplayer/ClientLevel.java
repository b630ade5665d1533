// Stand-in for Minecraft's ClientLevel: the client's copy of the world, enough for alvemex.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    public ClientLevel(RecipeManager recipeManager, Scoreboard scoreboard) { super(true, f_46428_, recipeManager, scoreboard); }
    public ClientLevel() { this(new RecipeManager(), new Scoreboard()); }

    /**
     * Builds a fresh filtered list on each call, where Minecraft's ClientLevel returns its live
     * player list.
     */
    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Player p : players) if (p instanceof AbstractClientPlayer c) out.add(c);
        return out;
    }
}
