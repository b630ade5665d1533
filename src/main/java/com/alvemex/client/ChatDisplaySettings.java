/*
 * Keeps a chat scale and a text scale in static fields tied to one profile UUID, and reloads them
 * from that UUID's properties file under the Forge config directory whenever the current UUID
 * differs from the cached one. Every public getter and setter first calls refresh, so values
 * follow account switches lazily. Setters and reset then clamp the values and write the file back,
 * all under the class lock.
 */
package com.alvemex.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Persists one player's chat and text scale in that player's client.
 *
 * <p>The file name is the player's Minecraft UUID, so every account on the same
 * client receives an independent setting and switching accounts applies the
 * current account's saved display size immediately.</p>
 */
public final class ChatDisplaySettings {
    /**
     * UUID whose file the scales came from; null means no profile, in which case nothing is
     * written.
     */
    private static UUID activeProfile;
    private static float chatScale = 1F;
    private static float textScale = 1F;

    private ChatDisplaySettings() {
    }

    /**
     * Yields null while minecraft.f_91074_ is null; otherwise the UUID from m_20148_().
     */
    private static UUID currentProfile() {
        var minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20148_();
    }

    private static Path settingsFile(UUID profile) {
        return FMLPaths.CONFIGDIR.get().resolve("alvemex").resolve("chat_profiles")
                .resolve(profile.toString() + ".properties");
    }

    /**
     * Returns at once when the profile is unchanged, null to null included. On a change both
     * scales drop to 1 before loading, so an account with no file, or a file missing a key, starts
     * at 1 rather than the previous account's values.
     */
    private static synchronized void refresh() {
        var profile = currentProfile();
        if (Objects.equals(activeProfile, profile)) {
            return;
        }
        activeProfile = profile;
        chatScale = 1F;
        textScale = 1F;
        if (profile == null) {
            return;
        }
        var properties = new Properties();
        try (InputStream input = Files.newInputStream(settingsFile(profile))) {
            properties.load(input);
            chatScale = clamp(Float.parseFloat(properties.getProperty("chatScale", "1")));
            textScale = clamp(Float.parseFloat(properties.getProperty("textScale", "1")));
        } catch (Exception ignored) {
            // A missing or damaged file falls back to the original 100% scale.
        }
    }

    /**
     * Limits scales to 0.70–1.50 and turns NaN or infinity into 1; for example 2.0 becomes 1.50
     * and 0.5 becomes 0.70.
     */
    private static float clamp(float scale) {
        return Float.isFinite(scale) ? Math.max(0.70F, Math.min(1.50F, scale)) : 1F;
    }

    /**
     * Without a profile, changes stay in memory only and are replaced by loaded values once
     * refresh sees a profile.
     */
    private static synchronized void save() {
        if (activeProfile == null) {
            return;
        }
        var properties = new Properties();
        // Locale.ROOT keeps '.' as the decimal separator so Float.parseFloat reads it back; 1.25
        // is stored as 1.25.
        properties.setProperty("chatScale", String.format(Locale.ROOT, "%.2f", chatScale));
        properties.setProperty("textScale", String.format(Locale.ROOT, "%.2f", textScale));
        var path = settingsFile(activeProfile);
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "AlveMex chat visual options for this player");
            }
        } catch (Exception ignored) {
            // Visual preferences must never interrupt the player.
        }
    }

    public static synchronized float chatScale() {
        refresh();
        return chatScale;
    }

    public static synchronized float textScale() {
        refresh();
        return textScale;
    }

    public static synchronized void setChatScale(float scale) {
        refresh();
        chatScale = clamp(scale);
        save();
    }

    public static synchronized void setTextScale(float scale) {
        refresh();
        textScale = clamp(scale);
        save();
    }

    public static synchronized void reset() {
        refresh();
        chatScale = 1F;
        textScale = 1F;
        save();
    }
}
