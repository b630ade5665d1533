// Stand-in for Minecraft's Language: en_us translations read from the classpath's assets/<ns>/lang/en_us.json, enough for alvemex.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public abstract class Language {
    private static volatile Language instance;

    public static Language m_128107_() {
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public abstract String m_118919_(String key, String fallback);
    public String m_6834_(String key) { return m_118919_(key, key); }

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        map.put("chat.type.text", "<%s> %s");
        map.put("chat.type.announcement", "[%s] %s");
        // Minecraft's startup language reads only the minecraft file; this also merges alvemex's,
        // with later files overwriting earlier keys.
        for (String ns : new String[]{"minecraft", "alvemex"}) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception ignored) {}
        }
        return new Language() { public String m_118919_(String key, String fallback) { return map.getOrDefault(key, fallback); } };
    }
}
