/*
 * Draws a custom sidebar HUD and cancels the vanilla scoreboard overlay in its place. Each frame
 * it lays out a logo, the current date and time, and panels. The panel lines come from
 * VanillaScoreboardCompat when it returns a snapshot and from HudState panels otherwise. Layout is
 * computed in unscaled units, scaled by HudState.scale() and clamped to the screen, and the scaled
 * bounds go into static fields that hit and the bound getters expose in the package. Those fields
 * hold only the last frame drawn, so they go stale while the HUD is hidden.
 */
package com.alvemex.client;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HudOverlay {

    private static final ResourceLocation SCOREBOARD_TITLE =
            new ResourceLocation("alvemex", "textures/gui/scoreboard_title.png");

    private static final java.time.format.DateTimeFormatter DATE_TIME =
            java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy • HH:mm");

    /**
     * Bounds of the last drawn HUD in screen pixels after scaling; all zero until the first
     * render.
     */
    private static int lastX;
    private static int lastY;
    private static int lastW;
    private static int lastH;

    private HudOverlay() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideVanillaScoreboard(RenderGuiOverlayEvent.Pre event) {
        // Cancelled at highest priority so the vanilla sidebar never draws, even while the custom
        // HUD is toggled off.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.SCOREBOARD.id())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();

        // Skipped when the f_92062_ option is set or when HudState reports the HUD as hidden.
        if (mc.f_91066_.f_92062_ || !HudState.visible()) {
            return;
        }

        // Also skipped over any container screen, AlveMexTabScreen and HudPositionScreen.
        if (mc.f_91080_ instanceof AbstractContainerScreen
                || mc.f_91080_ instanceof AlveMexTabScreen
                || mc.f_91080_ instanceof HudPositionScreen) {
            return;
        }

        renderPanels(event.getGuiGraphics(), mc.f_91062_, event.getGuiGraphics().m_280182_(), event.getGuiGraphics().m_280206_());
    }

    static boolean hit(double mx, double my) {
        // The bounds are half-open, so a point on the right or bottom edge misses; e.g. lastX 10
        // and lastW 100 accept x from 10 up to but not including 110.
        return mx >= lastX && mx < lastX + lastW && my >= lastY && my < lastY + lastH;
    }

    static int boundX() { return lastX; }
    static int boundY() { return lastY; }
    static int boundW() { return lastW; }
    static int boundH() { return lastH; }

    static void renderPanels(GuiGraphics g, Font font, int sw, int sh) {
        // A vanilla snapshot takes precedence; the HudState panels are drawn only when there is
        // none.
        VanillaScoreboardCompat.Snapshot vanilla = VanillaScoreboardCompat.snapshot();
        if (vanilla != null) {
            renderVanillaSidebar(g, font, sw, sh, vanilla);
            return;
        }
        renderBridgePanels(g, font, sw, sh);
    }

    private static void renderVanillaSidebar(GuiGraphics g, Font font, int sw, int sh, VanillaScoreboardCompat.Snapshot board) {
        float s = HudState.scale();
        List<Component> lines = board.lines();

        // Blank lines split the sidebar into separate panels
        List<List<Component>> sections = new ArrayList<>();
        List<Component> current = new ArrayList<>();
        for (Component line : lines) {
            if (line.getString().isBlank()) {
                // Runs of blank lines collapse, and blank lines at the start or end make no empty
                // section; e.g. [A, '', '', B] gives sections [A] and [B].
                if (!current.isEmpty()) {
                    sections.add(List.copyOf(current));
                    current.clear();
                }
            } else {
                current.add(line);
            }
        }
        if (!current.isEmpty()) sections.add(List.copyOf(current));
        // An empty or all-blank board still yields one empty section, so at least one panel is
        // drawn to hold the title.
        if (sections.isEmpty()) sections.add(List.of());

        // Width is the widest non-blank line or title plus 20, at least 112 and at most 300; e.g.
        // a 150-pixel line gives 170.
        int panelW = Math.max(112, font.m_92852_(board.title()) + 20);
        for (Component line : lines) {
            if (!line.getString().isBlank()) panelW = Math.max(panelW, font.m_92852_(line) + 20);
        }
        panelW = Math.min(300, panelW);

        int logoW = 112;
        int logoH = 42;
        int contentW = Math.max(logoW, panelW);
        int panelsH = 0;
        for (List<Component> section : sections) {
            int rows = section.size();
            panelsH += 12 + rows * 12;
        }
        // Each section takes 12 plus 12 per row, with a 4-pixel gap between sections, plus 12 for
        // a non-blank title; e.g. sections of 2 and 3 rows with a title give 36 + 48 + 4 + 12 =
        // 100.
        panelsH += Math.max(0, sections.size() - 1) * 4 + (board.title().getString().isBlank() ? 0 : 12);
        int baseH = logoH + 3 + font.f_92710_ + 6 + panelsH;
        int scaledW = Math.round(contentW * s);
        int scaledH = Math.round(baseH * s);
        // A negative HudState.x anchors the HUD 8 pixels from the right edge. Otherwise x and y
        // stay 4 pixels inside every edge, and the left or top limit wins when the HUD is larger
        // than the screen; e.g. sw 400, scaledW 150, x 300 clamps to 246.
        int sx = HudState.x() < 0 ? sw - scaledW - 8 : Math.min(Math.max(4, HudState.x()), Math.max(4, sw - scaledW - 4));
        int sy = Math.min(Math.max(4, HudState.y()), Math.max(4, sh - scaledH - 4));
        // Recorded before drawing, so hit() tests against what this frame shows.
        lastX = sx; lastY = sy; lastW = scaledW; lastH = scaledH;

        g.m_280168_().m_85836_();
        // Translating and then scaling makes every coordinate below an unscaled offset from the
        // HUD's top-left corner.
        g.m_280168_().m_252880_(sx, sy, 0);
        g.m_280168_().m_85841_(s, s, 1f);

        int centerX = contentW / 2;
        g.m_280411_(SCOREBOARD_TITLE, centerX - logoW / 2, 0, logoW, logoH, 0, 0, 256, 107, 256, 107);

        int dateY = logoH + 3;
        g.m_280137_(font, LocalDateTime.now().format(DATE_TIME), centerX, dateY, HudState.textColor());

        int py = dateY + font.f_92710_ + 6;
        int x = Math.max(0, (contentW - panelW) / 2);
        boolean first = true;
        for (List<Component> section : sections) {
            int rows = section.size();
            // Only the first panel carries the title row, matching the single 12 added for the
            // title in panelsH.
            int titleRows = first && !board.title().getString().isBlank() ? 1 : 0;
            int h = 12 + (titleRows + rows) * 12;
            panel(g, x, py, panelW, h, HudState.panelBackground());
            int y = py + 7;
            if (titleRows == 1) {
                g.m_280614_(font, board.title(), x + 8, y, HudState.tintWhiteIfNeeded(board.title()), false);
                y += 12;
            }
            for (Component line : section) {
                g.m_280614_(font, line, x + 8, y, HudState.tintWhiteIfNeeded(line), false);
                y += 12;
            }
            // Steps down by the panel height plus the same 4-pixel gap counted in panelsH.
            py += h + 4;
            first = false;
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Unlike the vanilla path, panels sit side by side in one row, each 92 to 220 wide with
     * 6-pixel gaps, and the block height uses only the tallest panel.
     */
    private static void renderBridgePanels(GuiGraphics g, Font font, int sw, int sh) {
        float s = HudState.scale();
        List<HudState.Panel> panels = HudState.panels();
        int gap = 6;

        int[] widths = new int[panels.size()];
        int total = 0;
        int maxPanelH = 0;

        for (int i = 0; i < panels.size(); i++) {
            HudState.Panel p = panels.get(i);
            int w = Math.max(92, font.m_92895_(p.title()) + 20);

            for (String line : p.lines()) {
                w = Math.max(w, font.m_92895_(line) + 20);
            }

            widths[i] = Math.min(220, w);
            // The gap is added before every panel but the first, so total is the sum of the widths
            // plus 6 per gap; e.g. widths 100 and 120 give 226.
            total += widths[i] + (i == 0 ? 0 : gap);

            int titleRows = p.title().isEmpty() ? 0 : 1;
            maxPanelH = Math.max(maxPanelH, 12 + (titleRows + p.lines().size()) * 12);
        }

        int logoW = 112;
        int logoH = 42;
        // contentW is at least the 112-pixel logo width; the panel row is centred in it, so a
        // narrower row gets equal side margins.
        int contentW = Math.max(logoW, total);
        int baseH = logoH + 3 + font.f_92710_ + 6 + maxPanelH;
        int scaledW = Math.round(contentW * s);
        int scaledH = Math.round(baseH * s);
        int sx = HudState.x() < 0 ? sw - scaledW - 8 : Math.min(Math.max(4, HudState.x()), Math.max(4, sw - scaledW - 4));
        int sy = Math.min(Math.max(4, HudState.y()), Math.max(4, sh - scaledH - 4));
        lastX = sx; lastY = sy; lastW = scaledW; lastH = scaledH;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(sx, sy, 0);
        g.m_280168_().m_85841_(s, s, 1f);

        int centerX = contentW / 2;
        g.m_280411_(SCOREBOARD_TITLE, centerX - logoW / 2, 0, logoW, logoH, 0, 0, 256, 107, 256, 107);

        int dateY = logoH + 3;
        g.m_280137_(font, LocalDateTime.now().format(DATE_TIME), centerX, dateY, HudState.textColor());

        int panelY = dateY + font.f_92710_ + 6;

        int x = Math.max(0, (contentW - total) / 2);
        for (int i = 0; i < panels.size(); i++) {
            HudState.Panel p = panels.get(i);
            int w = widths[i];

            int titleRows = p.title().isEmpty() ? 0 : 1;
            int h = 12 + (titleRows + p.lines().size()) * 12;
            panel(g, x, panelY, w, h, HudState.panelBackground());

            if (!p.title().isEmpty()) {
                g.m_280056_(font, p.title(), x + 8, panelY + 7, HudState.textColor(), false);
            }

            int ly = panelY + 7 + titleRows * 12;
            for (String line : p.lines()) {
                g.m_280056_(font, line, x + 8, ly, HudState.textColor(), false);
                ly += 12;
            }

            x += w + gap;
        }

        g.m_280168_().m_85849_();
    }


    private static void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
        // SQUARE fills one rectangle. DEFAULT builds the shape from a centre band and two 2-pixel
        // side strips that stop 2 pixels short of top and bottom. Any other format draws no
        // background, but the panel text is still drawn.
        switch (HudState.format()) {
            case SQUARE -> g.m_280509_(x, y, x + w, y + h, color);
            case DEFAULT -> {
                // Clipped corners
                g.m_280509_(x + 2, y, x + w - 2, y + h, color);
                g.m_280509_(x, y + 2, x + 2, y + h - 2, color);
                g.m_280509_(x + w - 2, y + 2, x + w, y + h - 2, color);
            }
            default -> {}
        }
    }
}
