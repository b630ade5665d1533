// Stand-in for Forge's NonNullConsumer: a consumer of non-null values, enough for alvemex.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
