// Stand-in for Mojang's InputConstants: key and mouse-button codes and the keys held down (set by the host's input), enough for alvemex.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);
    private static final Set<Integer> DOWN = new HashSet<>();

    /**
     * Ignores the window handle and reads the set filled by setDown, whereas the game asks GLFW
     * for the key's state in that window.
     */
    public static boolean m_84830_(long window, int key) { return DOWN.contains(key); }

    public static void setDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }


    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }

        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }

        @Override
        public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }
        @Override
        public int hashCode() { return type.hashCode() * 31 + value; }
        @Override
        public String toString() { return name; }
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) { this.defaultPrefix = defaultPrefix; }

        public Key m_84895_(int value) { return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + (v == -1 ? "unknown" : String.valueOf(v)), this, v)); }
    }
}
