// Stand-in for Minecraft's ParticleType: a named particle kind, enough for alvemex.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;
    public ParticleType(String id) { this.id = id; }
    @Override public String toString() { return "minecraft:" + id; }
}
