// Stand-in for Forge's ForgeRegistry: a registry kept in the matching vanilla BuiltInRegistries registry (or its own map for Forge-only ones), enough for alvemex.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Supplier<Registry<V>> vanilla;
    private final Map<ResourceLocation, V> own = new LinkedHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key, Supplier<Registry<V>> vanilla) {
        this.key = key;
        this.vanilla = vanilla;
    }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }

    /**
     * Forge refuses entries added once a registry is locked; this stub has no lock, so entries can
     * be added at any time, straight into the vanilla registry or into the own map.
     */
    @Override public void register(ResourceLocation id, V value) {
        if (getKeys().contains(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        if (vanilla != null) Registry.m_122965_(vanilla.get(), id, value);
        else own.put(id, value);
    }

    @Override public V getValue(ResourceLocation id) { return vanilla != null ? vanilla.get().m_7745_(id) : own.get(id); }

    @Override public ResourceLocation getKey(V value) {
        if (vanilla != null) return vanilla.get().m_7981_(value);
        for (Map.Entry<ResourceLocation, V> e : own.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    @Override public Set<ResourceLocation> getKeys() { return vanilla != null ? vanilla.get().m_6566_() : Collections.unmodifiableSet(own.keySet()); }

    @Override public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
