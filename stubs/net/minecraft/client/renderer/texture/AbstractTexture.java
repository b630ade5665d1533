// Stand-in for Minecraft's AbstractTexture: a texture object with its filter flags, enough for alvemex.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean f_117950_;
    protected boolean f_117951_;

    public void m_117960_(boolean blur, boolean mipmap) { f_117950_ = blur; f_117951_ = mipmap; }

    @Override public void close() {}
}
