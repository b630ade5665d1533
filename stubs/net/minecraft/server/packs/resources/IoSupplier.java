// Stand-in for Minecraft's IoSupplier: opens a stream on demand, enough for alvemex.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
