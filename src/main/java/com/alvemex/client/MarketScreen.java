/*
 * A three-view market screen (offers with a cart, selling from the inventory, and sales history)
 * drawn from a MarketClientBridge snapshot plus the bridge's static inventory and history lists.
 * Drawing and click handling use the same hard-coded coordinates, relative to a centred panel
 * origin that is set on every init, so moving a box in a render method needs the matching change
 * in m_6375_. Clicks never change market state locally: they send action strings through
 * MarketClientBridge.action, and the result arrives as a new snapshot through snapshot(). The view
 * switches to the inventory or history only when showInventory or showHistory is called, not on
 * the click that requests it.
 */
package com.alvemex.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** The market opened by [[ALVEMEX_MARKET_V1]] snapshots: offers, cart, selling from the inventory and the sales history. */
public final class MarketScreen extends Screen {
    /**
     * The panel is 300×206 pixels; ROW_H is the pitch of offer rows, and each *_ROWS count caps
     * how many rows a list draws and tests for clicks before scrolling is needed.
     */
    private static final int W = 300, H = 206, ROWS = 6, ROW_H = 22, CART_ROWS = 7, INV_ROWS = 8, HIST_ROWS = 7;
    /**
     * Colours are ARGB ints; all but HOVER are fully opaque.
     */
    private static final int TEXT = 0xFF342C58, SUBTLE = 0xFF726C88, CARD = 0xFFF5F5FF, BORDER = 0xFFC7C5EA, ACCENT = 0xFF987EF8, HOVER = 0x55987EF8;
    private static final ResourceLocation STAR_COIN = new ResourceLocation("alvemex", "textures/gui/market/starcoin.png");
    private static final ResourceLocation SAFIRA_COIN = new ResourceLocation("alvemex", "textures/gui/market/safiracoin.png");
    private enum View { MARKET, INVENTORY, HISTORY }

    /**
     * icons caches the stacks built by stack(), keyed by item id plus SNBT, and is never cleared,
     * so each distinct key is parsed only once while the screen lives.
     */
    private MarketClientBridge.Snapshot data; private View view = View.MARKET; private final Map<String, ItemStack> icons = new HashMap<>();
    /**
     * selectedSlot -1 means no inventory slot is chosen, and price holds the raw typed text;
     * opened makes the open sound play only on the first init, since init runs again when the
     * window is resized.
     */
    private String notice = ""; private long noticeAt; private int scroll, selectedSlot = -1, x0, y0; private String price = ""; private boolean opened;

    public MarketScreen(MarketClientBridge.Snapshot snapshot) { super(Component.m_237113_("Mercado")); this.data = snapshot; }

    /**
     * Replaces the whole state; in the market view scroll is clamped so the list cannot start past
     * its end (8 offers with ROWS 6 caps scroll at 2), and the added sound plays only when the
     * cart count grew.
     */
    public void snapshot(MarketClientBridge.Snapshot next) {
        int before = data.cart.size(); data = next; if (view == View.MARKET) scroll = Math.min(scroll, Math.max(0, data.offers.size() - ROWS));
        if (next.cart.size() > before) MarketUiSounds.play(MarketUiSounds.Cue.ITEM_ADDED);
    }
    /**
     * The render pass shows the notice for 4300 ms after noticeAt; null becomes empty, which hides
     * it.
     */
    public void notice(String text) { notice = text == null ? "" : text; noticeAt = System.currentTimeMillis(); MarketUiSounds.play(MarketUiSounds.Cue.POPUP); }
    /**
     * Scroll and price are reset only on entering the view, so repeated calls with fresh inventory
     * keep the user's place; the selection is dropped once its slot is no longer in the bridge's
     * list.
     */
    public void showInventory() {
        if (view != View.INVENTORY) { view = View.INVENTORY; scroll = 0; price = ""; MarketUiSounds.play(MarketUiSounds.Cue.SELL_OPEN); }
        if (MarketClientBridge.inventory.stream().noneMatch(e -> e.slot() == selectedSlot)) selectedSlot = -1;
    }
    public void showHistory() { if (view != View.HISTORY) { view = View.HISTORY; scroll = 0; MarketUiSounds.play(MarketUiSounds.Cue.SELECT); } }

    /**
     * Recentres the panel origin on every init, which everything drawn and hit-tested is relative
     * to.
     */
    @Override protected void m_7856_() { super.m_7856_(); x0 = (f_96543_ - W) / 2; y0 = (f_96544_ - H) / 2; if (!opened) { opened = true; MarketUiSounds.play(MarketUiSounds.Cue.OPEN); } }
    /**
     * Returning false keeps the game running while the market is open.
     */
    @Override public boolean m_7043_() { return false; }

    /**
     * Half-open test: x is inside for x ≤ mx < x + w, so with x 0 and w 10, mx 10 misses.
     */
    private static boolean hit(int mx, int my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    /**
     * Translating before scaling keeps the text's top-left at (x, y) whatever the scale; the pose
     * is pushed and popped so the scale does not leak into later drawing.
     */
    private void text(GuiGraphics g, String s, int x, int y, float scale, int color) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 0); g.m_280168_().m_85841_(scale, scale, 1); g.m_280056_(f_96547_, s, 0, 0, color, false); g.m_280168_().m_85849_(); }
    /**
     * Removes one character at a time until the text plus "..." fits at the given scale, keeping
     * at least one character, so a very narrow width can still overflow; null gives empty.
     */
    private String trim(String s, int width, float scale) { if (s == null) return ""; if (f_96547_.m_92895_(s) * scale <= width) return s; while (s.length() > 1 && f_96547_.m_92895_(s + "...") * scale > width) s = s.substring(0, s.length() - 1); return s + "..."; }
    /**
     * Uses Brazilian grouping, so 1234.5 becomes "1.234,50"; NaN and infinities print "0".
     */
    private static String money(double value) { if (!Double.isFinite(value)) return "0"; return String.format(new Locale("pt", "BR"), "%,.2f", value); }
    /**
     * The border comes from filling the whole rectangle with BORDER, then the rectangle inset by
     * one pixel with the fill colour.
     */
    private void box(GuiGraphics g, int x, int y, int w, int h, int fill) { g.m_280509_(x, y, x + w, y + h, BORDER); g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill); }
    private void button(GuiGraphics g, int mx, int my, String label, int x, int y, int w, int h, boolean enabled) {
        // The label is centred by its width at 0.75 scale. enabled only changes how the button is
        // drawn; the click handler checks its own conditions.
        box(g, x, y, w, h, !enabled ? 0xFFDAD8E6 : hit(mx, my, x, y, w, h) ? 0xFFE8E5FA : CARD); text(g, label, x + (w - Math.round(f_96547_.m_92895_(label) * .75f)) / 2, y + (h - 6) / 2, .75f, enabled ? TEXT : SUBTLE);
    }
    /**
     * Prefers the full stack parsed from SNBT, so item data shows in the icon; a blank or
     * unparsable SNBT, or an empty result, falls back to the registry item for the id, and a null
     * lookup or an invalid id falls back to a fixed item.
     */
    private ItemStack stack(String id, String snbt) {
        return icons.computeIfAbsent(id + "|" + snbt, k -> {
            if (snbt != null && !snbt.isBlank()) try { ItemStack parsed = ItemStack.m_41712_(TagParser.m_129359_(snbt)); if (!parsed.m_41619_()) return parsed; } catch (Exception ignored) {}
            try { Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)); return new ItemStack(item == null ? Items.f_42127_ : item); } catch (Exception ignored) { return new ItemStack(Items.f_42127_); }
        });
    }
    /**
     * Merges the ids in data.cart with the keys of cartOffers, in that order and without
     * duplicates; each id is resolved from cartOffers first, then from the offers on the current
     * page, and ids found in neither are left out, so the count shown can be lower than
     * data.cart's size.
     */
    private List<MarketClientBridge.Offer> cart() {
        Set<Long> ids = new LinkedHashSet<>(data.cart); ids.addAll(data.cartOffers.keySet()); List<MarketClientBridge.Offer> out = new ArrayList<>();
        for (long id : ids) { MarketClientBridge.Offer o = data.cartOffers.get(id); if (o == null) for (MarketClientBridge.Offer p : data.offers) if (p.id() == id) o = p; if (o != null) out.add(o); }
        return out;
    }
    /**
     * A negative quotedStars means there is no quote, so paying in stars needs both the flag and a
     * quote.
     */
    private boolean starPay() { return data.starAvailable && data.quotedStars >= 0; }

    /**
     * The mouse is turned into panel-local mx and my once, and the pose translation puts drawing
     * in the same frame, so the sub-renderers and hit() share coordinates.
     */
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g); int mx = mouseX - x0, my = mouseY - y0;
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x0, y0, 0);
        box(g, 0, 0, W, H, 0xFFE9EAF9); g.m_280509_(1, 1, W - 1, 18, 0xFF6F5BD6);
        g.m_280056_(f_96547_, view == View.MARKET ? "MERCADO" : view == View.INVENTORY ? "VENDER ITEM" : "HISTÓRICO DE VENDAS", 8, 5, 0xFFF5F5FF, false);
        // This hover box must match the close test in m_6375_.
        g.m_280056_(f_96547_, "×", W - 12, 5, hit(mx, my, W - 14, 3, 11, 12) ? 0xFFFFD6E0 : 0xFFF5F5FF, false);
        if (view == View.MARKET) renderMarket(g, mx, my); else if (view == View.INVENTORY) renderInventory(g, mx, my); else renderHistory(g, mx, my);
        // The notice is drawn over the bottom of the panel for 4300 ms after noticeAt.
        if (!notice.isBlank() && System.currentTimeMillis() - noticeAt < 4300L) { box(g, 8, H - 17, W - 16, 13, 0xFFFFF4D6); text(g, trim(notice, W - 24, .75f), 12, H - 13, .75f, 0xFF7A5A12); }
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    private void renderMarket(GuiGraphics g, int mx, int my) {
        g.m_280163_(SAFIRA_COIN, 8, 22, 0, 0, 10, 10, 10, 10); text(g, money(data.safira) + " SafiraCoins", 21, 24, .75f, TEXT);
        g.m_280163_(STAR_COIN, 150, 22, 0, 0, 10, 10, 10, 10); text(g, money(data.star) + " StarCoins", 163, 24, .75f, TEXT);
        if (data.offers.isEmpty()) text(g, "Nenhuma oferta nesta página", 40, 96, .8f, SUBTLE);
        // Row i sits at y = 36 + 22·i, so the third visible row (i = 2) is at y 80.
        for (int i = 0; i < ROWS && scroll + i < data.offers.size(); i++) {
            MarketClientBridge.Offer o = data.offers.get(scroll + i); int y = 36 + i * ROW_H; boolean inCart = data.cart.contains(o.id());
            box(g, 8, y, 180, ROW_H - 2, hit(mx, my, 8, y, 180, ROW_H - 2) ? 0xFFE8E5FA : CARD); g.m_280480_(stack(o.itemId(), o.snbt()), 10, y + 2);
            text(g, trim(o.itemName(), 96, .75f) + " x" + o.count(), 29, y + 3, .75f, TEXT); text(g, trim("Vendedor: " + o.seller(), 96, .65f), 29, y + 12, .65f, SUBTLE);
            // The price is right-aligned at x 170 using its width at 0.7 scale.
            String cost = money(o.price()); text(g, cost, 170 - Math.round(f_96547_.m_92895_(cost) * .7f), y + 4, .7f, 0xFF278C88);
            // A star estimate is drawn only when the snapshot has one for this offer.
            Long stars = data.itemStarPrices.get(o.id()); if (stars != null) text(g, "≈ " + stars + " Star", 170 - Math.round(f_96547_.m_92895_("≈ " + stars + " Star") * .6f), y + 12, .6f, SUBTLE);
            // This toggle box at (173, y + 4) is what m_6375_ tests as 40 + i·ROW_H; changing one
            // requires changing the other.
            box(g, 173, y + 4, 12, 12, hit(mx, my, 173, y + 4, 12, 12) ? 0xFFE8E5FA : inCart ? 0xFFFFE3EA : 0xFFE0F5EE); g.m_280056_(f_96547_, inCart ? "-" : "+", 177, y + 6, inCart ? 0xFFB34D65 : 0xFF278C88, false);
        }
        // The arrows are enabled only within 1..pages; a pages value below 1 is still shown as "de
        // 1".
        button(g, mx, my, "<", 8, 172, 14, 14, data.page > 1); button(g, mx, my, ">", 174, 172, 14, 14, data.page < data.pages);
        String page = "Página " + data.page + " de " + Math.max(1, data.pages); text(g, page, 98 - Math.round(f_96547_.m_92895_(page) * .75f) / 2, 176, .75f, SUBTLE);

        // The total sums every resolved cart offer, including those beyond the rows shown.
        List<MarketClientBridge.Offer> cart = cart(); double total = 0; for (MarketClientBridge.Offer o : cart) total += o.price();
        box(g, 194, 36, 98, 112, CARD); text(g, "CARRINHO (" + cart.size() + ")", 198, 40, .75f, TEXT);
        if (cart.isEmpty()) text(g, "Vazio", 198, 54, .7f, SUBTLE);
        // Cart row i sits at y = 50 + 11·i, and its remove glyph's box at (281, y − 1) is the one
        // m_6375_ tests as 49 + i·11.
        for (int i = 0; i < CART_ROWS && i < cart.size(); i++) { MarketClientBridge.Offer o = cart.get(i); int y = 50 + i * 11;
            text(g, trim(o.itemName() + " x" + o.count(), 78, .65f), 198, y + 1, .65f, TEXT); text(g, "×", 283, y, .8f, hit(mx, my, 281, y - 1, 9, 9) ? 0xFFB34D65 : SUBTLE); }
        // Counts the hidden entries, so a cart of 10 shows "+3 itens".
        if (cart.size() > CART_ROWS) text(g, "+" + (cart.size() - CART_ROWS) + " itens", 198, 127, .6f, SUBTLE);
        text(g, "Total: " + money(total), 198, 133, .7f, TEXT);
        // The quote is shown whenever there is one, even if paying in stars is not available.
        if (data.quotedStars >= 0) { g.m_280163_(STAR_COIN, 198, 140, 0, 0, 7, 7, 7, 7); text(g, "≈ " + data.quotedStars + " StarCoins", 207, 141, .6f, SUBTLE); }
        // With star payment, the 98-pixel buy area is split into Safira (x 194–240) and Star (x
        // 245–291); the click handler tests the whole area and chooses by x.
        if (starPay()) { button(g, mx, my, "Safira", 194, 152, 47, 14, !cart.isEmpty()); button(g, mx, my, "Star", 245, 152, 47, 14, !cart.isEmpty()); }
        else button(g, mx, my, "Comprar", 194, 152, 98, 14, !cart.isEmpty());
        button(g, mx, my, "Vender", 194, 172, 47, 14, true); button(g, mx, my, "Histórico", 245, 172, 47, 14, true);
    }

    private void renderInventory(GuiGraphics g, int mx, int my) {
        // Reads the bridge's static list directly rather than the snapshot.
        List<MarketClientBridge.InventoryEntry> items = MarketClientBridge.inventory;
        if (items.isEmpty()) text(g, "Nenhum item para vender", 40, 90, .8f, SUBTLE);
        // Row i sits at y = 24 + 18·i, matching the row test in m_6375_.
        for (int i = 0; i < INV_ROWS && scroll + i < items.size(); i++) {
            MarketClientBridge.InventoryEntry e = items.get(scroll + i); int y = 24 + i * 18;
            // The selected row's highlight takes precedence over hover.
            box(g, 8, y, W - 16, 17, e.slot() == selectedSlot ? 0xFFDCD3FF : hit(mx, my, 8, y, W - 16, 17) ? 0xFFE8E5FA : CARD);
            // The icon is built from the id alone, with empty SNBT, so item data does not affect
            // it.
            g.m_280480_(stack(e.itemId(), ""), 10, y + 1); text(g, trim(e.name(), 200, .75f) + " x" + e.count(), 30, y + 5, .75f, TEXT);
        }
        // The cursor underscore blinks, toggling every 500 ms.
        text(g, "Preço:", 8, 178, .75f, TEXT); box(g, 36, 174, 108, 14, 0xFFFFFFFF); text(g, price + ((System.currentTimeMillis() / 500) % 2 == 0 ? "_" : ""), 40, 178, .75f, TEXT);
        // Sell is shown enabled only with a selected slot and a price that parses above zero.
        button(g, mx, my, "Vender", 150, 174, 70, 14, selectedSlot >= 0 && parsedPrice() > 0); button(g, mx, my, "Voltar", 226, 174, 66, 14, true);
    }

    private void renderHistory(GuiGraphics g, int mx, int my) {
        List<MarketClientBridge.HistoryEntry> items = MarketClientBridge.history;
        if (items.isEmpty()) text(g, "Nenhuma venda registrada", 40, 90, .8f, SUBTLE);
        for (int i = 0; i < HIST_ROWS && scroll + i < items.size(); i++) {
            // Row i sits at y = 24 + 21·i; history rows take no clicks.
            MarketClientBridge.HistoryEntry e = items.get(scroll + i); int y = 24 + i * 21; box(g, 8, y, W - 16, 20, CARD);
            // "STAR" in any letter case shows StarCoins; anything else, including null, shows
            // SafiraCoins.
            String cost = money(e.price()) + " " + ("STAR".equalsIgnoreCase(e.currency()) ? "StarCoins" : "SafiraCoins");
            text(g, trim(e.itemName(), 150, .75f), 12, y + 3, .75f, TEXT); text(g, cost, W - 12 - Math.round(f_96547_.m_92895_(cost) * .75f), y + 3, .75f, 0xFF278C88);
            text(g, trim("Comprador: " + e.buyer(), 150, .65f), 12, y + 12, .65f, SUBTLE); text(g, e.status(), W - 12 - Math.round(f_96547_.m_92895_(e.status()) * .65f), y + 12, .65f, SUBTLE);
        }
        button(g, mx, my, "Voltar", 226, 174, 66, 14, true);
    }

    /**
     * A comma is read as a decimal point, so "12,5" gives 12.5; empty or malformed text gives 0,
     * which counts as no price.
     */
    private double parsedPrice() { try { return Double.parseDouble(price.replace(',', '.')); } catch (NumberFormatException e) { return 0; } }
    private void sell() {
        if (selectedSlot < 0 || parsedPrice() <= 0) return;
        // Sends "slot|price" with a dot decimal, so slot 5 and "12,5" become "5|12.5"; the price
        // is cleared but the selection is kept.
        MarketClientBridge.action("SELL", selectedSlot + "|" + price.replace(',', '.')); MarketUiSounds.play(MarketUiSounds.Cue.BUY); price = "";
    }
    /**
     * Scroll is reset, but the price and selection stay; showInventory clears the price on the
     * next entry anyway.
     */
    private void back() { view = View.MARKET; scroll = 0; MarketUiSounds.play(MarketUiSounds.Cue.SELECT); }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Other mouse buttons are consumed without effect; coordinates are floored, then made
        // panel-local.
        if (button != 0) return true; int mx = (int) Math.floor(mouseX) - x0, my = (int) Math.floor(mouseY) - y0;
        // Close is tested before any view-specific area, in every view.
        if (hit(mx, my, W - 14, 3, 11, 12)) { m_7379_(); return true; }
        if (view == View.INVENTORY) {
            // Selecting a row returns at once, so sell and back are not tested on the same click.
            for (int i = 0; i < INV_ROWS && scroll + i < MarketClientBridge.inventory.size(); i++)
                if (hit(mx, my, 8, 24 + i * 18, W - 16, 17)) { selectedSlot = MarketClientBridge.inventory.get(scroll + i).slot(); MarketUiSounds.play(MarketUiSounds.Cue.SELECT); return true; }
            if (hit(mx, my, 150, 174, 70, 14)) sell(); else if (hit(mx, my, 226, 174, 66, 14)) back();
            return true;
        }
        if (view == View.HISTORY) { if (hit(mx, my, 226, 174, 66, 14)) back(); return true; }
        // Add or remove is chosen from the current snapshot; the cart itself only changes when the
        // next snapshot arrives.
        for (int i = 0; i < ROWS && scroll + i < data.offers.size(); i++) if (hit(mx, my, 173, 40 + i * ROW_H, 12, 12)) {
            MarketClientBridge.Offer o = data.offers.get(scroll + i); boolean inCart = data.cart.contains(o.id());
            MarketClientBridge.action(inCart ? "CART_REMOVE" : "CART_ADD", String.valueOf(o.id())); MarketUiSounds.play(inCart ? MarketUiSounds.Cue.ITEM_REMOVED : MarketUiSounds.Cue.CART_ADD); return true;
        }
        List<MarketClientBridge.Offer> cart = cart();
        // Uses the same merged cart() list as the drawing, so index i matches the row the user
        // saw.
        for (int i = 0; i < CART_ROWS && i < cart.size(); i++) if (hit(mx, my, 281, 49 + i * 11, 9, 9)) {
            MarketClientBridge.action("CART_REMOVE", String.valueOf(cart.get(i).id())); MarketUiSounds.play(MarketUiSounds.Cue.ITEM_REMOVED); return true;
        }
        // The button sends the target page number, e.g. "2" when on page 1.
        if (hit(mx, my, 8, 172, 14, 14) && data.page > 1) { MarketClientBridge.action("PAGE", String.valueOf(data.page - 1)); MarketUiSounds.play(MarketUiSounds.Cue.SELECT); }
        else if (hit(mx, my, 174, 172, 14, 14) && data.page < data.pages) { MarketClientBridge.action("PAGE", String.valueOf(data.page + 1)); MarketUiSounds.play(MarketUiSounds.Cue.SELECT); }
        else if (!cart.isEmpty() && hit(mx, my, 194, 152, 98, 14)) {
            // One hit area covers both pay buttons: with star payment, x ≥ 243 (inside the gap at
            // 241–244) pays in stars, otherwise in SafiraCoins, which is also the only choice
            // without star payment.
            boolean star = starPay() && mx >= 243; MarketClientBridge.action("BUY", star ? "STAR" : "SAFIRA"); MarketUiSounds.play(MarketUiSounds.Cue.BUY);
        }
        else if (hit(mx, my, 194, 172, 47, 14)) MarketClientBridge.action("INVENTORY", "");
        else if (hit(mx, my, 245, 172, 47, 14)) MarketClientBridge.action("HISTORY", "");
        // Every left click is consumed, even one that hits nothing.
        return true;
    }
    @Override public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // The maximum scroll is the list size minus the visible rows, floored at 0, so 10 offers
        // allow scroll 0 to 4.
        int size = view == View.MARKET ? data.offers.size() - ROWS : view == View.INVENTORY ? MarketClientBridge.inventory.size() - INV_ROWS : MarketClientBridge.history.size() - HIST_ROWS;
        // Each wheel step moves one row, and a negative amount (scrolling down) advances the list.
        scroll = Math.max(0, Math.min(Math.max(0, size), scroll + (amount < 0 ? 1 : -1))); return true;
    }
    @Override public boolean m_5534_(char c, int modifiers) {
        // Accepts digits and a single comma or dot, up to 12 characters; any other character is
        // ignored but still consumed.
        if (view == View.INVENTORY && price.length() < 12 && (Character.isDigit(c) || ((c == ',' || c == '.') && !price.contains(",") && !price.contains(".")))) price += c;
        return true;
    }
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // GLFW key 256 is Escape: it returns from a sub-view to the market and closes only from
        // the market view.
        if (key == 256) { if (view != View.MARKET) back(); else m_7379_(); return true; }
        // Key 259 is Backspace and removes the last typed character.
        if (view == View.INVENTORY && key == 259 && !price.isEmpty()) { price = price.substring(0, price.length() - 1); return true; }
        // Keys 257 and 335 are Enter and keypad Enter, and both sell.
        if (view == View.INVENTORY && (key == 257 || key == 335)) { sell(); return true; }
        return super.m_7933_(key, scanCode, modifiers);
    }
    /**
     * Plays the close sound, then runs the normal close.
     */
    @Override public void m_7379_() { MarketUiSounds.play(MarketUiSounds.Cue.CLOSE); super.m_7379_(); }
}
