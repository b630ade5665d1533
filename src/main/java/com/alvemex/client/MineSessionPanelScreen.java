/*
 * Runs a two-level mine panel: with section at -1 it draws four cards, and clicking one opens a
 * detail view (0 to 3) with option buttons, a balance box and buy/use buttons. The caller must
 * call render before click, because render stores the x/y origin that every hit test adds to its
 * panel-relative offsets. Server replies arrive as string arrays through read(), which fills the
 * balances and flags that canBuy/canUse check. A click on an enabled button goes through send(),
 * which sets waiting with a 4-second deadline; read() or the timeout check in render clears it.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Every position below is relative to the origin (x, y), so moving the panel only needs new render
 * arguments.
 */
final class MineSessionPanelScreen {
    /**
     * Packed colors passed straight to the draw calls; each constant is shared by cards, buttons
     * and text, so changing one recolors all of them.
     */
    private static final int INK = -13948848;
    private static final int TEXT = -12108183;
    private static final int SUB = -11120776;
    private static final int PRICE = -10078300;
    private static final int LIGHT = -329729;
    private static final int ACTIVE = -11253866;
    private static final int EDGE = -5399080;

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/" + name + ".png");
    }

    private static final ResourceLocation BACK = texture("voltar");
    private static final ResourceLocation BACK_HOVER = texture("voltar-hover");

    private static final ResourceLocation STAR = new ResourceLocation("alvemex",
            "textures/gui/pickaxe_panel/star-icon.png");
    /**
     * TITLES, HINT, ICONS and the CARD_* arrays are parallel and indexed by section 0 to 3; the
     * loops hard-code 4, so all must keep exactly four entries.
     */
    private static final String[] TITLES = {"Cadeado", "Resetar Mina", "Ativar Boost",
            "Evoluir"};
    private static final String[] HINT = {"Proteja sua sessão por 3 horas",
            "Regenere os blocos da mina", "Ganhe mais ao minerar",
            "Compre níveis para a mina"};
    private static final ItemStack[] ICONS = {
            new ItemStack(Items.f_42109_), new ItemStack(Items.f_220211_),
            new ItemStack(Items.f_42593_), new ItemStack(Items.f_42612_)};
    /**
     * click() hit-tests with these same arrays, so each card's drawn box and its clickable box
     * always match.
     */
    private static final int[] CARD_X = {30, 143, 30, 156};
    private static final int[] CARD_Y = {67, 67, 123, 125};
    private static final int[] CARD_W = {103, 103, 103, 77};
    private static final int[] CARD_H = {46, 46, 46, 41};
    /**
     * Indexed by tier - 1 with tier 1 to 5, matching the five-entry boosts array and the five tier
     * buttons.
     */
    private static final int[] PCT = {10, 12, 15, 20, 25};
    private static final int[] BOOST_COST = {150, 270, 335, 400, 700};

    /**
     * section -1 is the card grid; 0 to 3 index TITLES. tier is 1-based, and evo (0 to 2) indexes
     * the evolve labels, prices and action suffixes.
     */
    private int section = -1;
    private int tier = 1;
    private int evo = 0;
    /**
     * Overwritten at the start of every render; click() uses whatever origin the last frame
     * stored.
     */
    private int x;
    private int y;
    /**
     * pendingUntil is the millisecond deadline for a reply to send(); nextBalanceRequest limits
     * how often refreshBalances sends.
     */
    private long pendingUntil;
    private long nextBalanceRequest;
    private final boolean showBack;
    private boolean waiting;
    private boolean owner;
    private boolean session;
    private boolean boosted;
    /**
     * "—" is the placeholder that render compares star against to decide whether a StarCoins
     * balance exists.
     */
    private String star = "—";
    private String points = "—";
    private String shards = "—";
    private String notice = "";
    private String mineName = "Mina";
    private String sessionOwner = "—";
    private int lock;
    private int reset;
    private int level;
    private int max;
    private long locked;
    private final int[] boosts = new int[5];

    MineSessionPanelScreen(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * Fields 4 to 6 are always read. A 24-field array ending in "saldos" is a balance-only reply
     * and returns before waiting is cleared. Any other reply needs at least 21 fields and reads 7
     * to 20. Only a 24-field reply updates the mine name and session owner, so shorter replies
     * keep the old ones.
     */
    void read(String[] fields) {
        star = fields[4];
        points = fields[5];
        shards = fields[6];
        if (fields.length == 24 && "saldos".equals(fields[23])) {
            return;
        }
        // value() turns bad or negative numbers into 0, so a malformed field shows as zero credits
        // rather than throwing.
        lock = value(fields[7]);
        reset = value(fields[8]);
        for (int i = 0; i < 5; i++) {
            boosts[i] = value(fields[9 + i]);
        }
        owner = fields[14].equals("1");
        session = fields[15].equals("1");
        level = value(fields[16]);
        max = value(fields[17]);
        // Parsed as an int and widened, so locked can never exceed Integer.MAX_VALUE; only its
        // being 0 or not is checked.
        locked = value(fields[18]);
        boosted = fields[19].equals("1");
        notice = fields[20];
        // Ends the pending state from send(), so the buttons become usable before the 4-second
        // timeout would fire.
        waiting = false;
        if (fields.length == 24) {
            mineName = fields[21];
            sessionOwner = fields[22];
        }
    }

    /**
     * Clamps to zero: "12" gives 12, "-5" gives 0 and "abc" gives 0.
     */
    private static int value(String s) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Credits for the open section; the boost view counts only the selected tier, and evolve (or
     * the grid) yields 0, which keeps the use button disabled there.
     */
    private int credits() {
        return section == 0 ? lock
                : section == 1 ? reset : section == 2 ? boosts[tier - 1] : 0;
    }

    /**
     * Returns false on the grid, so the caller can handle leaving itself; returns true after going
     * from a detail view back to the grid. notice is cleared in both cases.
     */
    boolean back() {
        notice = "";
        if (section < 0)
            return false;
        section = -1;
        return true;
    }

    /**
     * Half-open box: with x = 100, ox = 30 and w = 103, mouseX 130 is inside and 233 is not, so
     * neighbouring boxes never both match.
     */
    private boolean in(double mouseX, double mouseY, int ox, int oy, int w, int h) {
        return mouseX >= x + ox && mouseX < x + ox + w && mouseY >= y + oy && mouseY < y + oy + h;
    }

    private void rect(GuiGraphics d, int ox, int oy, int w, int h, int c) {
        d.m_280509_(x + ox, y + oy, x + ox + w, y + oy + h, c);
    }

    private void text(GuiGraphics d, Font f, String s, int ox, int oy, int c) {
        d.m_280056_(f, s, x + ox, y + oy, c, false);
    }

    /**
     * cx is a panel-relative center; half the text width is subtracted with integer division, so
     * odd widths sit one unit left.
     */
    private void center(GuiGraphics d, Font f, String s, int cx, int oy,
            int c) {
        text(d, f, s, cx - f.m_92895_(s) / 2, oy, c);
    }

    /**
     * Pushes, moves to the absolute point, scales to 85 percent, draws at 0,0 and pops; push and
     * pop must stay paired or later draws inherit the transform.
     */
    private void small(GuiGraphics d, Font f, String s, int ox, int oy,
            int c) {
        d.m_280168_().m_85836_();
        d.m_280168_().m_252880_(x + ox, y + oy, 0);
        d.m_280168_().m_85841_(.85F, .85F, 1);
        d.m_280056_(f, s, 0, 0, c, false);
        d.m_280168_().m_85849_();
    }

    private void currency(GuiGraphics d, Font f, MineCurrencyText icon, String s,
            int ox, int oy, int c) {
        icon.row(d, f, s, x + ox, y + oy, c);
    }

    /**
     * The label sits at x 30 and the amount at x 63, so both price lines start at the same place.
     */
    private void starPrice(GuiGraphics d, Font f, String s, int oy) {
        small(d, f, "Custo", 30, oy + 1, PRICE);
        currency(d, f, MineCurrencyText.STAR_COINS, s, 63, oy, 183);
    }

    private void bold(GuiGraphics d, Font f, String s, int ox, int oy,
            int c) {
        d.m_280614_(f, Component.m_237113_(s).m_130940_(ChatFormatting.BOLD), x + ox, y + oy,
                c, false);
    }

    /**
     * The 16x16 texture is drawn into a 10x10 box.
     */
    private void star(GuiGraphics d, int ox, int oy) {
        d.m_280411_(STAR, x + ox, y + oy, 10, 10, 0, 0, 16, 16, 16, 16);
    }

    /**
     * Cuts to the width left after the ellipsis, then appends it, so the result stays within w.
     */
    private String fit(Font f, String s, int w) {
        if (f.m_92895_(s) <= w) {
            return s;
        }
        return f.m_92834_(s, Math.max(0, w - f.m_92895_("…"))) + "…";
    }

    private int boldWidth(Font f, String s) {
        return f.m_92852_(Component.m_237113_(s).m_130940_(ChatFormatting.BOLD));
    }

    /**
     * Bold glyphs are wider, so a trim measured on plain text can still overflow. The loop removes
     * one code point at a time until the bold text plus ellipsis fits, without splitting surrogate
     * pairs. If nothing fits, only "…" is returned.
     */
    private String fitBold(Font f, String s, int w) {
        if (boldWidth(f, s) <= w) {
            return s;
        }
        String r = f.m_92834_(s, w);
        while (!r.isEmpty() && boldWidth(f, r + "…") > w) {
            r = r.substring(0, r.offsetByCodePoints(r.length(), -1));
        }
        return r + "…";
    }

    /**
     * False whenever showBack is false, so click() never treats that corner as back when the icon
     * is hidden.
     */
    private boolean backAt(double mx, double my) {
        return showBack && in(mx, my, 24, 184, 18, 18);
    }

    private void renderBack(GuiGraphics d, int mx, int my) {
        if (!showBack)
            return;
        boolean hover = backAt(mx, my);
        // Base scale is 18/16 = 1.125, or about 1.204 on hover. The pose moves to (33,193),
        // scales, then shifts back by -8,-8, so the 16-unit icon grows around its center. This
        // matches the 18x18 hit box at 24..42.
        float scale = (hover ? 1.07F : 1F) * 18F / 16F;
        d.m_280168_().m_85836_();
        d.m_280168_().m_252880_(x + 33, y + 193, 0);
        d.m_280168_().m_85841_(scale, scale, 1);
        d.m_280168_().m_252880_(-8, -8, 0);
        RenderSystem.enableBlend();
        d.m_280163_(hover ? BACK_HOVER : BACK, 0, 0, 0, 0, 16, 16, 16, 16);
        RenderSystem.disableBlend();
        d.m_280168_().m_85849_();
    }

    /**
     * Builds a rounded box from five rects: a band inset 3 on each side, 2-wide columns at the
     * corners and 1-wide edges inset 3 vertically. It needs w and h of at least 6.
     */
    private void round(GuiGraphics d, int ox, int oy, int w, int h, int c) {
        rect(d, ox + 3, oy, w - 6, h, c);
        rect(d, ox + 1, oy + 1, 2, h - 2, c);
        rect(d, ox + w - 3, oy + 1, 2, h - 2, c);
        rect(d, ox, oy + 3, 1, h - 6, c);
        rect(d, ox + w - 1, oy + 3, 1, h - 6, c);
    }

    private void creditBadge(GuiGraphics d, Font f, int cx, int oy, int value) {
        String text = Integer.toString(value);
        // The width leaves 17 units for the star and gap plus 6 after the text, with 25 as the
        // floor; text 18 units wide gives 41.
        int width = Math.max(25, f.m_92895_(text) + 23);
        int ox = cx - width / 2;
        round(d, ox, oy, width, 14, value == 0 ? -991768 : -10795407);
        star(d, ox + 4, oy + 2);
        if (value == 0) {
            text(d, f, text, ox + 17, oy + 3, -5690035);
            return;
        }
        long now = System.currentTimeMillis();
        int textX = ox + 17;
        // A glow sweeps across the digits over a 1.9 second cycle
        for (int i = 0; i < text.length(); i++) {
            String digit = text.substring(i, i + 1);
            // pulse is shared by all digits and runs 0 to 1 every 1900 ms; gap is its distance
            // (times 1.85) from each digit's slot at .20 + i*.14. glow falls linearly to 0 at gap
            // .20: gap .1 gives glow .5 and channels 238, 206, 137.
            double pulse = now % 1900L / 1900D;
            double gap = Math.abs(pulse * 1.85D - (.20D + i * .14D));
            double glow = Math.max(0, 1D - gap / .20D);
            text(d, f, digit, textX, oy + 3, 0xFF000000
                    | (222 + (int) (33D * glow)) << 16
                    | (169 + (int) (75D * glow)) << 8 | (76 + (int) (123D * glow)));
            // Digits are drawn one by one, so x advances by each digit's own width.
            textX += f.m_92895_(digit);
        }
    }

    private void wrapped(GuiGraphics d, Font f, String s, int ox, int oy,
            int w) {
        // The wrap width is divided by the scale so lines fit w once shrunk: w = 91 wraps at 110.
        // Only two lines are drawn, 10 scaled units apart.
        float scale = .82F;
        List<FormattedCharSequence> lines = f.m_92923_(Component.m_237113_(s),
                (int) (w / scale));
        d.m_280168_().m_85836_();
        d.m_280168_().m_252880_(x + ox, y + oy, 0);
        d.m_280168_().m_85841_(scale, scale, 1);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            d.m_280649_(f, lines.get(i), 0, i * 10, SUB, false);
        }
        d.m_280168_().m_85849_();
    }

    private void card(GuiGraphics d, Font f, int i, int mx, int my) {
        int sx = CARD_X[i];
        int sy = CARD_Y[i];
        int sw = CARD_W[i];
        int sh = CARD_H[i];
        boolean hover = in(mx, my, sx, sy, sw, sh);
        // Cards 0 to 2 always use the side-by-side layout with a credit badge; card 3 shows a
        // centered icon and title and has no badge until hovered.
        boolean compact = i < 3;
        // A hovered card is scaled 4.5 percent about its center and lifted by z 20; the pop at the
        // end must match this push.
        if (hover) {
            d.m_280168_().m_85836_();
            d.m_280168_().m_252880_(x + sx + sw / 2F, y + sy + sh / 2F, 20);
            d.m_280168_().m_85841_(1.045F, 1.045F, 1);
            d.m_280168_().m_252880_(-(x + sx + sw / 2F), -(y + sy + sh / 2F), 0);
        }
        rect(d, sx, sy, sw, sh, hover ? ACTIVE : EDGE);
        rect(d, sx + 1, sy + 1, sw - 2, sh - 2, hover ? -923393 : LIGHT);
        if (hover || compact) {
            int iconY = sy + 3;
            int titleY = sy + 7;
            d.m_280480_(ICONS[i], x + sx + 4, y + iconY);
            d.m_280614_(f, Component.m_237113_(fitBold(f, TITLES[i], sw - 26))
                    .m_130940_(ChatFormatting.BOLD), x + sx + 23, y + titleY, INK, false);
        } else {
            d.m_280480_(ICONS[i], x + sx + sw / 2 - 8, y + sy + 4);
            center(d, f, TITLES[i], sx + sw / 2, sy + 26, INK);
        }
        if (hover) {
            wrapped(d, f, HINT[i], sx + 6, sy + 22, sw - 12);
        } else if (compact) {
            // The boost card's badge sums all five tiers' credits rather than one tier.
            int value = i == 0 ? lock : i == 1 ? reset
                    : Arrays.stream(boosts).sum();
            creditBadge(d, f, sx + sw / 2, sy + 27, value);
        }
        if (hover) {
            d.m_280168_().m_85849_();
        }
    }

    private void button(GuiGraphics d, Font f, String label, int ox, int oy,
            int w, int h, boolean hover, boolean active, boolean enabled) {
        rect(d, ox, oy, w, h, enabled && hover ? ACTIVE : EDGE);
        // Fill is chosen in order: disabled, then active (darker when hovered), then hovered, then
        // plain. The buy/use buttons pass active = true, so when enabled they always use the
        // active style.
        int fill = !enabled ? -2370067 : active ? (hover ? -10661721 : ACTIVE)
                : hover ? -1845249 : LIGHT;
        rect(d, ox + 1, oy + 1, w - 2, h - 2, fill);
        center(d, f, label, ox + w / 2, oy + (h - 8) / 2,
                !enabled ? SUB : active ? LIGHT : INK);
    }

    void render(GuiGraphics d, Font f, int left, int top, int mx, int my) {
        x = left;
        y = top;
        // If no reply arrives within 4000 ms of send(), waiting is dropped and a retry notice
        // shown, which re-enables the buttons.
        if (waiting && System.currentTimeMillis() >= pendingUntil) {
            waiting = false;
            notice = "Sem resposta. Tente novamente.";
        }
        center(d, f, "PAINEL DA MINA", 138, 11, LIGHT);
        renderBack(d, mx, my);
        if (section < 0) {
            String suffix = " - " + level;
            // The name is trimmed to 122 units minus the bold width of the " - level" suffix, but
            // never below 20, so the level stays visible.
            String title = fitBold(f, mineName, Math.max(20, 122 - boldWidth(f, suffix)))
                    + suffix;
            bold(d, f, MinePanelRender.title(f, mineName, level, session, title), 30, 47, INK);
            String right = fit(f, "Sessão - " + sessionOwner, 102);
            // Right-aligned at x 246 using the 0.85-scaled width: a 100-unit string is drawn 85
            // wide and starts at 161.
            small(d, f, right, 246 - Math.round(.85F * f.m_92895_(right)), 48,
                    SUB);
            for (int i = 0; i < 4; i++) {
                card(d, f, i, mx, my);
            }
            return;
        }
        bold(d, f, TITLES[section], 30, 48, INK);
        // The lock view uses its own subtitle instead of HINT[0].
        small(d, f, section == 0 ? "Feche a sessão por 3 horas" : HINT[section],
                30, 62, SUB);
        if (section < 3) {
            creditBadge(d, f, 224, 45, credits());
        }
        if (section == 2) {
            for (int i = 1; i <= 5; i++) {
                // These boxes are the same ones click() tests, 44 units apart starting at x 30.
                button(d, f, i + "x", 30 + (i - 1) * 44, 80, 40, 18,
                        in(mx, my, 30 + (i - 1) * 44, 80, 40, 18), tier == i, true);
            }
            bold(d, f, "+" + PCT[tier - 1] + "%  Pontos, XP e fragmentos", 30, 106,
                    INK);
            starPrice(d, f, BOOST_COST[tier - 1] + " StarCoins por crédito", 118);
        } else if (section == 3) {
            String[] labels = {"+10 níveis", "+50 níveis", "Maximizar"};
            for (int i = 0; i < 3; i++) {
                button(d, f, labels[i], 30 + i * 73, 82, 68, 18,
                        in(mx, my, 30 + i * 73, 82, 68, 18), evo == i, true);
            }
            bold(d, f, "Nível atual " + level + " / " + max, 30, 106, INK);
            // evo indexes this price array, the labels above and the suffixes in click(); all
            // three need the same order and length.
            starPrice(d, f, new String[]{"260", "500", "1.530"}[evo]
                    + " StarCoins", 118);
        } else {
            bold(d, f, section == 0
                    ? (locked > 0 ? "Cadeado ativo" : "3 horas de proteção")
                    : "1 regeneração por crédito", 30, 87, INK);
            if (section == 0) {
                starPrice(d, f, "430 StarCoins por crédito", 103);
            } else {
                small(d, f, "Custo", 30, 104, PRICE);
                currency(d, f, MineCurrencyText.FRAGMENTS, "250 fragmentos", 63, 103,
                        91);
                small(d, f, "+", 157, 104, PRICE);
                currency(d, f, MineCurrencyText.POINTS, "2.600 pontos", 167, 103,
                        79);
            }
            small(d, f, section == 0
                    ? "Sua mina fica preservada mesmo ao sair."
                    : "O nível e a evolução da mina são preservados.", 30, 118, SUB);
        }
        rect(d, 30, 133, 217, 27, -2568723);
        small(d, f, section == 1 ? "SALDO DE MINERAÇÃO" : "SALDO", 36, 136, SUB);
        if (section == 1) {
            currency(d, f, MineCurrencyText.FRAGMENTS, shards + " fragmentos", 36, 146,
                    101);
            currency(d, f, MineCurrencyText.POINTS, points + " pontos", 144, 146,
                    96);
        } else if (!star.equals("—") && !star.isBlank()) {
            currency(d, f, MineCurrencyText.STAR_COINS, star + " StarCoins", 36, 146,
                    204);
        } else {
            small(d, f, "Saldo de StarCoins indisponível", 36, 148, SUB);
        }
        // Computed once per frame so the enabled look matches what click() rechecks.
        boolean buy = canBuy();
        boolean use = canUse();
        button(d, f, section == 3 ? "Comprar evolução" : "Comprar crédito", 30, 163, 105, 18,
                in(mx, my, 30, 163, 105, 18), true, buy);
        // The evolve view has no use button; credits() would be 0 there anyway.
        if (section < 3) {
            button(d, f, credits() > 0 ? "Usar crédito" : "Sem crédito", 142, 163, 105,
                    18, in(mx, my, 142, 163, 105, 18), true, use);
        }
        if (!notice.isBlank()) {
            // The notice is cut to 181 units with no ellipsis, then drawn scaled.
            small(d, f, f.m_92834_(notice, 181), 91, 197, SUB);
        }
    }

    /**
     * A pending request blocks every purchase; evolve also needs the mine below its max level.
     */
    private boolean canBuy() {
        if (waiting) {
            return false;
        }
        return switch (section) {
        case 0 -> owner && session;
        case 1 -> owner;
        case 2 -> true;
        case 3 -> owner && session && level < max;
        default -> false;
        };
    }

    /**
     * Needs a credit for the open section and no pending request; the lock also requires locked ==
     * 0, and the boost requires no active boost.
     */
    private boolean canUse() {
        if (waiting || credits() <= 0) {
            return false;
        }
        return switch (section) {
        case 0 -> owner && session && locked == 0;
        case 1 -> owner;
        case 2 -> !boosted;
        default -> false;
        };
    }

    /**
     * Non-left buttons are swallowed (true); a click on the back icon returns false and leaves
     * back handling to the caller.
     */
    boolean click(double mx, double my, int button) {
        if (button != 0)
            return true;
        if (backAt(mx, my))
            return false;
        // Choosing a card clears the old notice and asks for fresh balances; clicks that hit no
        // card are still consumed.
        if (section < 0) {
            for (int i = 0; i < 4; i++) {
                if (in(mx, my, CARD_X[i], CARD_Y[i], CARD_W[i], CARD_H[i])) {
                    section = i;
                    notice = "";
                    sound();
                    refreshBalances();
                    return true;
                }
            }
            return true;
        }
        // Option clicks return at once, so they never also trigger buy or use.
        if (section == 2) {
            for (int i = 1; i <= 5; i++) {
                if (in(mx, my, 30 + (i - 1) * 44, 80, 40, 18)) {
                    tier = i;
                    sound();
                    return true;
                }
            }
        }
        if (section == 3) {
            for (int i = 0; i < 3; i++) {
                if (in(mx, my, 30 + i * 73, 82, 68, 18)) {
                    evo = i;
                    sound();
                    return true;
                }
            }
        }
        // The buy box (30..135) and use box (142..247) do not overlap, so one click sends at most
        // one action. canBuy() is rechecked here because the drawn state may be a frame old.
        if (in(mx, my, 30, 163, 105, 18) && canBuy()) {
            String action = switch (section) {
            case 0 -> "cadeado comprar";
            case 1 -> "resetar comprar";
            case 2 -> "boost comprar " + tier;
            // Only section 3 reaches default here, since canBuy() is false for section -1.
            default -> "evoluir " + (new String[]{"10", "50", "max"})[evo];
            };
            send(action);
        }
        if (in(mx, my, 142, 163, 105, 18) && canUse()) {
            send(switch (section) {
            case 0 -> "cadeado usar";
            case 1 -> "resetar usar";
            // Reached only for section 2, since canUse() is false for section 3.
            default -> "boost usar " + tier;
            });
        }
        return true;
    }

    private void sound() {
        MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
    }

    /**
     * Sends at most every 500 ms and does nothing if f_91074_ or its f_108617_ is null. It leaves
     * waiting untouched, and the "saldos" reply does not clear it either.
     */
    private void refreshBalances() {
        Minecraft client = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        if (now < nextBalanceRequest || client.f_91074_ == null
                || client.f_91074_.f_108617_ == null) {
            return;
        }
        nextBalanceRequest = now + 500L;
        client.f_91074_.f_108617_.m_246623_("mina painel saldos");
    }

    /**
     * If f_91074_ or its f_108617_ is null nothing happens: no sound, no waiting and no notice.
     * Otherwise waiting blocks both buttons until read() or the 4-second deadline in render clears
     * it.
     */
    private void send(String action) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null && client.f_91074_.f_108617_ != null) {
            sound();
            waiting = true;
            pendingUntil = System.currentTimeMillis() + 4000L;
            notice = "Processando…";
            client.f_91074_.f_108617_.m_246623_("mina painel " + action);
        }
    }
}
