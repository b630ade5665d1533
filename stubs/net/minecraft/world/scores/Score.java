// Stand-in for Minecraft's Score: one holder's value for an objective, enough for alvemex.
package net.minecraft.world.scores;

public class Score {
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final String owner;
    private int count;

    public Score(Scoreboard scoreboard, Objective objective, String owner) { this.scoreboard = scoreboard; this.objective = objective; this.owner = owner; }

    public int m_83400_() { return count; }
    public void m_83402_(int score) { count = score; }
    public String m_83405_() { return owner; }
}
