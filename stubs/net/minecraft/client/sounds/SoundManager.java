// Stand-in for Minecraft's SoundManager: records each sound played (id, volume, pitch) and keeps tickable ones until they stop, enough for alvemex.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import standin.Trace;

public class SoundManager {
    private final List<TickableSoundInstance> playing = new ArrayList<>();

    public SoundManager() {}

    public void m_120367_(SoundInstance sound) {
        Trace.add("sound", sound.m_7904_() + " volume " + sound.m_7769_() + " pitch " + sound.m_7783_());
        if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) playing.add(tickable);
    }

    public void m_120399_(SoundInstance sound) { if (playing.remove(sound)) Trace.add("sound", "stop " + sound.m_7904_()); }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

}
