// Stand-in for Mojang's Window: the game window at a fixed 854x480 with GUI scale 2 (427x240 GUI pixels), enough for alvemex.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long window = 1L;
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0;

    public Window() {}

    public long m_85439_() { return window; }
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
