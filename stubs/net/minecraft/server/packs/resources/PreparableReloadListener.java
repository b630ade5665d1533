// Stand-in for Minecraft's PreparableReloadListener: something reloaded with the resources, enough for alvemex.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                    ProfilerFiller applyProfiler, Executor background, Executor game);

    interface PreparationBarrier {
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
