// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners, enough for alvemex.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    void m_6180_(String name);
    void m_7238_();
}
