/*
 * Gives client code access to a chat screen's private input box. input finds the first declared
 * field whose type is an EditBox, caches it in a static field for later calls, and reads it from
 * the given screen. insert then passes text to that box and calls m_93692_ with true.
 */
package com.alvemex.client;

import java.lang.reflect.Field;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

public final class ChatAccess {
    private static Field inputField;

    private ChatAccess() {
    }

    public static EditBox input(ChatScreen screen) {
        try {
            // The chat input box is private; locate it by type and cache the field.
            if (inputField == null) {
                for (Field field : ChatScreen.class.getDeclaredFields()) {
                    if (EditBox.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        inputField = field;
                        break;
                    }
                }
            }
            // Yields null when no matching field exists or the reflective read fails, and insert
            // then does nothing.
            return inputField == null ? null : (EditBox) inputField.get(screen);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void insert(ChatScreen screen, String text) {
        EditBox input = input(screen);
        if (input != null) {
            input.m_94164_(text);
            input.m_93692_(true);
        }
    }
}
