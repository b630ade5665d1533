/*
 * Static entry points passing permission data to AlveMexTextPanel: receivePermission queues its
 * call through mc.execute, while the system-message and clear calls run directly on the caller's
 * thread.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;

/**
 * Forwards permission messages to AlveMexTextPanel.
 */
public final class AlveMexTextPanelAccess {
    private AlveMexTextPanelAccess() {}

    public static void receivePermission(String payload) {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> AlveMexTextPanel.onPermissionPayload(payload));
    }

    public static boolean receiveSystemPermission(String payload) {
        return AlveMexTextPanel.onPermissionSystemMessage(payload);
    }

    public static void clearPermission() {
        AlveMexTextPanel.clearPermissionState();
    }
}
