// Stand-in for Minecraft's RepositorySource: something that offers packs, enough for alvemex.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void m_7686_(Consumer<Pack> consumer);
}
