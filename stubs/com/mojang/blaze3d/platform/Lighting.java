// Stand-in for Minecraft's Lighting: GUI item light setups as no-ops, enough for alvemex.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84930_() {}
    public static void m_84931_() {}
}
