// Stand-in for Minecraft's PlayerTeam: a scoreboard team with color, prefix and suffix, enough for alvemex.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }

    public ChatFormatting m_7414_() { return color; }

    /**
     * Adds no prefix or suffix; Minecraft's team wraps the name in its prefix and suffix before
     * colouring it.
     */
    public MutableComponent m_6870_(Component name) {
        MutableComponent out = Component.m_237119_().m_7220_(name);
        return color != ChatFormatting.RESET ? out.m_130940_(color) : out;
    }
    public static MutableComponent m_83348_(PlayerTeam team, Component name) { return team == null ? name.m_6881_() : team.m_6870_(name); }
}
