// Stand-in for Minecraft's RegistryAccess: the access to registries that recipes receive, enough for alvemex.
package net.minecraft.core;

public interface RegistryAccess {
}
