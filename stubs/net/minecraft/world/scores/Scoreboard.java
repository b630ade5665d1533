// Stand-in for Minecraft's Scoreboard: objectives, display slots, scores and teams, enough for alvemex.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();
    private final Objective[] displayObjectives = new Objective[19];
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Scoreboard() {}

    public Objective m_83477_(String name) { return objectives.get(name); }
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, o);
        return o;
    }
    public void m_7136_(int slot, Objective objective) { displayObjectives[slot] = objective; }
    public Objective m_83416_(int slot) { return displayObjectives[slot]; }

    public Score m_83471_(String owner, Objective objective) {
        return scores.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(objective, o -> new Score(this, o, owner));
    }
    public Collection<Score> m_83498_(Objective objective) {
        List<Score> out = new ArrayList<>();
        for (Map<Objective, Score> m : scores.values()) { Score s = m.get(objective); if (s != null) out.add(s); }
        out.sort(Comparator.comparingInt(Score::m_83400_).thenComparing(Score::m_83405_, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * No code here ever fills this map, so this lookup always gives null; Minecraft's scoreboard
     * fills it when a player joins a team.
     */
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
}
