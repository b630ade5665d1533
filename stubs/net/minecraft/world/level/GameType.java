// Stand-in for Minecraft's GameType: the game modes, enough for alvemex.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final String name;

    GameType(int id, String name) { this.name = name; }

    public static GameType m_46400_(String name, GameType fallback) {
        for (GameType t : values()) if (t.name.equals(name)) return t;
        return fallback;
    }
}
