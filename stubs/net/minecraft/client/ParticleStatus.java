// Stand-in for Minecraft's ParticleStatus: the particle amount setting, enough for alvemex.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
