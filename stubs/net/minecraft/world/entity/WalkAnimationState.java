// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position, enough for alvemex.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float factor) { speedOld = speed; speed += (Math.min(target, 1.0F) - speed) * factor; position += speed; }
}
