/*
 * Draws a player list screen: a centred logo, a grid of player cards sorted by displayed name, a
 * page control, a status bar with the player count and own ping, and a rotating message bar. On
 * each frame, m_88315_ sizes the grid with bestReadableLayout and layoutFor, clamps the page,
 * draws the cards and records their boxes in cards. m_6375_ then hit-tests the page arrows, the
 * message bar and those recorded cards, using geometry it recomputes to match the drawing. Key
 * events go through setMovementKey, and GLFW_KEY_TAB in m_7920_ calls m_7379_.
 */
package com.alvemex.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import org.lwjgl.glfw.GLFW;

public final class AlveMexTabScreen extends Screen {
    private static final ResourceLocation TITLE = new ResourceLocation("alvemex", "textures/gui/scoreboard_title.png");
    private static final int BASE_CARD_W = 190;
    private static final int BASE_CARD_H = 30;
    private static final int BASE_GAP = 5;
    /**
     * Hard cap on cards per page; the page capacity and the search in bestReadableLayout are both
     * clamped to it.
     */
    private static final int MAX_PLAYERS_PER_PAGE = 50;
    /**
     * Smallest card size bestReadableLayout accepts; a layout scaled below 112 by 22 makes it try
     * fewer cards per page instead.
     */
    private static final int MIN_READABLE_CARD_W = 112;
    private static final int MIN_READABLE_CARD_H = 22;

    /**
     * Kept between frames and clamped on each draw, so it stays valid when players leave and
     * pageCount shrinks.
     */
    private int currentPage = 0;
    private int pageCount = 1;

    /**
     * Hit boxes from the most recent draw; cleared and refilled every frame, and read by cardAt
     * for the tooltip and clicks.
     */
    private final List<Card> cards = new ArrayList<>();

    public AlveMexTabScreen() {
        super(Component.m_237113_("Lumora TAB"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Propositalmente não chamamos renderBackground/renderDirtBackground.
        // Assim, quando a GUI abre, o mundo continua vivo e atrás do painel do TAB.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);

        int logoW = 144;
        int logoH = 60;
        // Draws the whole 256x107 texture region scaled into a 144x60 box, centred on f_96543_ and
        // 8 pixels from the top.
        g.m_280411_(TITLE, this.f_96543_ / 2 - logoW / 2, 8, logoW, logoH, 0, 0, 256, 107, 256, 107);

        List<PlayerInfo> allPlayers = players();

        // Reservamos pouco espaço no topo para a logo.
        int availableTop = 76;
        // The bottom 54 pixels are left for the page control, status bar and message bar; the max
        // keeps at least 24 pixels of grid height on very short screens.
        int availableBottom = Math.max(availableTop + 24, this.f_96544_ - 54);
        int availableW = Math.max(80, this.f_96543_ - 24);
        int availableH = Math.max(24, availableBottom - availableTop);

        // O objetivo é NÃO reduzir a página quando ela couber.
        // Ex.: 10/50 -> todo mundo aparece; 50/50 -> todo mundo aparece reduzido.
        // A paginação só entra depois de 50 jogadores ou se a tela for pequena demais.
        PageLayout layout = bestReadableLayout(Math.min(MAX_PLAYERS_PER_PAGE, Math.max(1, allPlayers.size())), availableW, availableH);
        // capacity is the largest count that still fits readably; with 120 players and capacity
        // 50, pageCount = (120 + 49) / 50 = 3.
        int perPage = Math.max(1, Math.min(MAX_PLAYERS_PER_PAGE, layout.capacity()));
        this.pageCount = Math.max(1, (allPlayers.size() + perPage - 1) / perPage);
        this.currentPage = Math.max(0, Math.min(this.currentPage, this.pageCount - 1));

        int from = Math.min(allPlayers.size(), this.currentPage * perPage);
        int to = Math.min(allPlayers.size(), from + perPage);
        List<PlayerInfo> players = allPlayers.subList(from, to);

        int count = Math.max(1, players.size());
        // Laid out again for only this page's players, so a short last page (20 of 120) gets
        // larger cards than the full pages; count stays at least 1, so an empty list still yields
        // a valid layout.
        layout = bestReadableLayout(count, availableW, availableH);
        int bestCols = layout.cols();
        int bestRows = (count + bestCols - 1) / bestCols;
        int cardW = layout.cardW();
        int cardH = layout.cardH();
        int gap = layout.gap();

        int totalH = bestRows * cardH + Math.max(0, bestRows - 1) * gap;
        // Centres the grid vertically; when the grid is taller than the space, the offset is
        // clamped to 0 and the grid starts at availableTop.
        int startY = availableTop + Math.max(0, (availableH - totalH) / 2);

        this.cards.clear();

        for (int i = 0; i < players.size(); i++) {
            int row = i / bestCols;
            // Each row is centred on its own, so a partial last row is narrower: 7 players in 3
            // columns give rows of 3, 3 and 1, with the single card centred.
            int rowCount = Math.min(bestCols, players.size() - row * bestCols);
            int rowW = rowCount * cardW + Math.max(0, rowCount - 1) * gap;
            int rowX = (this.f_96543_ - rowW) / 2;
            int col = i % bestCols;
            int x = rowX + col * (cardW + gap);
            int y = startY + row * (cardH + gap);
            PlayerInfo info = players.get(i);
            boolean hover = inside(mouseX, mouseY, x, y, cardW, cardH);
            drawPlayer(g, info, x, y, cardW, cardH, hover);
            // Recorded with the drawn position, so clicks and tooltips hit exactly what was drawn.
            this.cards.add(new Card(info, x, y, cardW, cardH));
        }

        if (this.pageCount > 1) {
            int buttonW = 20;
            // This geometry must match m_6375_, which recomputes the same px, py and button width
            // to decide clicks.
            int py = availableBottom - 13;
            String page = (this.currentPage + 1) + " / " + this.pageCount;
            int pw = this.f_96547_.m_92895_(page) + 54;
            int px = this.f_96543_ / 2 - pw / 2;
            // An arrow lights on hover only when there is a page in that direction, mirroring the
            // click checks.
            boolean left = this.currentPage > 0 && inside(mouseX, mouseY, px, py, buttonW, 12);
            boolean right = this.currentPage < this.pageCount - 1 && inside(mouseX, mouseY, px + pw - buttonW, py, buttonW, 12);
            panel(g, px, py, pw, 12, 0xE91B1D25);
            g.m_280137_(this.f_96547_, "‹", px + 10, py + 2, left ? 0xFFFFFFFF : 0xFF777777);
            g.m_280137_(this.f_96547_, page, this.f_96543_ / 2, py + 2, 0xFFD8D3DC);
            g.m_280137_(this.f_96547_, "›", px + pw - 10, py + 2, right ? 0xFFFFFFFF : 0xFF777777);
        }

        int bottom = this.f_96544_ - 8;
        int overlayH = 18;
        int overlayY = bottom - overlayH;
        int statusH = 18;
        // The status bar sits 4 pixels above the message bar, which ends 8 pixels from the bottom.
        int statusY = overlayY - statusH - 4;
        int selfPing = localPing();
        // Adds es for any count other than one, including zero.
        String onlineText = allPlayers.size() + " jogador" + (allPlayers.size() == 1 ? "" : "es") + " online   •   " + selfPing + " ms";
        int statusW = Math.max(150, this.f_96547_.m_92895_(onlineText) + 20);
        int statusX = this.f_96543_ / 2 - statusW / 2;
        panel(g, statusX, statusY, statusW, statusH, 0xE91B1D25);
        g.m_280137_(this.f_96547_, onlineText, statusX + statusW / 2, statusY + 5, 0xFFE2DEE7);

        String overlayText = overlayTabText();
        // At least 250 wide, but the outer min keeps it 30 pixels under f_96543_ on narrow
        // screens; the text is then trimmed to overlayW - 16.
        int overlayW = Math.min(this.f_96543_ - 30, Math.max(250, this.f_96547_.m_92895_(overlayText) + 24));
        int overlayX = this.f_96543_ / 2 - overlayW / 2;

        // Only message index 1 reacts to the mouse, so both this hover highlight and the click in
        // m_6375_ require it.
        boolean siteOverlay = overlayTabIndex() == 1;
        boolean overlayHover = siteOverlay && inside(mouseX, mouseY, overlayX, overlayY, overlayW, overlayH);
        panel(g, overlayX, overlayY, overlayW, overlayH, overlayHover ? 0xEF303744 /* site/hover */ : 0xE91B1D25);
        int overlayColor = overlayTabColor();
        g.m_280137_(this.f_96547_, this.f_96547_.m_92834_(overlayText, overlayW - 16), overlayX + overlayW / 2, overlayY + 5, overlayColor);

        Card hovered = cardAt(mouseX, mouseY);
        // The tooltip is drawn after everything else, so it lies over the cards and bars.
        if (hovered != null) drawPlayerTooltip(g, hovered.info, mouseX, mouseY);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Scans from the requested count down to 1 and returns the first layout whose cards are at
     * least MIN_READABLE_CARD_W by MIN_READABLE_CARD_H, recording that count as capacity. If even
     * a single card is too small, it returns the one-card layout raised to at least 72 by 18, with
     * capacity 1.
     */
    private PageLayout bestReadableLayout(int requested, int availableW, int availableH) {
        int max = Math.max(1, Math.min(MAX_PLAYERS_PER_PAGE, requested));
        // Procura o MAIOR bloco cujo tamanho calculado ainda atende a legibilidade mínima.
        // Assim evitamos criar paginação onde uma linha só ou uma grade pouco reduzida serve bem.
        for (int amount = max; amount >= 1; amount--) {
            PageLayout candidate = layoutFor(amount, availableW, availableH);
            if (candidate.cardW() >= MIN_READABLE_CARD_W && candidate.cardH() >= MIN_READABLE_CARD_H) {
                return new PageLayout(candidate.cols(), candidate.cardW(), candidate.cardH(), candidate.gap(), amount);
            }
        }
        PageLayout one = layoutFor(1, availableW, availableH);
        return new PageLayout(one.cols(), Math.max(72, one.cardW()), Math.max(18, one.cardH()), one.gap(), 1);
    }

    /**
     * Tries every column count from 1 to count and keeps the one with the largest scale, capped at
     * 1, that fits the 190x30 base cards with gaps of 5. Example: for 10 cards in 400x200, 1
     * column gives min(2.11, 200/345) = 0.58; 2 columns give 5 rows, sx 400/385 and sy 200/170, so
     * scale 1.0 with 190x30 cards; 3 columns drop to 0.69, so 2 wins.
     */
    private PageLayout layoutFor(int count, int availableW, int availableH) {
        int bestCols = 1, bestCardW = 72, bestCardH = 18, bestGap = 2;
        // Starts below any real scale, so the first column count is always taken; the 72/18/2
        // defaults remain only if count is below 1.
        float bestScale = -1.0f;

        for (int cols = 1; cols <= count; cols++) {
            int rows = (count + cols - 1) / cols;
            float sx = (float) availableW / (cols * BASE_CARD_W + Math.max(0, cols - 1) * BASE_GAP);
            float sy = (float) availableH / (rows * BASE_CARD_H + Math.max(0, rows - 1) * BASE_GAP);

            // Não ampliamos além do tamanho base para a lista não ficar gigante quando houver poucas contas.
            float scale = Math.min(1.0f, Math.min(sx, sy));
            int cw = Math.max(1, Math.round(BASE_CARD_W * scale));
            int ch = Math.max(1, Math.round(BASE_CARD_H * scale));

            // The strict comparison keeps the fewest columns on an equal scale, unless a near-tie
            // rounds to a wider card.
            if (scale > bestScale || (Math.abs(scale - bestScale) < 0.0001f && cw > bestCardW)) {
                bestScale = scale;
                bestCols = cols;
                bestCardW = cw;
                bestCardH = ch;
                // The gap scales with the cards but never falls below 2 pixels.
                bestGap = Math.max(2, Math.round(BASE_GAP * scale));
            }
        }
        return new PageLayout(bestCols, bestCardW, bestCardH, bestGap, count);
    }

    private List<PlayerInfo> players() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns an empty list when m_91403_ is null, which m_88315_ turns into a single empty
        // page.
        if (mc.m_91403_() == null) return List.of();
        // Sorted on a new list so the source collection keeps its order; entries compare
        // case-insensitively by their displayed string.
        List<PlayerInfo> out = new ArrayList<>(mc.m_91403_().m_105142_());
        out.sort(Comparator.comparing(info -> display(info).getString(), String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    private int localPing() {
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to 0 when either reference is missing or no entry exists for the id from
        // m_20148_; negative values are clamped to 0.
        if (mc.f_91074_ == null || mc.m_91403_() == null) return 0;
        PlayerInfo self = mc.m_91403_().m_104949_(mc.f_91074_.m_20148_());
        return self == null ? 0 : Math.max(0, self.m_105330_());
    }

    private static final String[] OVERLAY_TAB_TEXTS = new String[] {
            "Ajude a comunidade, faça doações para manter o servidor online!",
            "Acesse nosso site www.lumora.example",
            "Bem-vindo à Rede Lumora!"
    };

    private int overlayTabIndex() {
        long cycle = 4200L; // 4,2s por texto, com fade curto de entrada/saída
        // Each text shows for 4200 ms, so the three texts cycle every 12.6 s; the index depends
        // only on wall-clock time, so drawing and click handling agree within a slot.
        return (int) ((System.currentTimeMillis() / cycle) % OVERLAY_TAB_TEXTS.length);
    }

    private String overlayTabText() {
        return OVERLAY_TAB_TEXTS[overlayTabIndex()];
    }

    private int overlayTabColor() {
        long now = System.currentTimeMillis();
        long cycle = 4200L;
        long inPhase = now % cycle;
        float a = 1.0f;
        // Alpha ramps up over the first 260 ms of each slot and down over the last 260 ms; 130 ms
        // in gives a = 0.5 and alpha 127.
        if (inPhase < 260L) a = inPhase / 260.0f;
        else if (inPhase > cycle - 260L) a = (cycle - inPhase) / 260.0f;
        // The floor of 35 keeps the text faintly visible while the slot changes.
        int alpha = Math.max(35, Math.min(255, (int) (255.0f * a)));
        // Alpha goes into the top byte over the fixed RGB E2DEE7.
        return (alpha << 24) | 0x00E2DEE7;
    }

    private void drawPlayer(GuiGraphics g, PlayerInfo info, int x, int y, int w, int h, boolean hover) {
        panel(g, x, y, w, h, hover ? 0xFF333846 : 0xE91B1D25);
        if (hover) {
            g.m_280509_(x, y, x + 2, y + h, 0xFF4498DB);
            g.m_280509_(x + 2, y + h - 1, x + w, y + h, 0xFF4498DB);
        }

        // The face is h - 8 clamped to 10..20; a 30-pixel card gets a 20-pixel face placed 5
        // pixels in from its left and top.
        int face = Math.max(10, Math.min(20, h - 8));
        int faceX = x + Math.max(3, (h - face) / 2);
        int faceY = y + (h - face) / 2;
        PlayerFaceRenderer.m_280029_(g, info.m_105337_(), faceX, faceY, face, true, false);

        Component name = display(info);
        int nameColor = info.m_105325_() == GameType.SPECTATOR ? 0xFF9A9A9A : 0xFFFFFFFF;
        int textX = faceX + face + 5;
        int ping = Math.max(0, info.m_105330_());

        // Reserves 48 pixels for the bars and ping text on tall cards and 22 for bars alone; the
        // name is trimmed to what remains, never under 8.
        int pingArea = h >= 24 ? 48 : 22;
        int maxName = Math.max(8, w - (textX - x) - pingArea - 5);
        String shown = this.f_96547_.m_92834_(name.getString(), maxName);
        int textY = y + Math.max(3, (h - this.f_96547_.f_92710_) / 2);
        g.m_280056_(this.f_96547_, shown, textX, textY, nameColor, false);

        // Bars plus ms text need h of at least 24 and w of at least 115; narrower cards from 82
        // pixels get bars only, and smaller ones get neither.
        if (h >= 24 && w >= 115) {
            drawPing(g, x + w - 23, y + (h - 10) / 2, ping);
            String p = ping + "ms";
            // The text sits left of the bars, 10 pixels under the name, but is kept 2 pixels
            // inside the card's bottom.
            g.m_280056_(this.f_96547_, p, x + w - 27 - this.f_96547_.m_92895_(p), Math.min(y + h - this.f_96547_.f_92710_ - 2, textY + 10), pingColor(ping), false);
        } else if (w >= 82) {
            drawPing(g, x + w - 18, y + (h - 10) / 2, ping);
        }
    }

    private static Component display(PlayerInfo info) {
        // Prefers m_105342_, then the profile name, then the literal Jogador when there is no
        // profile.
        Component d = info.m_105342_();
        if (d != null) return d;
        GameProfile p = info.m_105312_();
        return Component.m_237113_(p == null ? "Jogador" : p.getName());
    }

    private void drawPing(GuiGraphics g, int x, int y, int ping) {
        // Five bars for under 150 ms, down to one at 1000 ms or more; 200 ms gives 4 yellow bars.
        int bars = ping < 0 ? 0 : ping < 150 ? 5 : ping < 300 ? 4 : ping < 600 ? 3 : ping < 1000 ? 2 : 1;
        int c = pingColor(ping);
        for (int i = 0; i < 5; i++) {
            // Bars are 2, 4, 6, 8 and 10 pixels tall, bottom-aligned at y + 10, each 2 wide on a
            // 3-pixel step; unlit bars use a dim grey.
            int h = 2 + i * 2;
            g.m_280509_(x + i * 3, y + 10 - h, x + i * 3 + 2, y + 10, i < bars ? c : 0x554F4F4F);
        }
    }

    private int pingColor(int p) {
        // Uses the same 150/300/600 thresholds as drawPing, so bar count and colour change
        // together.
        return p < 150 ? 0xFF55FF55 : p < 300 ? 0xFFFFFF55 : p < 600 ? 0xFFFFAA00 : 0xFFFF5555;
    }

    private void drawPlayerTooltip(GuiGraphics g, PlayerInfo info, int mx, int my) {
        List<Component> tip = new ArrayList<>();
        tip.add(display(info).m_6881_());
        tip.add(Component.m_237113_("Ping: " + Math.max(0, info.m_105330_()) + " ms").m_130938_(s -> s.m_178520_(0xD5DBE7)));
        tip.add(Component.m_237113_("Clique para selecionar").m_130938_(s -> s.m_178520_(0x80C6FF)));

        int tw = 0;
        for (Component line : tip) tw = Math.max(tw, this.f_96547_.m_92852_(line));
        // Placed 10 pixels from the cursor, pulled back to stay 16 pixels inside the right edge
        // and 10 inside the bottom, then kept at least 3 from the top-left; each line takes 11
        // pixels.
        int tx = Math.min(mx + 10, this.f_96543_ - tw - 16);
        int ty = Math.min(my + 10, this.f_96544_ - tip.size() * 11 - 10);
        tx = Math.max(3, tx);
        ty = Math.max(3, ty);
        panel(g, tx - 5, ty - 5, tw + 10, tip.size() * 11 + 9, 0xF21B1D25);
        for (int i = 0; i < tip.size(); i++) g.m_280614_(this.f_96547_, tip.get(i), tx, ty + i * 11, 0xFFFFFFFF, false);
    }

    /**
     * Fills the rectangle, then draws a 1-pixel border along each edge inside it.
     */
    private static void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + h, color);
        int border = 0xFF292D36;
        g.m_280509_(x, y, x + w, y + 1, border);
        g.m_280509_(x, y + h - 1, x + w, y + h, border);
        g.m_280509_(x, y, x + 1, y + h, border);
        g.m_280509_(x + w - 1, y, x + w, y + h, border);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open ranges, so two touching cards never both match the same point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private Card cardAt(double mx, double my) {
        // Returns the first card containing the point, or null; it uses the boxes from the last
        // drawn frame.
        for (Card c : this.cards) if (inside(mx, my, c.x, c.y, c.w, c.h)) return c;
        return null;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Checked in order: page arrows, then the message bar, then player cards. The layout
        // values here repeat those in m_88315_ and must change together.
        if (button == 0 && this.pageCount > 1) {
            int availableTop = 76;
            int availableBottom = Math.max(availableTop + 24, this.f_96544_ - 54);
            int buttonW = 20;
            String page = (this.currentPage + 1) + " / " + this.pageCount;
            int pw = this.f_96547_.m_92895_(page) + 54;
            int px = this.f_96543_ / 2 - pw / 2;
            int py = availableBottom - 13;
            if (this.currentPage > 0 && inside(mx, my, px, py, buttonW, 12)) {
                this.currentPage--;
                return true;
            }
            if (this.currentPage < this.pageCount - 1 && inside(mx, my, px + pw - buttonW, py, buttonW, 12)) {
                this.currentPage++;
                return true;
            }
        }

        int overlayH = 18;
        int overlayY = this.f_96544_ - 8 - overlayH;
        String overlayText = overlayTabText();
        int overlayW = Math.min(this.f_96543_ - 30, Math.max(250, this.f_96547_.m_92895_(overlayText) + 24));
        int overlayX = this.f_96543_ / 2 - overlayW / 2;
        // Uses the same index-1 check as drawing, recomputed at click time from the current clock.
        if (button == 0 && overlayTabIndex() == 1 && inside(mx, my, overlayX, overlayY, overlayW, overlayH)) {
            Util.m_137581_().m_137646_("https://www.lumora.example");
            return true;
        }

        Card c = cardAt(mx, my);
        if (button == 0 && c != null) {
            String name = c.info.m_105312_().getName();
            // Opens PlayerProfileScreen for the clicked name, with three empty strings and the
            // session time from PlayerSessionTracker.
            Minecraft.m_91087_().m_91152_(new PlayerProfileScreen(name, "", "", "", PlayerSessionTracker.sessionMillisFor(name)));
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // A press that matches a mapping sets it down here; the matching release in m_7920_ clears
        // it.
        if (setMovementKey(key, scan, true)) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        // 258 = GLFW_KEY_TAB: soltar o TAB fecha a tela
        if (key == GLFW.GLFW_KEY_TAB) {
            this.m_7379_();
            return true;
        }
        if (setMovementKey(key, scan, false)) return true;
        return super.m_7920_(key, scan, mods);
    }

    /**
     * Checks the seven mappings in o in a fixed order and applies down to the first whose m_90832_
     * matches key and scan. Returns false when none match, so the event falls through to the
     * superclass.
     */
    private boolean setMovementKey(int key, int scan, boolean down) {
        Minecraft mc = Minecraft.m_91087_();
        Options o = mc.f_91066_;
        if (o.f_92085_.m_90832_(key, scan)) { o.f_92085_.m_7249_(down); return true; }
        if (o.f_92087_.m_90832_(key, scan)) { o.f_92087_.m_7249_(down); return true; }
        if (o.f_92086_.m_90832_(key, scan)) { o.f_92086_.m_7249_(down); return true; }
        if (o.f_92088_.m_90832_(key, scan)) { o.f_92088_.m_7249_(down); return true; }
        if (o.f_92089_.m_90832_(key, scan)) { o.f_92089_.m_7249_(down); return true; }
        if (o.f_92091_.m_90832_(key, scan)) { o.f_92091_.m_7249_(down); return true; }
        if (o.f_92090_.m_90832_(key, scan)) { o.f_92090_.m_7249_(down); return true; }
        return false;
    }

    /**
     * Drawn position and size of one player card, paired with its entry.
     */
    private record Card(PlayerInfo info, int x, int y, int w, int h) {}
    /**
     * capacity is the card count the layout was sized for.
     */
    private record PageLayout(int cols, int cardW, int cardH, int gap, int capacity) {}
}
