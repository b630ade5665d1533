// Stand-in for Minecraft's Abilities: what a player may do (fly, build instantly, ...) and flying speed, enough for alvemex.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F, walkingSpeed = 0.1F;

}
