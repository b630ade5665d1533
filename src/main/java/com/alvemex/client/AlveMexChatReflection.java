/*
 * Reflection helpers that read private state of a chat screen and its command suggestions: the
 * starting chat text, the CommandSuggestions instance, the rectangle of the open suggestion list
 * and the command usage lines. They can also move that rectangle and run a no-argument refresh
 * method. Each lookup tries a few fixed names first, then falls back to scanning declared fields
 * by type. Any reflective failure becomes null, an empty list or a no-op instead of an exception.
 * The two static Field caches and the lookup flag are shared state, filled lazily the first time a
 * suggestion rectangle is requested.
 */
package com.alvemex.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.util.FormattedCharSequence;

final class AlveMexChatReflection {
    /**
     * Stays null if the one-time scan finds nothing, and because the flag below is set before that
     * scan, a failed scan is never repeated.
     */
    private static Field suggestionWindowField;
    /**
     * Unlike the window field, this cache is searched again on every call while it is still null.
     */
    private static Field suggestionRectField;
    private static boolean suggestionWindowLookupDone;

    private AlveMexChatReflection() {}

    /**
     * Each named field must be a non-static String declared on ChatScreen, and a name whose field
     * holds null falls through to the next name. The fallback scan returns only text starting with
     * "/", so other String fields are skipped, and "" is returned when nothing matches.
     */
    static String initialText(ChatScreen vanilla) {
        for (String fieldName : new String[] {"initial", "f_95576_", "originalChatText"}) {
            Object value = readByName(vanilla, fieldName, String.class);
            if (value instanceof String text) {
                return text;
            }
        }
        for (Field field : ChatScreen.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            Object value = readField(vanilla, field);
            if (value instanceof String text && text.startsWith("/")) {
                return text;
            }
        }
        return "";
    }

    /**
     * Returns the first readable, non-null instance field whose declared type is
     * CommandSuggestions or a subtype of it, and null otherwise.
     */
    static CommandSuggestions suggestions(ChatScreen screen) {
        for (Field field : ChatScreen.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !CommandSuggestions.class.isAssignableFrom(field.getType())) {
                continue;
            }
            Object value = readField(screen, field);
            if (value instanceof CommandSuggestions suggestions) {
                return suggestions;
            }
        }
        return null;
    }

    /**
     * Resolves the rectangle in two steps: the SuggestionsList field on CommandSuggestions, then
     * the first Rect2i instance field on that list's runtime class. It returns the Rect2i object
     * stored in that field, so changes made through it affect the list itself.
     */
    private static Rect2i suggestionRectangle(CommandSuggestions suggestions) {
        if (suggestions == null) {
            return null;
        }
        // The SuggestionsList field is looked up only once and then cached.
        if (!suggestionWindowLookupDone) {
            // The flag is set before the scan, so a class with no matching field is scanned only
            // once.
            suggestionWindowLookupDone = true;
            for (Field field : CommandSuggestions.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType().getSimpleName().equals("SuggestionsList")) {
                    suggestionWindowField = field;
                    break;
                }
            }
        }
        if (suggestionWindowField == null) {
            return null;
        }
        Object list = readField(suggestions, suggestionWindowField);
        if (list == null) {
            return null;
        }
        if (suggestionRectField == null) {
            // The field is taken from the runtime class of the first list seen, and later lists
            // are read through that same field.
            for (Field field : list.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() == Rect2i.class) {
                    suggestionRectField = field;
                    break;
                }
            }
        }
        if (suggestionRectField == null) {
            return null;
        }
        Object value = readField(list, suggestionRectField);
        return value instanceof Rect2i rect ? rect : null;
    }

    static boolean cursorInSuggestions(CommandSuggestions suggestions, double mouseX, double mouseY) {
        Rect2i rect = suggestionRectangle(suggestions);
        // The doubles are truncated toward zero before the test, so 10.9 becomes 10 and -0.5
        // becomes 0. The result is false whenever no rectangle is found.
        return rect != null && rect.m_110087_((int) mouseX, (int) mouseY);
    }

    static void repositionSuggestions(CommandSuggestions suggestions, AlveMexChatLayout layout, int screenWidth, int screenHeight) {
        Rect2i rect = suggestionRectangle(suggestions);
        if (rect == null) {
            return;
        }
        // Example: layout.x 40 gives left 45. With m_110085_ at 300, m_110090_ at 120 and a
        // screenWidth of 400, x = max(45, min(300, 278)) = 278. If the two bounds conflict, the
        // left bound wins.
        int left = Math.max(2, layout.x + 5);
        int x = Math.max(left, Math.min(rect.m_110085_(), screenWidth - rect.m_110090_() - 2));
        // Example: inputTop 200 gives bottom 197, and an m_110091_ of 60 gives y 137. A value
        // taller than bottom is clamped so that y is 2.
        int bottom = layout.inputTop - 3;
        int y = Math.max(2, bottom - rect.m_110091_());
        rect.m_173049_(x, y);
    }

    static void refreshSuggestions(CommandSuggestions suggestions) {
        if (suggestions == null) {
            return;
        }
        invokeNoArg(suggestions, "updateCommandInfo", "m_93910_");
    }

    /**
     * Returns the list object read from the field itself, not a new list. Because an empty list
     * passes the check, an empty list in an earlier field is returned even when a later field
     * holds lines.
     */
    static List<FormattedCharSequence> commandUsageLines(CommandSuggestions suggestions) {
        if (suggestions == null) {
            return Collections.emptyList();
        }
        for (String fieldName : new String[] {"commandUsage", "f_93829_"}) {
            Object value = readAnyByName(suggestions, fieldName);
            if (value instanceof List<?> list && looksLikeFormattedList(list)) {
                @SuppressWarnings("unchecked")
                List<FormattedCharSequence> typed = (List<FormattedCharSequence>) list;
                return typed;
            }
        }
        for (Field field : CommandSuggestions.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !List.class.isAssignableFrom(field.getType())) {
                continue;
            }
            Object value = readField(suggestions, field);
            if (value instanceof List<?> list && looksLikeFormattedList(list)) {
                @SuppressWarnings("unchecked")
                List<FormattedCharSequence> typed = (List<FormattedCharSequence>) list;
                return typed;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only the first element is type-checked, and an empty list always passes.
     */
    private static boolean looksLikeFormattedList(List<?> list) {
        return list.isEmpty() || list.get(0) instanceof FormattedCharSequence;
    }

    /**
     * The field is always looked up on ChatScreen.class, whatever the runtime class of target is.
     */
    private static Object readByName(Object target, String name, Class<?> expectedType) {
        try {
            Field field = ChatScreen.class.getDeclaredField(name);
            if (field.getType() != expectedType || Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            return readField(target, field);
        } catch (NoSuchFieldException | SecurityException ignored) {
            return null;
        }
    }

    /**
     * getDeclaredField does not search superclasses, so when target is a subclass, a field
     * declared on its parent is not found and null is returned.
     */
    private static Object readAnyByName(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            if (Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            return readField(target, field);
        } catch (NoSuchFieldException | SecurityException ignored) {
            return null;
        }
    }

    /**
     * An exception thrown inside the invoked method is caught like any lookup failure, so the next
     * name is still tried.
     */
    private static void invokeNoArg(Object target, String... names) {
        for (String name : names) {
            try {
                Method method = target.getClass().getDeclaredMethod(name);
                if (!method.canAccess(target)) {
                    method.setAccessible(true);
                }
                method.invoke(target);
                return;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next mapped method name.
            }
        }
    }

    /**
     * setAccessible can throw a RuntimeException when access is denied, and that also yields null.
     * A null result therefore means either that the field is unreadable or that it holds null.
     */
    private static Object readField(Object target, Field field) {
        try {
            if (!field.canAccess(target)) {
                field.setAccessible(true);
            }
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }
}
