// Stand-in for Minecraft's AnimationState: when a keyframe animation started, enough for alvemex.
package net.minecraft.world.entity;

public class AnimationState {
    private int startTick = -1;

    public void m_216977_(int tick) { startTick = tick; }
    public void m_216973_() { startTick = -1; }
}
