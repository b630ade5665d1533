package com.alvemex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class EmojiLoader {
    private static final ResourceLocation DEFAULT_FONT = new ResourceLocation("minecraft", "font/default.json");
    private static List<EmojiEntry> cache = List.of();

    private EmojiLoader() {
    }

    /**
     * Reads every resource returned for minecraft:font/default.json. Only bitmap providers whose
     * file contains "emojis/", ignoring case, contribute. Each code point becomes one entry. A
     * duplicate glyph keeps its first occurrence, in resource order. A resource that fails to
     * parse is skipped. The result always replaces the cache, even when empty.
     */
    public static List<EmojiEntry> load() {
        List<EmojiEntry> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try {
            List<Resource> stack = Minecraft.m_91087_().m_91098_().m_213829_(DEFAULT_FONT);
            for (Resource resource : stack) {
                try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                    com.google.gson.JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonArray providers = root.getAsJsonArray("providers");
                    if (providers == null) continue;

                    for (JsonElement el : providers) {
                        if (!el.isJsonObject()) continue;
                        com.google.gson.JsonObject provider = el.getAsJsonObject();
                        if (!"bitmap".equals(getString(provider, "type"))) continue;
                        String file = getString(provider, "file");
                        if (file == null || !file.toLowerCase(java.util.Locale.ROOT).contains("emojis/")) continue;

                        JsonArray chars = provider.getAsJsonArray("chars");
                        if (chars == null) continue;
                        for (JsonElement rowEl : chars) {
                            // getAsString throws on a non-primitive row, which abandons the rest
                            // of this resource through the catch below.
                            String row = rowEl.getAsString();
                            row.codePoints().forEach(cp -> {
                                // Code point 0 and whitespace never become entries.
                                if (cp == 0 || Character.isWhitespace(cp)) return;
                                String glyph = new String(Character.toChars(cp));
                                if (seen.add(glyph)) {
                                    result.add(new EmojiEntry(glyph, file));
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        cache = List.copyOf(result);
        return cache;
    }

    public static List<EmojiEntry> get() {
        // An empty cache counts as not loaded, so when no emojis exist every call rescans the font
        // resources.
        return cache.isEmpty() ? load() : cache;
    }

    /**
     * Null for a missing key or a non-primitive value such as an object or array.
     */
    private static String getString(com.google.gson.JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
