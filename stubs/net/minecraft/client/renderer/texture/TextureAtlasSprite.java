// Stand-in for Minecraft's TextureAtlasSprite: a named region of an atlas with its UV bounds, enough for alvemex.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas, name;
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name, float u0, float v0, float u1, float v1) {
        this.atlas = atlas; this.name = name; this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1;
    }

    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }

    @Override public String toString() { return "TextureAtlasSprite{name=" + name + ", atlas=" + atlas + "}"; }
}
