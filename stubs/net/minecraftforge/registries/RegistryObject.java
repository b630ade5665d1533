// Stand-in for Forge's RegistryObject: a reference to an entry filled in when its registry is registered, enough for alvemex.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) { this.name = name; }

    @Override public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }
    public ResourceLocation getId() { return name; }
    public boolean isPresent() { return value != null; }

    @SuppressWarnings("unchecked")
    void updateReference(Object newValue) { value = (T) newValue; }

    @Override public String toString() { return "RegistryObject[" + name + "]"; }
}
