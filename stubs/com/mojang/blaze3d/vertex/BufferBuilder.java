// Stand-in for Minecraft's BufferBuilder: counts the vertices it is given between begin and end, enough for alvemex.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private int vertices;

    /**
     * capacity is ignored, since no vertex data is stored.
     */
    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode; this.format = format; this.building = true; this.vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    public RenderedBuffer m_231168_() {
        RenderedBuffer out = m_231175_();
        return out.vertexCount == 0 ? null : out;
    }

    /**
     * These setters discard their arguments, whereas the game writes them into its buffer; only
     * m_5752_ does anything, counting one vertex.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}

    public static final class RenderedBuffer {
        final VertexFormat.Mode mode;
        final VertexFormat format;
        final int vertexCount;
        private boolean released;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) { this.mode = mode; this.format = format; this.vertexCount = vertexCount; }

        public void m_231200_() { released = true; }
        public String describe() { return vertexCount + " vertices " + mode + " " + format; }
        boolean released() { return released; }
    }
}
