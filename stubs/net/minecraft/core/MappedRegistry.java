// Stand-in for Minecraft's MappedRegistry: a plain ordered id <-> value map, with an optional default entry, enough for alvemex.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    /**
     * Registration never closes here; Minecraft's registry throws once frozen.
     */
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id) && byId.get(id) != value) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        byId.put(id, value); byValue.put(value, id);
        return value;
    }
    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public synchronized ResourceLocation m_7981_(T value) { ResourceLocation id = byValue.get(value); return id == null ? defaultId : id; }
    @Override public synchronized T m_7745_(ResourceLocation id) { T v = id == null ? null : byId.get(id); return v == null && defaultId != null ? byId.get(defaultId) : v; }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public synchronized Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet())); }
    @Override public synchronized Iterator<T> iterator() { return new ArrayList<>(byId.values()).iterator(); }
}
