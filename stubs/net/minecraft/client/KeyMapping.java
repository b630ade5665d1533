// Stand-in for Minecraft's KeyMapping: a named key binding with down state and queued clicks, enough for alvemex.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public static void m_90837_(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key.equals(key)) m.clickCount++;
    }

    public static void m_90835_(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) if (m.key.equals(key)) m.m_7249_(down);
    }

    /**
     * Only clears the down state; Minecraft's releaseAll also drops any queued clicks.
     */
    public static void m_90847_() { for (KeyMapping m : ALL.values()) m.isDown = false; }

    /** Reads the held keyboard keys again (when a screen closes). */
    public static void m_90829_() {
        for (KeyMapping m : ALL.values()) if (m.key.m_84868_() == InputConstants.Type.KEYSYM && m.key.m_84873_() != -1) m.isDown = InputConstants.m_84830_(0L, m.key.m_84873_());
    }

    public boolean m_90857_() { return isDown; }
    public void m_7249_(boolean down) { this.isDown = down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1 ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public InputConstants.Key getKey() { return key; }

    /**
     * Orders by name only; Minecraft sorts by category first, then by translated name.
     */
    @Override
    public int compareTo(KeyMapping other) { return name.compareTo(other.name); }
}
