// Stand-in for Minecraft's InactiveProfiler: a profiler that records nothing, enough for alvemex.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    @Override public void m_6180_(String name) {}
    @Override public void m_7238_() {}
}
