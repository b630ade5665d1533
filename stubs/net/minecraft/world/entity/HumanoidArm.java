// Stand-in for Minecraft's HumanoidArm: left or right arm, enough for alvemex.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
