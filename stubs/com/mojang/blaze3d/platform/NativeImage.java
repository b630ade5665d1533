// Stand-in for Minecraft's NativeImage: a real int pixel buffer (0xAABBGGRR like the game's), PNG in/out via ImageIO, enough for alvemex.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored here; a Java array always starts zeroed.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width; this.height = height; this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Could not load image");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) image.m_84988_(x, y, swap(read.getRGB(x, y)));
        return image;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) { check(x, y); return pixels()[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { check(x, y); pixels()[y * width + x] = abgr; }

    public void m_85034_(int x, int y, int w, int h, NativeImage dest) {
        for (int dy = 0; dy < dest.height; dy++) for (int dx = 0; dx < dest.width; dx++)
            dest.m_84988_(dx, dy, m_84985_(x + dx * w / dest.width, y + dy * h / dest.height));
    }

    /**
     * Leaves the pixels unchanged in this stub, whereas the game reads the bound texture back from
     * the GPU into the image.
     */
    public void m_85045_(int level, boolean opaque) {}

    public void m_85122_() {
        int[] p = pixels(), row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width, b = (height - 1 - y) * width;
            System.arraycopy(p, a, row, 0, width); System.arraycopy(p, b, p, a, width); System.arraycopy(row, 0, p, b, width);
        }
    }

    public byte[] m_85121_() throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) out.setRGB(x, y, swap(m_84985_(x, y)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    @Override public void close() { pixels = null; }

    private int[] pixels() { if (pixels == null) throw new IllegalStateException("Image is not allocated."); return pixels; }
    private void check(int x, int y) { if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")"); }
    private static int swap(int c) { return c & 0xFF00FF00 | (c >> 16 & 0xFF) | (c & 0xFF) << 16; }
}
