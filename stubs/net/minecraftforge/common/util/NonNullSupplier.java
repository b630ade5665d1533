// Stand-in for Forge's NonNullSupplier: a supplier that never returns null, enough for alvemex.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
