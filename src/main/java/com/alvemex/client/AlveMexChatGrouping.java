/*
 * Decides whether a chat message joins the previous one's group. prefix builds a key from a
 * bracketed tag such as "[Staff]", allowing up to four symbol or private-use characters before it,
 * and lowercases it to "prefix:staff". merge needs equal non-empty keys, a receive time that does
 * not go backwards, and a length of at most 8192.
 */
package com.alvemex.client;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AlveMexChatGrouping {
    private static final long WINDOW_MS = 2000L;
    private static final int MAX_LENGTH = 8192;
    private static final Pattern PREFIX = Pattern.compile(
            "^\\s*(?:[\\p{Co}\\p{So}]\\s*){0,4}\\[([^\\]\\r\\n]{1,32})\\]");

    private AlveMexChatGrouping() {
    }

    static String prefix(String plain) {
        final Matcher matcher = PREFIX.matcher(plain);
        if (!matcher.find()) return "";
        final String value = matcher.group(1).strip()
                .toLowerCase(Locale.ROOT);
        return value.isEmpty() ? "" : "prefix:" + value;
    }

    static boolean merge(String previousKey, String key,
            long previousTime, long receivedAt, int length) {
        return !previousKey.isEmpty()
                && previousKey.equals(key)
                && receivedAt >= previousTime
                && (previousKey.startsWith("player:")
                || receivedAt - previousTime <= WINDOW_MS)
                && length <= MAX_LENGTH;
    }
}
