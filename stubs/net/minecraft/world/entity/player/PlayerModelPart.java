// Stand-in for Minecraft's PlayerModelPart: the skin layers a player can show, enough for alvemex.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int m_36445_() { return 1 << ordinal(); }
}
