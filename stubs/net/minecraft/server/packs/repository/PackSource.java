// Stand-in for Minecraft's PackSource: where a pack came from, enough for alvemex.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource f_10528_ = () -> "built-in";
    String name();
}
