// Stand-in for Minecraft's TickableSoundInstance: a sound ticked while it plays, enough for alvemex.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();
    void m_7788_();
}
