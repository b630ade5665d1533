/*
 * Holds the client's HUD settings in static fields: the panel list fed from server messages, panel
 * position, scale and format, info-panel placement, and crosshair and outline appearance. A static
 * initializer seeds one default panel and then loads saved values from alvemex-hud.json in the
 * config directory. Every setter except setPanels stores its value and immediately rewrites that
 * file through save. Panels are never written to the file, so each run starts from the seeded
 * panel.
 */
package com.alvemex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

/** Estado cliente do painel recebido via chat do servidor, salvo em arquivo de configuração. */
public final class HudState {
    public record Panel(String id, String title, List<String> lines) {
        /**
         * Copies the lines so a panel cannot change after construction; the copy rejects null
         * elements.
         */
        public Panel { lines = List.copyOf(lines); }
    }
    private static final List<Panel> PANELS = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("alvemex-hud.json");
    private static boolean visible = true;
    private static int x = -1;
    private static int y = 110;
    private static float scale = 1F;
    private static final int PANEL_BACKGROUND = 0x80000000; /* preto semitransparente */
    public enum PanelFormat { BORDERLESS, DEFAULT, SQUARE }
    private static PanelFormat format = PanelFormat.DEFAULT;
    /* Posição e escala do painel de informações. */
    private static int infoX = -1, infoY = -1;
    private static float infoScale = 0.82F;
    /* Aparência da mira e do contorno. */
    private static float crosshairScale = 1F; private static int crosshairStyle = 0, crosshairRgb = 0xFFFFFF, crosshairAlpha = 255;
    private static int outlineRgb = 0x000000, outlineAlpha = 102; private static boolean outlineRainbow = false;
    static { PANELS.add(new Panel("main", "AlveMex", List.of("Bem-vindo ao Origins", "Painel conectado"))); load(); }
    private HudState() {}

    private static synchronized void load() {
        try {
            // A missing file or a null parse result returns early and keeps the field defaults.
            if (!Files.exists(FILE)) return;
            Saved s = GSON.fromJson(Files.readString(FILE), Saved.class); if (s == null) return;
            // A non-positive saved info scale falls back to 0.82; other values are taken as
            // stored.
            x = s.x; y = s.y; scale = s.scale; infoX = s.ix; infoY = s.iy; infoScale = s.ins <= 0F ? 0.82F : s.ins; visible = s.visible;
            crosshairScale = s.cs; crosshairStyle = s.cstyle; crosshairRgb = s.crgb; crosshairAlpha = s.ca; outlineRgb = s.orgb; outlineAlpha = s.oa; outlineRainbow = s.rainbow;
            // An unknown format name keeps the current format instead of aborting the load.
            try { format = PanelFormat.valueOf(s.format); } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }
    private static synchronized void save() {
        // Snapshots every persisted field and rewrites the whole file. Write errors are ignored,
        // so the in-memory values still apply for this session.
        try { Saved s = new Saved(); s.x = x; s.y = y; s.scale = scale; s.ix = infoX; s.iy = infoY; s.ins = infoScale; s.visible = visible; s.cs = crosshairScale; s.cstyle = crosshairStyle; s.crgb = crosshairRgb; s.ca = crosshairAlpha; s.orgb = outlineRgb; s.oa = outlineAlpha; s.rainbow = outlineRainbow; s.format = format.name(); Files.createDirectories(FILE.getParent()); Files.writeString(FILE, GSON.toJson(s)); } catch (Exception ignored) {}
    }
    /**
     * Returns a copy, so callers cannot alter the stored list.
     */
    public static List<Panel> panels() { return List.copyOf(PANELS); }
    /**
     * Clears and refills the list in place; this list is not saved.
     */
    public static void setPanels(List<Panel> p) { PANELS.clear(); PANELS.addAll(p); }
    public static boolean visible() { return visible; }
    public static void toggleVisible() { visible = !visible; save(); }
    public static void setVisible(boolean v) { visible = v; save(); }
    public static int x() { return x; } public static int y() { return y; } public static void setPosition(int newX, int newY) { x = newX; y = newY; save(); }
    /**
     * Scale is clamped to 0.6–1.6, so 1.8 becomes 1.6 and 0.4 becomes 0.6.
     */
    public static float scale() { return scale; } public static void setScale(float v) { scale = Math.max(0.6F, Math.min(1.6F, v)); save(); }
    public static int panelBackground() { return PANEL_BACKGROUND; }
    public static PanelFormat format() { return format; }
    public static void setFormat(PanelFormat f) { format = f == null ? PanelFormat.DEFAULT : f; save(); }
    /**
     * Ignores the component and returns textColor, which is opaque white.
     */
    public static int tintWhiteIfNeeded(Component ignored) { return textColor(); }
    public static int textColor() { return 0xFFFFFFFF; }
    public static int infoX() { return infoX; } public static int infoY() { return infoY; } public static float infoScale() { return infoScale; }
    public static void setInfoPosition(int newX, int newY) { infoX = newX; infoY = newY; save(); }
    public static void setInfoScale(float v) { infoScale = Math.max(0.55F, Math.min(1.35F, v)); save(); }
    public static void resetInfoEditor() { infoX = -1; infoY = -1; infoScale = 0.82F; save(); }
    public static float crosshairScale() { return crosshairScale; } public static void setCrosshairScale(float v) { crosshairScale = Math.max(0.65F, Math.min(1.6F, v)); save(); }
    /**
     * The style cycles through 0, 1, 2 and 3, then back to 0.
     */
    public static int crosshairStyle() { return crosshairStyle; } public static void nextCrosshairStyle() { crosshairStyle = (crosshairStyle + 1) % 4; save(); }
    /**
     * Only the low 24 bits are kept, so 0xFF123456 becomes 0x123456; alpha is held separately.
     */
    public static int crosshairRgb() { return crosshairRgb; } public static void setCrosshairRgb(int v) { crosshairRgb = v & 0xFFFFFF; save(); }
    public static int crosshairAlpha() { return crosshairAlpha; } public static void setCrosshairAlpha(int v) { crosshairAlpha = Math.max(0, Math.min(255, v)); save(); }
    public static int outlineRgb() { return outlineRgb; } public static void setOutlineRgb(int v) { outlineRgb = v & 0xFFFFFF; save(); }
    public static int outlineAlpha() { return outlineAlpha; } public static void setOutlineAlpha(int v) { outlineAlpha = Math.max(0, Math.min(255, v)); save(); }
    public static boolean outlineRainbow() { return outlineRainbow; } public static void setOutlineRainbow(boolean v) { outlineRainbow = v; save(); }
    /**
     * Resets only the main panel's position, scale and format; info, crosshair and outline
     * settings keep their values.
     */
    public static void resetEditor() { x = -1; y = 110; scale = 1F; format = PanelFormat.DEFAULT; save(); }
    /**
     * Field initializers mirror the HudState defaults, so keys absent from the JSON load as
     * defaults when Gson builds Saved through its constructor.
     */
    private static final class Saved { int x = -1, y = 110, ix = -1, iy = -1, cstyle = 0, crgb = 0xFFFFFF, ca = 255, orgb = 0x000000, oa = 102; float scale = 1F, ins = 0.82F, cs = 1F; boolean visible = true, rainbow = false; String format = "DEFAULT"; }
}
