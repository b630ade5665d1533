// Stand-in for Minecraft's SimpleParticleType: a particle kind with no options, enough for alvemex.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String id) { super(id); }
    @Override public SimpleParticleType m_6012_() { return this; }
}
