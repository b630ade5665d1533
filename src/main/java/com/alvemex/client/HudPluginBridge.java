/*
 * Routes server chat lines that start with the [SFHUD] prefix into HudState. acceptMessage claims
 * any prefixed line, returns false for all other lines, and passes the remainder to applyJson.
 * applyJson parses it as one JSON object and either replaces the whole panel list or sets
 * visibility.
 */
package com.alvemex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Recebe mensagens de chat com o prefixo do HUD e aplica o JSON ao estado do painel. */
public final class HudPluginBridge {
    public static final String PREFIX = "[SFHUD]";
    private HudPluginBridge() {}

    public static boolean acceptMessage(String message) {
        if (message == null || !message.startsWith(PREFIX)) return false;
        // Parse and shape errors are swallowed here, so a prefixed message still returns true even
        // when its JSON was rejected and nothing changed.
        try { applyJson(message.substring(PREFIX.length())); } catch (Exception ignored) {}
        return true;
    }

    public static void applyJson(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        String type = root.has("type") ? root.get("type").getAsString() : "";
        // Type matching ignores case, and an absent type becomes empty; like any unknown type,
        // that changes nothing. Example: {"type":"visibility"} with no visible key sets visible to
        // true.
        if ("panels".equalsIgnoreCase(type)) {
            List<HudState.Panel> panels = new ArrayList<>();
            JsonArray array = root.getAsJsonArray("panels");
            if (array != null) for (JsonElement el : array) {
                JsonObject p = el.getAsJsonObject();
                String id = string(p, "id", "panel");
                String title = string(p, "title", "");
                List<String> lines = new ArrayList<>();
                JsonArray ls = p.getAsJsonArray("lines");
                if (ls != null) for (JsonElement line : ls) lines.add(line.getAsString());
                panels.add(new HudState.Panel(id, title, lines));
            }
            // The list built above replaces all existing panels, and a missing panels array clears
            // them. A missing id becomes panel, a missing title becomes empty, and missing lines
            // become an empty list.
            HudState.setPanels(panels);
        } else if ("visibility".equalsIgnoreCase(type)) {
            HudState.setVisible(bool(root, "visible", true));
        }
    }

    private static String string(JsonObject o, String k, String d) { return o.has(k) ? o.get(k).getAsString() : d; }
    private static boolean bool(JsonObject o, String k, boolean d) { return o.has(k) ? o.get(k).getAsBoolean() : d; }
}
