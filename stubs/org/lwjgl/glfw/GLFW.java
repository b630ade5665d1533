// Stand-in for LWJGL's GLFW (no native library here): the key and button codes alvemex names, and key/mouse-button state read from the host's input, enough for alvemex.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

public class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_KEY_G = 71, GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257, GLFW_KEY_TAB = 258,
            GLFW_KEY_KP_ENTER = 335, GLFW_KEY_LEFT_CONTROL = 341, GLFW_KEY_RIGHT_CONTROL = 345;
    private static final Set<Integer> MOUSE = new HashSet<>();

    public static int glfwGetKey(long window, int key) { return InputConstants.m_84830_(window, key) ? GLFW_PRESS : GLFW_RELEASE; }

    public static int glfwGetMouseButton(long window, int button) { return MOUSE.contains(button) ? GLFW_PRESS : GLFW_RELEASE; }

    /** The host's physical mouse button state. */
    public static void setMouseDown(int button, boolean down) { if (down) MOUSE.add(button); else MOUSE.remove(button); }
}
