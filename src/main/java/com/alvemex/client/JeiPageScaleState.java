/*
 * Holds the JEI page scale in memory, clamped to MIN..MAX and defaulting to MAX. The value is
 * loaded lazily from config/alvemex-jei-page.json on the first get, set or save, and save writes
 * it back as pretty-printed JSON.
 */
package com.alvemex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModList;

public final class JeiPageScaleState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Path.of("config", "alvemex-jei-page.json");
    public static final float MIN = 0.45F;
    public static final float MAX = 1.0F;
    private static float scale = MAX;
    private static boolean loaded;

    private JeiPageScaleState() {}

    public static boolean installed() { return ModList.get().isLoaded("jei"); }

    public static float get() {
        load();
        return scale;
    }

    public static void set(float value) {
        load();
        scale = clamp(value);
    }

    public static void save() {
        load();
        try {
            Files.createDirectories(FILE.getParent());
            // Write errors are ignored and the in-memory value stays in effect.
            Files.writeString(FILE, GSON.toJson(new State(scale)), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    private static void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing, unreadable or malformed file is tried only
        // once and the default is kept.
        loaded = true;
        try {
            if (Files.exists(FILE)) {
                State state = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), State.class);
                // A stored value outside the range is clamped, for example 2.0 loads as 1.0.
                if (state != null) scale = clamp(state.scale);
            }
        } catch (Exception ignored) {
        }
    }

    private static float clamp(float value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private record State(float scale) {}
}
