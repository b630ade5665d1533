/*
 * Client-side screen for a player shop's checkout. It draws a fixed 370x260 panel, scaled to fit
 * the window, with a two-column product catalog, a cart with quantity selectors, totals, balances
 * and a close button. Over that it can stack a context menu, a settings list, an add-entry menu,
 * the add and price dialogs, a payment modal, a tooltip and a toast. All state lives on the
 * screen: the latest CheckoutData snapshot that refresh() replaces, the cart quantities keyed by
 * product id, and flags for which layer is open. Input handlers turn window coordinates into panel
 * coordinates with x()/y(). Clicks go to the topmost open layer before the base layout. Server
 * work goes out through CheckoutClient.action string verbs. A checkout request locks the cart
 * until purchaseResult arrives or the 12-second timeout in the periodic update expires.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.alvemex.content.CheckoutMenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Every constant coordinate below is in unscaled panel space. All drawing runs inside a pose that
 * is shifted to startX/startY and scaled by zoom, so hit tests compare against the same numbers
 * once x()/y() have converted the mouse position.
 */
public final class CheckoutScreen extends AbstractContainerScreen<CheckoutMenu> {

    /**
     * Panel width in unscaled units; atlas and crop also pass it as the texture sheet width, so
     * each full-panel texture is laid out on a 370-wide sheet.
     */
    private static final int W = 370;
    /**
     * Panel height, also used as the texture sheet height by atlas and crop.
     */
    private static final int H = 260;
    /**
     * Multiplier applied after the fit-to-window scale in the init override, leaving a margin
     * around the panel.
     */
    private static final float PANEL_SCALE = 0.94f;
    /**
     * Number of cart rows drawn at once; cartMax, the cart scrollbar handle size and every cart
     * row loop depend on it.
     */
    private static final int CART_VISIBLE_ROWS = 3;
    /**
     * Limit on distinct products in the cart, enforced both when adding in changeQuantity and
     * again before sending in requestCheckout.
     */
    private static final int MAX_CART_ITEMS = 10;
    /**
     * How long awaitingCheckoutResult may stay set before the periodic update clears it and shows
     * a warning toast.
     */
    private static final long BUY_RESPONSE_TIMEOUT_MS = 12_000L;

    /**
     * Cart card geometry. Row n sits at y = 45 + n * 29, because the height of 28 plus the gap of
     * 1 gives the 29-unit pitch.
     */
    private static final int CART_CARD_X = 195;
    private static final int CART_CARD_Y = 45;
    private static final int CART_CARD_W = 151;
    private static final int CART_CARD_H = 28;
    private static final int CART_CARD_GAP = 1;
    /**
     * The plus and minus x positions double as the source u in the selector textures, since those
     * sheets are painted at panel coordinates.
     */
    private static final int CART_BUTTON_PLUS_X = 277;
    private static final int CART_BUTTON_MINUS_X = 319;
    private static final int CART_BUTTON_Y = 50;
    private static final int CART_BUTTON_W = 20;
    private static final int CART_BUTTON_H = 18;
    /**
     * The quantity box sits between the plus and minus buttons, from x 297 to 319.
     */
    private static final int CART_VALUE_X = 297;
    private static final int CART_VALUE_W = 22;

    /**
     * Source rectangle of the item slot inside the cart_item_slot sheet; it is drawn at the same x
     * and one unit below each row's top.
     */
    private static final int CART_SLOT_SRC_X = 196;
    private static final int CART_SLOT_SRC_Y = 46;
    private static final int CART_SLOT_W = 26;
    private static final int CART_SLOT_H = 26;

    /**
     * Each texture from tex() lives under textures/gui/checkout and is a full-panel layer, drawn
     * at 0,0 or cropped from panel coordinates.
     */
    private static final ResourceLocation BACK = tex("background");
    private static final ResourceLocation CATALOG = tex("catalog");
    private static final ResourceLocation CART = tex("cart");
    private static final ResourceLocation TOTAL = tex("total");
    private static final ResourceLocation BALANCE = tex("balance");
    private static final ResourceLocation CLEAR = tex("clear");
    private static final ResourceLocation CLEAR_HOVER = tex("clear_hover");
    private static final ResourceLocation CANCEL = tex("cancel");
    private static final ResourceLocation CANCEL_HOVER = tex("cancel_hover");
    private static final ResourceLocation BUY = tex("buy");
    private static final ResourceLocation BUY_HOVER = tex("buy_hover");
    private static final ResourceLocation CLOSE = tex("close");
    private static final ResourceLocation SELL_CONFIRM = tex("sell_confirm");
    private static final ResourceLocation SELL_CONFIRM_HOVER = tex("sell_confirm_hover");
    private static final ResourceLocation CARD = tex("card");
    private static final ResourceLocation ADD = tex("add");
    private static final ResourceLocation ADD_HOVER = tex("add_hover");
    private static final ResourceLocation SETTINGS_ICON = tex("settings");
    private static final ResourceLocation CART_ITEM_BG = tex("cart_item_card_bg");
    private static final ResourceLocation CART_ITEM_SLOT = tex("cart_item_slot");
    private static final ResourceLocation CART_ITEM_SELECTORS = tex("cart_item_selectors");
    private static final ResourceLocation CART_ITEM_SELECTORS_HOVER = tex("cart_item_selectors_hover");
    private static final ResourceLocation CART_ITEM_VALUE = tex("cart_item_value");
    private static final ResourceLocation CART_ITEM_VALUE_HOVER = tex("cart_item_value_hover");

    /**
     * Textures of the price dialog. Like the add-dialog sheets, they are drawn as one 276x219
     * image at INV_X/INV_Y.
     */
    private static final ResourceLocation INVENTORY_MODAL =
            new ResourceLocation("alvemex", "textures/gui/market/sell_modal.png");
    private static final ResourceLocation INVENTORY_CANCEL =
            new ResourceLocation("alvemex", "textures/gui/market/sell_cancel.png");
    private static final ResourceLocation INVENTORY_CANCEL_HOVER =
            new ResourceLocation("alvemex", "textures/gui/market/sell_cancel_hover.png");
    private static final ResourceLocation INVENTORY_CONFIRM =
            new ResourceLocation("alvemex", "textures/gui/market/sell_confirm.png");
    private static final ResourceLocation INVENTORY_CONFIRM_HOVER =
            new ResourceLocation("alvemex", "textures/gui/market/sell_confirm_hover.png");
    private static final ResourceLocation INVENTORY_VALUE =
            new ResourceLocation("alvemex", "textures/gui/market/sell_value.png");
    private static final ResourceLocation INVENTORY_VALUE_HOVER =
            new ResourceLocation("alvemex", "textures/gui/market/sell_value_hover.png");

    /**
     * Layers of the add dialog, stacked in renderManageModal in the order background, area, close,
     * search, value, cancel, confirm.
     */
    private static final ResourceLocation ADD_MODAL = tex("add_modal");
    private static final ResourceLocation ADD_MODAL_AREA = tex("add_modal_area");
    private static final ResourceLocation ADD_MODAL_ITEM = tex("add_modal_item");
    private static final ResourceLocation ADD_MODAL_SEARCH = tex("add_modal_search");
    private static final ResourceLocation ADD_MODAL_SEARCH_HOVER = tex("add_modal_search_hover");
    private static final ResourceLocation ADD_MODAL_VALUE = tex("add_modal_value");
    private static final ResourceLocation ADD_MODAL_CANCEL = tex("add_modal_cancel");
    private static final ResourceLocation ADD_MODAL_CANCEL_HOVER = tex("add_modal_cancel_hover");
    private static final ResourceLocation ADD_MODAL_CONFIRM = tex("add_modal_confirm");
    private static final ResourceLocation ADD_MODAL_CONFIRM_HOVER = tex("add_modal_confirm_hover");
    private static final ResourceLocation ADD_MODAL_CLOSE = tex("add_modal_close");
    private static final ResourceLocation ADD_MODAL_CLOSE_HOVER = tex("add_modal_close_hover");

    /**
     * Size and panel position of both manage dialogs. The hit boxes in clickManageDialog are
     * absolute panel coordinates that fall inside this rectangle.
     */
    private static final int INV_W = 276, INV_H = 219, INV_X = 47, INV_Y = 20;

    /**
     * Coin icons come from 16x16 images and are drawn shrunk to 8x8 in totals and the tooltip, or
     * grown to 23x23 in the payment modal.
     */
    private static final ResourceLocation STAR_COIN =
            new ResourceLocation("alvemex", "textures/gui/market/starcoin.png");
    private static final ResourceLocation SAFIRA_COIN =
            new ResourceLocation("alvemex", "textures/gui/market/safiracoin.png");
    /**
     * Payment modal layers, each a 242x121 image drawn whole at panel position (64,70).
     */
    private static final ResourceLocation PAY_BG =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_bg.png");
    private static final ResourceLocation PAY_SAFIRA =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_safira_area.png");
    private static final ResourceLocation PAY_STAR =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_star_area.png");
    private static final ResourceLocation PAY_YES =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_confirm.png");
    private static final ResourceLocation PAY_YES_HOVER =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_confirm_hover.png");
    private static final ResourceLocation PAY_NO =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_cancel.png");
    private static final ResourceLocation PAY_NO_HOVER =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_cancel_hover.png");
    private static final ResourceLocation PAY_CLOSE =
            new ResourceLocation("alvemex", "textures/gui/market/checkout_close.png");

    /**
     * Builds the path textures/gui/checkout/<name>.png in the alvemex namespace.
     */
    private static ResourceLocation tex(String n) {
        return new ResourceLocation("alvemex", "textures/gui/checkout/" + n + ".png");
    }

    /**
     * Current shop snapshot. It is never null after the constructor and is replaced wholesale by
     * refresh() and replaceShopAddState(). An id below zero marks the loading placeholder and
     * gates most input and periodic work.
     */
    private CheckoutClient.CheckoutData shop;
    /**
     * Cart contents as product id to quantity. Insertion order is the order sent to the server,
     * but cartItems() lists rows in catalog order. changeQuantity keeps values between 1 and 9999,
     * and a missing key means the product is not in the cart.
     */
    private final LinkedHashMap<Long, Integer> quantities = new LinkedHashMap<>();
    /**
     * searchName is the lowercased displayName, so filtering only has to lowercase the query.
     */
    private record RegistryItem(ResourceLocation id, String displayName, String searchName) {}
    /**
     * Every registry item, built once by initBuyRegistry and then shuffled.
     */
    private final List<RegistryItem> buyItemIndex = new ArrayList<>();
    /**
     * Up to 32 registry items matching the current search in BUY add mode; 32 is exactly the 8x4
     * slot grid.
     */
    private final List<RegistryItem> buyVisibleItems = new ArrayList<>(32);
    /**
     * Last filter applied by updateBuyMatches. Setting it to null forces the next call to rebuild
     * the matches even if the text is unchanged.
     */
    private String buyFilterCache = null;
    /**
     * Registry id picked in BUY add mode; it is matched by id rather than by slot position, so the
     * highlight survives scrolling.
     */
    private ResourceLocation buySelectedItemId = null;
    /**
     * Catalog scroll in rows of two products, ranging from 0 to catalogMax().
     */
    private int catalogScroll = 0;
    /**
     * Cart scroll in rows, ranging from 0 to cartMax().
     */
    private int cartScroll = 0;
    /**
     * True while the payment modal is shown. currency stays "" until the player picks SAFIRA or
     * STAR there.
     */
    private boolean payment = false;
    private String currency = "";
    /**
     * Price input shared by the add and price dialogs. Its text is painted by hand in
     * renderManageModal; the box only holds and edits the value.
     */
    private EditBox valueBox;
    private EditBox addSearchBox;
    /**
     * Holds the server-side index field of an AddItem, not a list position, so it still matches
     * after the list reorders; -1 means nothing is picked.
     */
    private int addSelectedIndex = -1;
    /**
     * Add-grid scroll in rows of eight slots.
     */
    private int addScroll = 0;
    /**
     * Time of the last search keystroke. 0 means no search is pending; the draw method sends the
     * search once 400 ms pass without typing.
     */
    private long addSearchChanged = 0L;
    /**
     * Dropdown of storage sources inside the add dialog; it is not part of menuOverlayOpen().
     */
    private boolean addSourceMenuOpen = false;
    private boolean addEntryMenuOpen = false;

    /**
     * Panel scale and top-left window position, set in the init override and used by x(), y(), the
     * draw transform and the add-grid clip.
     */
    private float zoom = 1f;
    private int startX, startY;

    /**
     * Set by a click on the cart scrollbar and cleared on mouse release, so drag events move the
     * cart scroll.
     */
    private boolean draggingCart = false;

    private int selectedInventorySlot = -1;

    /**
     * Screen creation time; after 9.5 seconds without shop data the loading text switches to the
     * unavailable message.
     */
    private final long openedAt = System.currentTimeMillis();

    /**
     * Last time a refresh was requested while loading, used to space retries at least 900 ms
     * apart.
     */
    private long lastRefreshRequest = 0L;

    /**
     * Loading retries sent so far, capped at 8 and reset whenever refresh() accepts a snapshot.
     */
    private int refreshAttempts = 0;

    /**
     * Lock set by a successful requestCheckout. While it is set, cart edits, left clicks and wheel
     * scrolling are refused.
     */
    private boolean awaitingCheckoutResult = false;

    /**
     * Copied from the keep-cart argument of requestCheckout; on success purchaseResult skips
     * clearCart when it is set.
     */
    private boolean keepCartAfterCheckout = false;

    /**
     * Send time of the pending checkout, compared against BUY_RESPONSE_TIMEOUT_MS in the periodic
     * update.
     */
    private long checkoutRequestAt = 0L;

    /**
     * Verb of the pending checkout ("BUY" or "SELL"); purchaseResult ignores replies whose type
     * differs.
     */
    private String checkoutRequestType = "";

    /**
     * Toast message; it shows for 4.2 seconds after toastAt, and toastError picks red or green
     * colours.
     */
    private String toastText = "";

    private long toastAt = 0L;

    private boolean toastError = true;

    /**
     * Which manage dialog is open: ADD lists items to create a listing, PRICE edits an existing
     * product's price.
     */
    private enum ManageDialog { NONE, ADD, PRICE }

    /**
     * Direction of the cart. BUY means it holds normal listings the player buys; SELL means it
     * holds buy-order products the player fills.
     */
    private enum CartMode { NONE, BUY, SELL }

    private ManageDialog manageDialog = ManageDialog.NONE;

    /**
     * Product targeted by the context menu and the price dialog; -1 when none. The PRICE confirm
     * also requires it to be above zero.
     */
    private long selectedProductId = -1L;

    private boolean contextOpen = false;

    /**
     * Panel position where the context menu was opened, four units down and right of the click;
     * drawing clamps it inside the panel.
     */
    private int contextX = 0;

    private int contextY = 0;

    private CheckoutClient.Product contextProduct = null;

    private boolean settingsOpen = false;

    /**
     * Destructive settings action armed by a first click, valid until settingsConfirmationExpires.
     */
    private String pendingSettingsConfirm = "";

    private long settingsConfirmationExpires = 0L;

    /**
     * Last automatic stock refresh; the periodic update sends REFRESH every 10 seconds while no
     * dialog or payment is open.
     */
    private long lastStockRefresh = 0L;

    /**
     * Takes the snapshot CheckoutClient already holds, or a loading placeholder when there is none
     * yet, and sets the panel size fields to W and H.
     */
    public CheckoutScreen(CheckoutMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.shop = CheckoutClient.current();
        if (this.shop == null) this.shop = CheckoutClient.loading();
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * Left empty: the draw override further down paints the whole panel itself and never calls the
     * parent draw, so these parent hooks have nothing to add.
     */
    @Override protected void m_7286_(GuiGraphics g, float p, int mx, int my) {}
    @Override protected void m_280003_(GuiGraphics g, int mx, int my) {}

    public long shopId() { return shop.id(); }

    /**
     * False for a null position; otherwise compares against the block position carried by the
     * menu.
     */
    public boolean menuPositionMatches(BlockPos position) {
        return position != null && m_6262_().blockPos().equals(position);
    }

    /**
     * Centres text in the catalog area (142x185 at 21,44) at 0.82 scale. For example, a
     * 100-unit-wide string measures 82 units, so textX = 21 + (142 - 82) / 2 = 51.
     */
    private void centeredLoading(GuiGraphics g, String text) {
        float scale = 0.82F;
        int x = 21, y = 44, w = 142, h = 185;
        int trueW = Math.round(this.f_96547_.m_92895_(text) * scale);
        int textX = x + Math.max(0, (w - trueW) / 2);
        int textY = y + Math.max(0, (h - Math.round(this.f_96547_.f_92710_ * scale)) / 2);
        scaledText(g, text, textX, textY, scale, 0xFF5E5681);
    }

    /**
     * Periodic update. The display editor ticks first, then the checkout timeout is checked, then
     * either loading retries or the 10-second stock refresh run.
     */
    @Override
    protected void m_181908_() {
        CheckoutDisplayEditor.tick(this);
        super.m_181908_();

        // Releases the cart lock when the server stays silent past the timeout. The cart is left
        // intact, so the player can check and retry.
        if (awaitingCheckoutResult && System.currentTimeMillis() - checkoutRequestAt > BUY_RESPONSE_TIMEOUT_MS) {
            awaitingCheckoutResult = false;
            showToast("Sem confirmação do servidor. Confira seu saldo e estoque antes de tentar novamente.", true);
        }

        // A negative id is the loading placeholder. Up to 8 refresh requests go out at least 900
        // ms apart, and the early return skips the stock refresh until real data arrives.
        if (shop.id() < 0L) {

            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                long now = System.currentTimeMillis();
                if (refreshAttempts < 8 && now - lastRefreshRequest >= 900L) {
                    lastRefreshRequest = now;
                    refreshAttempts++;
                    CheckoutClient.refreshFromNativeMenu();
                }
            }
            return;
        }

        // Stock is polled only in the plain browsing state, so an open dialog or the payment modal
        // is not refreshed underneath the player.
        if (manageDialog == ManageDialog.NONE && !payment
                && System.currentTimeMillis() - lastStockRefresh >= 10_000L) {
            lastStockRefresh = System.currentTimeMillis();
            CheckoutClient.action("REFRESH", "");
        }
    }

    /**
     * Accepts a new snapshot. Once a real shop is loaded, snapshots for another id are ignored;
     * while loading, any snapshot is taken. The cart is then pruned against the new products.
     */
    public void refresh(CheckoutClient.CheckoutData next) {
        if (shop.id() >= 0L && next.id() != shop.id()) return;
        // Cached icons are keyed by id and SNBT; clearing them lets changed item data show up on
        // the next draw.
        iconCache.clear();
        this.shop = next;
        this.refreshAttempts = 0;

        // A product stays eligible for the cart unless it is an ordinary listing with stock
        // exactly 0 in a non-admin shop. For example, an out-of-stock listing is dropped, but a
        // buy order with 0 stock is kept.
        Set<Long> validIds = new HashSet<>();
        for (CheckoutClient.Product p : shop.products()) {
            if (p.stock() == 0 && !p.blocked() && !isBuyOrder(p) && !shop.admin()) continue;
            validIds.add(p.id());
        }

        // Pruning is skipped while a checkout is pending, so the cart the server is processing is
        // not changed under it.
        if (!awaitingCheckoutResult) {
            quantities.keySet().removeIf(id -> !validIds.contains(id));
            for (CheckoutClient.Product p : shop.products()) {
                // Quantities are cut down to the current positive stock. Stock at or below zero is
                // not used as a cap here, which leaves admin and buy-order entries untouched.
                if (quantities.containsKey(p.id()) && p.stock() > 0) {
                    quantities.put(p.id(), Math.min(quantities.get(p.id()), p.stock()));
                }
                // Blocked products leave the cart even though the eligibility set kept them.
                if (p.blocked()) quantities.remove(p.id());
            }
        }

        // The context menu is re-pointed at the fresh product object, and closes if that product
        // vanished from the snapshot.
        if (contextOpen) {
            contextProduct = findProduct(selectedProductId);
            if (contextProduct == null) contextOpen = false;
        }
        // Both scroll clamps run after the product and add lists may have shrunk.
        clampScroll();
        clampAddScroll();
    }

    /**
     * Initial setup. zoom fits the panel into the window minus a 20-unit margin and is then scaled
     * by 0.94 and clamped to 0.5..1.55. For example, an 854x480 window gives min(2.254, 1.769) *
     * 0.94 = 1.66, clamped to 1.55; startX becomes round((854 - 573.5) / 2) = 140.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        zoom = Math.max(0.5f, Math.min(1.55f,
                Math.min((this.f_96543_ - 20f) / W, (this.f_96544_ - 20f) / H) * PANEL_SCALE));
        startX = Math.round((this.f_96543_ - W * zoom) / 2f);
        startY = Math.round((this.f_96544_ - H * zoom) / 2f);
        // The price box accepts only digits, dots and commas, up to 16 characters. The dialogs
        // turn commas into dots before parsing.
        valueBox = new EditBox(this.f_96547_, 0, 0, 116, 16, Component.m_237113_("Valor"));
        valueBox.m_94182_(false);
        valueBox.m_94199_(16);
        valueBox.m_94153_(s -> s.matches("[0-9.,]*"));
        valueBox.m_94202_(0xFF4A4866);
        // The search box holds up to 64 characters; its text is also painted by hand in the add
        // dialog.
        addSearchBox = new EditBox(this.f_96547_, 0, 0, 120, 16, Component.m_237113_("Buscar"));
        addSearchBox.m_94182_(false);
        addSearchBox.m_94199_(64);
        addSearchBox.m_94202_(0xFF534D72);
        CheckoutUiSounds.play(CheckoutUiSounds.Cue.OPEN);
    }

    /**
     * Maps window coordinates into panel space, the inverse of the draw transform. For example,
     * with startX 140 and zoom 1.55, a mouse x of 300 gives floor(160 / 1.55) = 103. floor keeps
     * positions left of the panel negative instead of rounding them toward zero.
     */
    private int x(double mx) { return (int) Math.floor((mx - startX) / zoom); }
    private int y(double my) { return (int) Math.floor((my - startY) / zoom); }
    /**
     * Half-open rectangle test: x counts from the left edge up to but not including x + w.
     */
    private boolean in(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Draws a whole W x H texture at the panel origin.
     */
    private void atlas(GuiGraphics g, ResourceLocation texture) {
        g.m_280163_(texture, 0, 0, 0f, 0f, W, H, W, H);
    }

    /**
     * Copies an rw x rh region from (su,sv) of a W x H sheet to (dx,dy). The cart code passes
     * matching destination and source coordinates because the sheets mirror the panel layout.
     */
    private void crop(GuiGraphics g, ResourceLocation t, int dx, int dy, int su, int sv, int rw, int rh) {
        g.m_280163_(t, dx, dy, su, sv, rw, rh, W, H);
    }

    /**
     * Draws text at (x,y) at a reduced size by pushing a translate-and-scale pose, so the font
     * draws at 0,0 inside it; the pop restores the outer pose.
     */
    private void scaledText(GuiGraphics g, String s, int x, int y, float scale, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(this.f_96547_, s, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Shortens a string to fit px units at the given scale by cutting one character at a time
     * until it fits with "...". At least one character is kept; null gives "".
     */
    private String trim(String s, int px, float scale) {
        if (s == null) return "";
        if (this.f_96547_.m_92895_(s) * scale <= px) return s;
        while (s.length() > 1 && this.f_96547_.m_92895_(s + "...") * scale > px)
            s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    /**
     * Formats with two decimals and Brazilian-style separators by swapping them through a
     * placeholder. For example, 1234567.891 becomes "1,234,567.89" and then "1.234.567,89". NaN
     * and infinities show as "0".
     */
    private String money(double value) {
        if (!Double.isFinite(value)) return "0";
        String r = String.format(Locale.US, "%,.2f", value);
        return r.replace(",", "_").replace(".", ",").replace("_", ".");
    }

    /**
     * StarCoin price for a SafiraCoin amount, or a dash when the shop has no star policy.
     */
    private String starAmount(double value) {
        return shop.starPolicy() == null ? "—" : Long.toString(shop.starPolicy().quote(value));
    }

    private ItemStack addStack(CheckoutClient.AddItem p) {
        return stack(p.itemId(), p.snbt());
    }

    /**
     * True only while the add dialog is open in BUY mode. Its grid then comes from the local item
     * registry instead of server-sent AddItems.
     */
    private boolean isBuyingForCheckout() {
        return manageDialog == ManageDialog.ADD && "BUY".equalsIgnoreCase(shop.addMode());
    }

    /**
     * Builds the registry index once per screen. Null entries and Items.f_41852_ are skipped, and
     * an item whose name lookup throws falls back to its path with underscores turned into spaces.
     * The time-seeded shuffle means an empty search shows a different 32-item sample each time the
     * screen opens.
     */
    private void initBuyRegistry() {
        if (!buyItemIndex.isEmpty()) return;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item == null || item == Items.f_41852_) continue;
            String label;
            try {
                label = Component.m_237115_(item.m_5524_()).getString();
            } catch (Exception ignored) {
                label = id.m_135815_().replace('_', ' ');
            }
            buyItemIndex.add(new RegistryItem(id, label, label.toLowerCase(Locale.ROOT)));
        }
        Collections.shuffle(buyItemIndex, new Random(System.nanoTime()));
    }

    /**
     * Rebuilds the BUY-mode matches only when the trimmed, lowercased query changes. It resets the
     * selection and scroll, then keeps the first 32 items whose full id or name contains the
     * query. For example, "iron" matches minecraft:iron_ingot through its id.
     */
    private void updateBuyMatches() {
        if (!isBuyingForCheckout()) return;
        String filter = addSearchBox.m_94155_().strip().toLowerCase(Locale.ROOT);
        if (filter.equals(buyFilterCache)) return;

        buyFilterCache = filter;
        buyVisibleItems.clear();
        buySelectedItemId = null;
        addSelectedIndex = -1;
        addScroll = 0;
        initBuyRegistry();
        for (RegistryItem item : buyItemIndex) {
            if (filter.isEmpty()
                    || item.id().toString().contains(filter)
                    || item.searchName().contains(filter)) {
                buyVisibleItems.add(item);
                if (buyVisibleItems.size() == 32) break;
            }
        }
    }

    /**
     * Item stack for a registry row; it yields the ItemStack.f_41583_ constant when the id does
     * not resolve or the lookup throws.
     */
    private ItemStack buyStack(RegistryItem row) {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(row.id());
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        } catch (Exception ignored) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Server-side search runs only in SELL mode, since BUY mode filters locally. The pending
     * timestamp is cleared either way so the draw method does not repeat the call.
     */
    private void sendAddSearch() {
        if (!isBuyingForCheckout())
            CheckoutClient.action("ADD_SEARCH", addSearchBox.m_94155_());
        addSearchChanged = 0L;
    }

    /**
     * Icon stacks keyed by "id|snbt". The map is emptied when it grows past 512 entries and on
     * every refresh.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();

    private ItemStack stack(CheckoutClient.Product p) {
        return stack(p.itemId(), p.snbt());
    }

    private String productName(CheckoutClient.Product p) {
        return itemLabel(p.itemId(), p.snbt(), p.name());
    }

    private String browseName(CheckoutClient.AddItem p) {
        return itemLabel(p.itemId(), p.snbt(), p.name());
    }

    /**
     * Picks the label to show. A stack whose m_41788_ check passes uses its m_41786_ text. A stack
     * that fell back to Items.f_42127_ for any id other than minecraft:barrier uses the server
     * name. Without SNBT, the server name also wins when it differs from the id-derived name: for
     * minecraft:oak_log, a server name of "Oak Log" equals "oak log" ignoring case, so the stack's
     * own name is used instead.
     */
    private String itemLabel(String itemId, String snbt, String serverName) {
        ItemStack itemStack = stack(itemId, snbt);
        if (itemStack.m_41788_()) return itemStack.m_41786_().getString();
        if (itemStack.m_150930_(Items.f_42127_)
                && !"minecraft:barrier".equals(itemId)) return serverName;

        if ((snbt == null || snbt.isBlank()) && serverName != null && !serverName.isBlank()) {
            String generated = itemId.substring(itemId.indexOf(':') + 1).replace('_', ' ');
            if (!serverName.equalsIgnoreCase(generated)
                    && !serverName.equalsIgnoreCase(itemId.replace(':', ' ').replace('_', ' ')))
                return serverName;
        }
        return itemStack.m_41786_().getString();
    }

    /**
     * Resolves an icon stack in three steps: parse the SNBT, then look up the id in the registry,
     * then use Items.f_42127_ when the id is unknown or malformed. Every parse error is swallowed,
     * so drawing never fails on bad server data.
     */
    private ItemStack stack(String id, String snbt) {
        String key = id + "|" + snbt;
        ItemStack cached = iconCache.get(key);
        if (cached != null) return cached;
        ItemStack result = ItemStack.f_41583_;
        if (snbt != null && !snbt.isBlank()) {
            try {
                result = ItemStack.m_41712_(TagParser.m_129359_(snbt));
            } catch (Exception ignored) {}
        }
        if (result.m_41619_()) {
            try {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
                result = new ItemStack(item == null ? Items.f_42127_ : item);
            } catch (Exception ignored) {
                result = new ItemStack(Items.f_42127_);
            }
        }
        if (iconCache.size() > 512) iconCache.clear();
        iconCache.put(key, result);
        return result;
    }

    /**
     * Finds the AddItem by its index field, not by list position; returns null when none matches,
     * including when addSelectedIndex is -1.
     */
    private CheckoutClient.AddItem selectedAddItem() {
        for (CheckoutClient.AddItem p : shop.addItems()) if (p.index() == addSelectedIndex) return p;
        return null;
    }

    /**
     * The add grid shows eight items per row and four rows. For example, 45 items make 6 rows, so
     * the maximum scroll is 2. BUY mode returns 0 because its 32 matches already fit the grid.
     */
    private int addMaxScroll() {
        return isBuyingForCheckout()
                ? 0
                : Math.max(0, (shop.addItems().size() + 7) / 8 - 4);
    }

    private void clampAddScroll() {
        addScroll = Math.max(0, Math.min(addMaxScroll(), addScroll));
    }

    /**
     * Compact stock text. Negative values show as an infinity sign, 1500 becomes "1.5k", and 2000
     * becomes "2.0k" and then "2k" after the ".0" is removed.
     */
    private String stockShort(int value) {
        if (value < 0) return "\u221e";
        if (value >= 1_000_000) return String.format(Locale.US, "%.1fM", value / 1_000_000D).replace(".0", "");
        if (value >= 1_000) return String.format(Locale.US, "%.1fk", value / 1_000D).replace(".0", "");
        return String.valueOf(value);
    }

    private int catalogIconX(int cardX) { return cardX + 6; }

    private int catalogIconY(int cardY) { return cardY + 5; }

    /**
     * Draws the product icon at a fixed 6,5 offset inside its catalog card.
     */
    private void renderCatalogItemIcon(GuiGraphics g, ItemStack item, int cardX, int cardY) {
        g.m_280480_(item, catalogIconX(cardX), catalogIconY(cardY));
    }

    /**
     * Draws the small pulsing badge at the bottom of a card. The text is scaled to at most 0.6 and
     * to fit 22 units, then centred in that width. Its colour swings between two shades on a sine
     * with a period of about 6 seconds (2π × 960 ms).
     */
    private void renderCatalogItemTag(GuiGraphics g, int cardX, int cardY, boolean buyOrder) {
        MutableComponent label = Component.m_237113_(buyOrder ? "COMPRANDO" : "VENDENDO")
                .m_130940_(ChatFormatting.BOLD);
        float maxWidth = 22.0F;
        int textWidth = this.f_96547_.m_92852_(label);
        float scale = Math.min(0.60F, maxWidth / Math.max(1, textWidth));
        float textX = cardX + 2.0F + ((maxWidth - textWidth * scale) * 0.5F);
        float pulse = (float) (0.5 + (0.5 * Math.sin(System.currentTimeMillis() / 960.0)));
        int color = buyOrder ? blendColor(0xFF4F246C, 0xFF753B96, pulse) : blendColor(0xFF145037, 0xFF237753, pulse);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(textX, cardY + 25, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(this.f_96547_, label, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Blends two colours per channel after clamping the amount to 0..1, and always returns an
     * opaque colour. For example, 0x000000 and 0x0000FF at 0.5 give a blue channel of round(127.5)
     * = 128.
     */
    private int blendColor(int first, int second, float amount) {
        amount = Math.max(0.0F, Math.min(1.0F, amount));
        int red = Math.round(((first >> 16) & 0xFF) * (1.0F - amount) + ((second >> 16) & 0xFF) * amount);
        int green = Math.round(((first >> 8) & 0xFF) * (1.0F - amount) + ((second >> 8) & 0xFF) * amount);
        int blue = Math.round((first & 0xFF) * (1.0F - amount) + (second & 0xFF) * amount);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Blocked, buy-order and admin states take priority over the stock count, in that order.
     * Negative stock shows as 0 here.
     */
    private String stockLine(CheckoutClient.Product p) {
        if (p.blocked()) return "Bloqueado";
        if (isBuyOrder(p)) return "Pedido de compra";
        if (shop.admin()) return "Estoque ilimitado";
        return "Estoque: " + stockShort(Math.max(0, p.stock()));
    }

    /**
     * Checks the price for the selected item. Commas are read as decimal points ("2,5" is 2.5),
     * and the value must be finite and between 0.01 and one billion. BUY mode only needs a
     * registry item picked; SELL mode also needs an AddItem picked and the price at or above its
     * minimum.
     */
    private boolean priceValidForSelection() {
        if (isBuyingForCheckout()) {
            if (buySelectedItemId == null) return false;
            try {
                double value = Double.parseDouble(valueBox.m_94155_().replace(',', '.'));
                return Double.isFinite(value) && value >= 0.01D && value <= 1_000_000_000D;
            } catch (Exception ignored) {
                return false;
            }
        }
        CheckoutClient.AddItem selected = selectedAddItem();
        if (selected == null) return false;
        // The 0.000001 tolerance lets a typed price equal to the minimum pass despite
        // floating-point rounding.
        try {
            double value = Double.parseDouble(valueBox.m_94155_().replace(',', '.'));
            // Operators may list below the item's minimum price
            return Double.isFinite(value)
                    && value >= 0.01D
                    && value <= 1_000_000_000D
                    && (shop.opManage() || value + 0.000001D >= selected.minPrice());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The catalog shows two columns by five rows. For example, 13 products make 7 rows, so the
     * maximum scroll is 2.
     */
    private int catalogMax() { return Math.max(0, (shop.products().size() + 1) / 2 - 5); }
    private int cartMax() { return Math.max(0, quantities.size() - CART_VISIBLE_ROWS); }

    /**
     * Only caps the scrolls at their maximums; the scroll handlers keep them from going below
     * zero.
     */
    private void clampScroll() {
        catalogScroll = Math.min(catalogScroll, catalogMax());
        cartScroll = Math.min(cartScroll, cartMax());
    }

    /**
     * Sums price times quantity for non-blocked products and rounds half-up to two decimals.
     * Products missing from the cart count as quantity 0.
     */
    private double subtotal() {
        double total = 0D;
        for (CheckoutClient.Product item : shop.products()) {
            if (!item.blocked()) total += item.price() * quantities.getOrDefault(item.id(), 0);
        }
        return BigDecimal.valueOf(total).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Applies the discount percent to the rounded subtotal and rounds again. For example, a
     * subtotal of 100.00 with 15% off gives 85.00.
     */
    private double total() {
        return BigDecimal.valueOf(subtotal())
                .multiply(BigDecimal.valueOf(1D - shop.discountPercent() / 100D))
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Cart rows follow the catalog's product order, not the order items were added. The draw,
     * click and scroll loops all index into this list with cartScroll.
     */
    private List<CheckoutClient.Product> cartItems() {
        List<CheckoutClient.Product> list = new ArrayList<>();
        for (CheckoutClient.Product item : shop.products()) if (quantities.containsKey(item.id())) list.add(item);
        return list;
    }

    private CheckoutClient.Product findProduct(long id) {
        for (CheckoutClient.Product item : shop.products()) if (item.id() == id) return item;
        return null;
    }

    /**
     * Top of a visible cart row: row 2 sits at 45 + 2 * 29 = 103.
     */
    private int cartRowY(int row) { return CART_CARD_Y + row * (CART_CARD_H + CART_CARD_GAP); }

    /**
     * Height of three rows without the trailing gap: 29 * 3 - 1 = 86.
     */
    private int cartTrackHeight() { return (CART_CARD_H + CART_CARD_GAP) * CART_VISIBLE_ROWS - CART_CARD_GAP; }

    /**
     * Crops the plus or minus button out of the normal or hover selector sheet, using the button's
     * panel x as the source x.
     */
    private void drawCartSelector(GuiGraphics g, boolean hover, boolean increase, int x, int y) {
        int srcX = increase ? CART_BUTTON_PLUS_X : CART_BUTTON_MINUS_X;
        crop(g, hover ? CART_ITEM_SELECTORS_HOVER : CART_ITEM_SELECTORS, x, y, srcX, CART_BUTTON_Y, CART_BUTTON_W, CART_BUTTON_H);
    }

    /**
     * The pop-up layers that take clicks before the base layout; the add dialog's source dropdown
     * is handled inside clickManageDialog instead.
     */
    private boolean menuOverlayOpen() {
        return contextOpen || settingsOpen || addEntryMenuOpen;
    }

    /**
     * Maps a panel point to a product index. Cards are 63x35 on a 72x37 pitch starting at 24,44,
     * and points in the gaps return -1. For example, (100,90) gives column 1 and row 1, lies
     * inside x 96..158 and y 81..115, and yields index (catalogScroll + 1) * 2 + 1.
     */
    private int productIndex(int mx, int my) {
        if (!in(mx, my, 20, 40, 146, 193)) return -1;
        int col = (mx - 24) / 72;
        int row = (my - 44) / 37;
        if (col < 0 || col > 1 || row < 0 || row > 4) return -1;
        if (mx < 24 + col * 72 || mx >= 87 + col * 72 || my < 44 + row * 37 || my >= 79 + row * 37) return -1;
        int index = (catalogScroll + row) * 2 + col;
        return index >= shop.products().size() ? -1 : index;
    }

    /**
     * Draws ten catalog cells. Cell i maps to product (catalogScroll + i / 2) * 2 + i % 2, so
     * scrolling moves by whole rows of two.
     */
    private void renderCatalog(GuiGraphics g, int mx, int my) {
        List<CheckoutClient.Product> products = shop.products();
        for (int i = 0; i < 10; i++) {
            int index = (catalogScroll + i / 2) * 2 + i % 2;
            if (index >= products.size()) continue;
            int x = 24 + i % 2 * 72;
            int y = 44 + i / 2 * 37;
            CheckoutClient.Product item = products.get(index);
            boolean buyOrder = isBuyOrder(item);
            crop(g, CARD, x, y, 25, 44, 63, 35);
            renderCatalogItemIcon(g, stack(item), x, y);
            scaledText(g, trim(productName(item), 35, 0.52f), x + 25, y + 5, 0.52f, 0xFF25213F);
            scaledText(g, trim(stockLine(item), 35, 0.44f), x + 25, y + 11, 0.44f, item.blocked() ? 0xFF9C2856 : 0xFF535069);
            if (!item.blocked()) {
                renderCatalogItemTag(g, x, y, buyOrder);
                scaledText(g, trim(money(item.price()), 23, 0.50f), x + 25, y + 23, 0.50f, 0xFF6345A2);
                // The add button is greyed out when the shop is off or blocked, or for an
                // out-of-stock listing in a non-admin shop; buy orders are never greyed for stock.
                boolean disabled = !shop.enabled() || shop.storeBlocked()
                        || (!buyOrder && !shop.admin() && item.stock() == 0);
                boolean hovered = !disabled && !menuOverlayOpen() && !payment
                        && manageDialog == ManageDialog.NONE && in(mx, my, x + 49, y + 20, 11, 11);
                crop(g, hovered ? ADD_HOVER : ADD, x + 49, y + 20, 74, 64, 11, 11);
                if (disabled) g.m_280509_(x + 49, y + 20, x + 60, y + 31, 0x668E829D);
            }
        }

        // Scrollbar thumb height is the visible share of rows, 5 / (max + 5) of the 184-unit
        // track, but at least 16. For example, max 2 gives 131.
        int sbX = 162;
        int sbY = 44;
        int sbW = 2;
        int sbH = 184;
        g.m_280509_(sbX, sbY, sbX + sbW, sbY + sbH, 0x229D96CE);
        int max = catalogMax();
        int thumbH = max == 0 ? sbH : Math.max(16, (int) (sbH * 5.0f / (max + 5f)));
        int thumbY = sbY + (max == 0 ? 0 : Math.round((sbH - thumbH) * (catalogScroll / (float) max)));
        g.m_280509_(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0x558B86B6);

        // The Add and Settings buttons appear only for shop managers; their hit boxes in the click
        // override use the same rectangles.
        if (shop.manage()) {
            boolean hoverAdd = in(mx, my, 20, 25, 55, 13);
            g.m_280509_(20, 25, 75, 38, hoverAdd ? 0xFFA39AE4 : 0xFFE3E6F7);
            crop(g, hoverAdd ? ADD_HOVER : ADD, 22, 26, 74, 64, 11, 11);
            scaledText(g, "Adicionar", 36, 29, 0.59f, hoverAdd ? 0xFFFFFFFF : 0xFF514B75);
            boolean hoverSettings = in(mx, my, 79, 25, 62, 13);
            g.m_280509_(79, 25, 141, 38, hoverSettings ? 0xFFB7AFE7 : 0xFFE3E6F7);
            g.m_280411_(SETTINGS_ICON, 81, 26, 11, 11, 0, 0, 11, 11, 11, 11);
            scaledText(g, "Ajustes", 96, 29, 0.59f, 0xFF514B75);
        }
    }

    /**
     * Draws up to three visible cart rows: background, slot, icon, name, direction label, line
     * total, quantity box and plus/minus buttons, then the scrollbar.
     */
    private void renderCart(GuiGraphics g, int mx, int my) {
        List<CheckoutClient.Product> items = cartItems();
        for (int visual = cartScroll; visual < Math.min(items.size(), cartScroll + CART_VISIBLE_ROWS); visual++) {
            int row = visual - cartScroll;
            int y = cartRowY(row);
            CheckoutClient.Product item = items.get(visual);
            crop(g, CART_ITEM_BG, CART_CARD_X, y, CART_CARD_X, CART_CARD_Y, CART_CARD_W, CART_CARD_H);
            crop(g, CART_ITEM_SLOT, CART_SLOT_SRC_X, y + 1, CART_SLOT_SRC_X, CART_SLOT_SRC_Y, CART_SLOT_W, CART_SLOT_H);
            if (in(mx, my, CART_CARD_X, y, CART_CARD_W, CART_CARD_H)) g.m_280509_(CART_CARD_X, y, CART_CARD_X + CART_CARD_W, y + CART_CARD_H, 0x14977EF0);

            // The item icon is drawn at 1.25x inside its 26-unit slot.
            ItemStack item_stack = stack(item);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(CART_SLOT_SRC_X + 3, y + 4, 0.0F);
            g.m_280168_().m_85841_(1.25F, 1.25F, 1.0F);
            g.m_280480_(item_stack, 0, 0);
            g.m_280168_().m_85849_();

            scaledText(g, trim(productName(item), 48, 0.48f), 228, y + 3, 0.48f, 0xFF4D4967);

            boolean buyingForStore = isBuyOrder(item);
            scaledText(g, buyingForStore ? "VENDENDO" : "COMPRANDO", 228, y + 12, 0.43f, 0xFF808080);

            // Line totals are not rounded and include blocked items, unlike subtotal(), so rows
            // can differ slightly from the total.
            double lineTotal = item.price() * quantities.getOrDefault(item.id(), 0);

            scaledText(g, trim(money(lineTotal), 49, 0.44f), 228, y + 20, 0.44f, 0xFF7F58C8);

            boolean hoverValue = in(mx, my, CART_VALUE_X, y + 5, CART_VALUE_W, 18);
            crop(g, hoverValue ? CART_ITEM_VALUE_HOVER : CART_ITEM_VALUE,
                    CART_VALUE_X, y + 5, CART_VALUE_X, CART_BUTTON_Y, CART_VALUE_W, 18);
            drawCartSelector(g, in(mx, my, CART_BUTTON_PLUS_X, y + 5, CART_BUTTON_W, CART_BUTTON_H), true, CART_BUTTON_PLUS_X, y + 5);
            drawCartSelector(g, in(mx, my, CART_BUTTON_MINUS_X, y + 5, CART_BUTTON_W, CART_BUTTON_H), false, CART_BUTTON_MINUS_X, y + 5);
            // The lookup never misses, because cartItems() only lists products present in
            // quantities.
            int quantity = quantities.get(item.id());
            String qtyText = String.valueOf(quantity);
            float qtyScale = 0.77f;
            int qtyWidth = Math.round(this.f_96547_.m_92895_(qtyText) * qtyScale);
            int qtyHeight = Math.round(this.f_96547_.f_92710_ * qtyScale);
            scaledText(g, qtyText,
                    CART_VALUE_X + Math.max(0, (CART_VALUE_W - qtyWidth) / 2),
                    y + 5 + Math.max(0, (18 - qtyHeight) / 2),
                    qtyScale, 0xFF383350);
        }

        int max = cartMax();
        int trackHeight = cartTrackHeight();
        g.m_280509_(346, CART_CARD_Y, 348, CART_CARD_Y + trackHeight, 0x229D96CE);
        // The handle takes 3 / (max + 3) of the 86-unit track, at least 12. For example, max 3
        // gives 43.
        int handle = max == 0 ? trackHeight : Math.max(12, (int) (trackHeight * CART_VISIBLE_ROWS / (float) (max + CART_VISIBLE_ROWS)));
        int handleY = CART_CARD_Y + (max == 0 ? 0 : Math.round((trackHeight - handle) * (cartScroll / (float) max)));
        g.m_280509_(346, handleY, 348, handleY + handle, 0x558B86B6);
    }

    /**
     * Draws a 141x82 info card near the cursor, clamped to stay at least 4 units inside the panel
     * on every side.
     */
    private void renderCheckoutTooltip(GuiGraphics g, CheckoutClient.Product item, int mx, int my) {
        int w = 141;
        int h = 82;
        int x = Math.max(4, Math.min(W - w - 4, mx + 9));
        int y = Math.max(4, Math.min(H - h - 4, my + 7));
        g.m_280509_(x, y, x + w, y + h, 0xD5E9EBFB);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0x9DDD9DF4);
        g.m_280509_(x + 6, y + 6, x + 24, y + 24, 0x558E86C6);
        g.m_280480_(stack(item), x + 7, y + 7);
        scaledText(g, trim(productName(item), 106, 0.66f), x + 28, y + 8, 0.66f, 0xFF403958);
        scaledText(g, trim("Dono: " + shop.seller(), 106, 0.52f), x + 28, y + 18, 0.52f, 0xFF746B97);
        g.m_280509_(x + 9, y + 29, x + w - 9, y + 30, 0x667F77B3);
        String kind = isBuyOrder(item) ? "Pedido de compra" : "Produto à venda";
        scaledText(g, "Tipo: " + kind, x + 10, y + 35, 0.53f, isBuyOrder(item) ? 0xFF8E4AC1 : 0xFF238E57);
        scaledText(g, trim("ID: " + item.itemId(), 121, 0.48f), x + 10, y + 45, 0.48f, 0xFF77708E);
        // Admin shops show unlimited stock; others show the stock floored at 0.
        String stock = shop.admin() ? "Ilimitado" : stockShort(Math.max(0, item.stock()));
        scaledText(g, "Estoque: " + stock, x + 10, y + 54, 0.53f, 0xFF5F577C);
        g.m_280509_(x + 9, y + 64, x + w - 9, y + 65, 0x667F77B3);
        g.m_280411_(SAFIRA_COIN, x + 11, y + 69, 8, 8, 0, 0, 16, 16, 16, 16);
        scaledText(g, (isBuyOrder(item) ? "Paga: " : "Preço: ") + trim(money(item.price()), 86, 0.59f), x + 22, y + 69, 0.59f, 0xFF664AA8);
    }

    /**
     * SELL carts show only the undiscounted subtotal to receive and the SafiraCoin balance. BUY
     * carts show the subtotal in both currencies, an optional discount line, the discounted total
     * and both balances.
     */
    private void totals(GuiGraphics g) {
        double sub = subtotal();
        double payable = total();
        CartMode mode = cartMode();
        if (mode == CartMode.SELL) {
            g.m_280509_(197, 164, 345, 165, 0x889F97CB);
            scaledText(g, "Total A Receber:", 199, 168, 0.60f, 0xFF4A4569);
            g.m_280411_(SAFIRA_COIN, 260, 167, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, trim(money(sub), 73, 0.54f), 271, 168, 0.54f, 0xFF4D84CD);
            g.m_280411_(SAFIRA_COIN, 196, 200, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, money(shop.safira()), 207, 200, 0.58f, 0xFF7050BB);
        } else {
            scaledText(g, "SubTotal", 199, 142, 0.72f, 0xFF4A4569);
            if (shop.discountPercent() > 0) {
                scaledText(g, "Desconto " + trim(shop.discountReason(), 45, 0.50f) + " -"
                        + String.format(Locale.US, "%.0f", shop.discountPercent()) + "%", 199, 151, 0.51f, 0xFF7D65AE);
                scaledText(g, "Safira: " + money(sub), 199, 158, 0.52f, 0xFF6C6480);
                scaledText(g, "Star: " + starAmount(sub), 270, 158, 0.52f, 0xFF6C6480);
            } else {
                scaledText(g, "Safira: " + money(sub), 199, 155, 0.58f, 0xFF6C6480);
                scaledText(g, "Star: " + starAmount(sub), 270, 155, 0.58f, 0xFF6C6480);
            }
            g.m_280509_(197, 164, 345, 165, 0x889F97CB);
            scaledText(g, "Total", 199, 168, 0.71f, 0xFF4A4569);
            g.m_280411_(SAFIRA_COIN, 236, 167, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, money(payable), 246, 168, 0.56f, 0xFF7050BB);
            g.m_280411_(STAR_COIN, 300, 167, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, starAmount(payable), 310, 168, 0.56f, 0xFF9B8446);
            scaledText(g, "Saldo", 197, 190, 0.64f, 0xFF4A4569);
            g.m_280411_(SAFIRA_COIN, 196, 200, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, money(shop.safira()), 207, 200, 0.58f, 0xFF7050BB);
            g.m_280411_(STAR_COIN, 273, 200, 8, 8, 0, 0, 16, 16, 16, 16);
            scaledText(g, money(shop.star()), 284, 200, 0.58f, 0xFF9B8446);
        }
    }

    /**
     * Darkens the panel and draws the two currency cards. The chosen card gets a tinted frame with
     * 0x55 alpha in its currency colour, and the star card shows a notice instead of an amount
     * when the shop has no star policy.
     */
    private void paymentModal(GuiGraphics g, int mx, int my) {
        g.m_280509_(0, 0, W, H, 0xA0000000);
        int x = 64;
        int y = 70;
        g.m_280163_(PAY_BG, x, y, 0, 0, 242, 121, 242, 121);
        g.m_280163_(PAY_SAFIRA, x, y, 0, 0, 242, 121, 242, 121);
        g.m_280163_(PAY_STAR, x, y, 0, 0, 242, 121, 242, 121);
        for (int i = 0; i < 2; i++) {
            int cardX = x + (i == 0 ? 44 : 134);
            int cardY = y + 19;
            String name = i == 0 ? "SAFIRA" : "STAR";
            boolean selected = currency.equals(name);
            if (selected) {
                int color = i == 0 ? 0x9863E7 : 0xF6E7BE;
                g.m_280509_(cardX - 2, cardY - 2, cardX + 65, cardY + 65, 0x55000000 | color);
            }
            ResourceLocation icon = i == 0 ? SAFIRA_COIN : STAR_COIN;
            g.m_280411_(icon, cardX + 20, cardY + 7, 23, 23, 0, 0, 16, 16, 16, 16);
            scaledText(g, i == 0 ? "SafiraCoins" : "StarCoins", cardX + 9, cardY + 35, 0.60f, i == 0 ? 0xFF7751AC : 0xFF8B7446);
            scaledText(g, i == 0 ? money(total()) : (shop.starPolicy() == null ? "Indisponível" : starAmount(total())),
                    cardX + 8, cardY + 47, 0.60f, 0xFF4A4569);
        }
        g.m_280163_(in(mx, my, x + 48, y + 99, 55, 15) ? PAY_NO_HOVER : PAY_NO, x, y, 0, 0, 242, 121, 242, 121);
        g.m_280163_(in(mx, my, x + 136, y + 99, 58, 15) ? PAY_YES_HOVER : PAY_YES, x, y, 0, 0, 242, 121, 242, 121);
        g.m_280163_(PAY_CLOSE, x, y, 0, 0, 242, 121, 242, 121);
    }

    /**
     * Decides the cart direction from the first cart id that still resolves to a product.
     * changeQuantity refuses to mix directions, so the first product speaks for all. A product of
     * kind BUY puts the cart in SELL mode.
     */
    private CartMode cartMode() {
        if (quantities.isEmpty()) return CartMode.NONE;
        for (Long id : quantities.keySet()) {
            CheckoutClient.Product product = findProduct(id);
            if (product != null)
                return "BUY".equalsIgnoreCase(product.kind()) ? CartMode.SELL : CartMode.BUY;
        }
        return CartMode.NONE;
    }

    private boolean isBuyOrder(CheckoutClient.Product product) {
        return product != null && "BUY".equalsIgnoreCase(product.kind());
    }

    /**
     * Rebuilds the immutable snapshot with new add-dialog fields, copying every other field from
     * the current one.
     */
    private void replaceShopAddState(String addMode, String addSelectedSource, String addSearch,
                                     List<CheckoutClient.AddItem> addItems) {
        this.shop = new CheckoutClient.CheckoutData(
                shop.id(), shop.seller(), shop.admin(), shop.manage(), shop.opManage(),
                shop.safira(), shop.star(), shop.discountPercent(), shop.discountReason(),
                shop.enabled(), shop.storeBlocked(), shop.products(),
                addMode, addSelectedSource, addSearch, shop.addSources(), addItems,
                shop.farmsVirginSupported(), shop.starPolicy());
    }

    /**
     * Switches the add dialog to BUY or SELL; any mode other than BUY becomes SELL. Local add
     * state and the search box are cleared before asking the server, so stale items from the other
     * mode are not shown. The dialog opens with the emptied addSearch.
     */
    private void openAddMode(String mode) {
        addEntryMenuOpen = false;
        String normalized = "BUY".equalsIgnoreCase(mode) ? "BUY" : "SELL";
        replaceShopAddState(normalized, "", "", List.of());
        buyFilterCache = null;
        buySelectedItemId = null;
        buyVisibleItems.clear();
        addSelectedIndex = -1;
        addScroll = 0;
        if (addSearchBox != null) {
            addSearchBox.m_94144_("");
            addSearchBox.m_93692_(false);
        }
        CheckoutClient.action("ADD_MODE", normalized);
        CheckoutClient.action("REFRESH", "");
        openManageDialog(ManageDialog.ADD, null);
    }

    private String manageTitle() {
        return switch (manageDialog) {
            case ADD -> "BUY".equalsIgnoreCase(shop.addMode())
                    ? "Selecione um item para comprar"
                    : "Selecione um item para vender";
            case PRICE -> "Novo valor em SafiraCoins";
            default -> "";
        };
    }

    /**
     * Label of the selected storage source, matched by the selected flag or by key ignoring case;
     * otherwise the first source, or a fixed text when there are none.
     */
    private String currentAddSourceLabel() {
        for (CheckoutClient.AddSource source : shop.addSources())
            if (source.selected() || source.key().equalsIgnoreCase(shop.addSelectedSource())) return source.label();
        return shop.addSources().isEmpty() ? "Sem armazenamento" : shop.addSources().get(0).label();
    }

    private int addSourceMenuX() { return 200; }
    private int addSourceMenuY() { return 59; }
    private int addSourceMenuWidth() { return 109; }
    /**
     * Menu height grows 15 units per source plus 6 of padding, with at least 20 so an empty list
     * still shows a box.
     */
    private int addSourceMenuHeight() { return Math.max(20, shop.addSources().size() * 15 + 6); }

    /**
     * Draws the source dropdown between CheckoutPopup.begin and end; the selected row is shaded
     * whether or not it is hovered.
     */
    private void renderAddSourceMenu(GuiGraphics g, int mx, int my) {
        if (!addSourceMenuOpen) return;

        CheckoutPopup.begin(g);
        int x = addSourceMenuX();
        int y = addSourceMenuY();
        int w = addSourceMenuWidth();
        int h = addSourceMenuHeight();
        g.m_280509_(x, y, x + w, y + h, 0xFFF1F3FC);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFE4E8F8);
        for (int i = 0; i < shop.addSources().size(); i++) {
            CheckoutClient.AddSource source = shop.addSources().get(i);
            int rowY = y + 3 + i * 15;
            if (in(mx, my, x + 3, rowY, w - 6, 14) || source.selected()) {
                g.m_280509_(x + 3, rowY, x + w - 3, rowY + 14, source.selected() ? 0x668F86D8 : 0x449A95CC);
            }
            scaledText(g, trim(source.label(), w - 13, 0.64f), x + 6, rowY + 3, 0.64f, 0xFF4E486D);
        }
        CheckoutPopup.end(g);
    }

    /**
     * Draws the open dialog over a dark veil. The ADD branch returns early; everything after it
     * handles the PRICE dialog.
     */
    private void renderManageModal(GuiGraphics g, int mx, int my) {
        g.m_280509_(0, 0, W, H, 0xB8000000);

        if (manageDialog == ManageDialog.ADD) {
            g.m_280163_(ADD_MODAL, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            g.m_280163_(ADD_MODAL_AREA, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            boolean hoverClose = in(mx, my, 306, 24, 10, 10);
            g.m_280163_(hoverClose ? ADD_MODAL_CLOSE_HOVER : ADD_MODAL_CLOSE, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            boolean hoverSearch = in(mx, my, 64, 43, 138, 14) || addSearchBox.m_93696_();
            g.m_280163_(hoverSearch ? ADD_MODAL_SEARCH_HOVER : ADD_MODAL_SEARCH, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);

            String search = addSearchBox.m_94155_();
            scaledText(g, search.isBlank() ? "Buscar item..." : trim(search, 118, 0.56f),
                    69, 47, 0.56f, search.isBlank() ? 0xFF9D9AB4 : 0xFF4F496C);
            if (addSearchBox.m_93696_() && (System.currentTimeMillis() / 400L) % 2L == 0L) {
                int cursorX = 69 + Math.min(115, Math.round(this.f_96547_.m_92895_(search) * 0.56f));
                g.m_280509_(cursorX, 46, cursorX + 1, 53, 0xFF5B557B);
            }

            g.m_280411_(SETTINGS_ICON, 207, 44, 11, 11, 0, 0, 11, 11, 11, 11);
            scaledText(g, trim(currentAddSourceLabel(), 75, 0.52f), 221, 47, 0.52f, 0xFF5C567E);
            g.m_280262_();

            // The clip rectangle takes window coordinates, so the panel-space grid area from 65,64
            // to 305,180 is converted through zoom and the start offsets by hand. Icons scrolled
            // partly out of view are cut at its edges.
            g.m_280588_(startX + Math.round(65 * zoom), startY + Math.round(64 * zoom),
                    startX + Math.round(305 * zoom), startY + Math.round(180 * zoom));
            // The BUY-mode matches are refreshed while drawing, so typed text updates the grid
            // without a separate change hook.
            if (isBuyingForCheckout()) updateBuyMatches();
            // The 32 slots form eight columns on a 29-unit pitch and four rows on a 27-unit pitch;
            // itemIndex adds the scroll in whole rows of eight.
            for (int i = 0; i < 32; i++) {
                int row = i / 8;
                int column = i % 8;
                int visualRow = addScroll + row;
                int itemIndex = visualRow * 8 + column;
                int slotX = 69 + column * 29;
                int slotY = 68 + row * 27;
                g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0x14FFFFFF);
                if (isBuyingForCheckout()) {
                    if (itemIndex >= buyVisibleItems.size()) continue;
                    RegistryItem registry = buyVisibleItems.get(itemIndex);
                    if (registry.id().equals(buySelectedItemId))
                        g.m_280509_(slotX - 1, slotY - 1, slotX + 19, slotY + 19, 0x66897EF8);
                    if (in(mx, my, slotX, slotY, 18, 18)) g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0x229987EE);
                    g.m_280480_(buyStack(registry), slotX + 1, slotY + 1);
                    continue;
                }
                if (itemIndex >= shop.addItems().size()) continue;
                CheckoutClient.AddItem item = shop.addItems().get(itemIndex);
                if (item.index() == addSelectedIndex)
                    g.m_280509_(slotX - 1, slotY - 1, slotX + 19, slotY + 19, 0x55897EF8);
                if (in(mx, my, slotX, slotY, 18, 18)) g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0x229987EE);
                ItemStack item_stack = addStack(item);
                // The icon's count shows the amount up to 64; larger amounts are drawn as text
                // with stockShort instead.
                if (item.amount() > 0) item_stack.m_41764_(Math.min(64, item.amount()));
                g.m_280480_(item_stack, slotX + 1, slotY + 1);
                String amount = item.amount() > 1 ? stockShort(item.amount()) : null;
                g.m_280302_(this.f_96547_, item_stack, slotX + 1, slotY + 1, amount);
            }
            g.m_280262_();
            g.m_280618_();

            int trackX = 309;
            int trackY = 68;
            int trackH = 109;
            g.m_280509_(trackX, trackY, trackX + 2, trackY + trackH, 0x1E9D96CE);
            int max = addMaxScroll();
            // The thumb takes 4 / (max + 4) of the 109-unit track, at least 18.
            int thumbH = max == 0 ? trackH : Math.max(18, (int) (trackH * 4.0f / (max + 4f)));
            int thumbY = trackY + (max == 0 ? 0 : Math.round((trackH - thumbH) * (addScroll / (float) max)));
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, 0x4A8B86B6);

            CheckoutClient.AddItem selected = selectedAddItem();
            boolean hoverValue = in(mx, my, 64, 193, 57, 9) || valueBox.m_93696_();
            g.m_280163_(ADD_MODAL_VALUE, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            String value = valueBox.m_94155_();
            String shown = value == null || value.isBlank() ? "Valor..." : value;
            // Placeholder grey when empty, white when priceValidForSelection passes, red
            // otherwise.
            int valueColor = value == null || value.isBlank() ? 0xFF9291AC : (priceValidForSelection() ? 0xFFFFFFFF : 0xFFE26074);
            scaledText(g, shown, 67, 195, 0.52f, valueColor);
            if (valueBox.m_93696_() && (System.currentTimeMillis() / 350L) % 2L == 0L) {
                int caretX = 67 + Math.min(48, Math.round(this.f_96547_.m_92895_(shown) * 0.52f));
                g.m_280509_(caretX, 194, caretX + 1, 201, 0xFFFFFFFF);
            }

            if (isBuyingForCheckout() && buySelectedItemId != null) {
                for (RegistryItem item : buyVisibleItems) {
                    if (!item.id().equals(buySelectedItemId)) continue;
                    scaledText(g, trim(item.displayName(), 150, 0.52f), 64, 183, 0.52f, 0xFF66607F);
                    break;
                }
            } else if (!isBuyingForCheckout() && selected != null) {
                // The minimum price turns red when an invalid price is below it; operators always
                // see it in the normal colour because they may go under it.
                String minimum = "Min " + money(selected.minPrice());
                scaledText(g, trim(minimum, 124, 0.48f), 129, 195, 0.48f,
                        shop.opManage() || priceValidForSelection() ? 0xFF7A7595 : 0xFFE26074);
                scaledText(g, trim(browseName(selected), 150, 0.52f), 64, 183, 0.52f, 0xFF66607F);
            }

            boolean cancel = in(mx, my, 197, 212, 55, 15);
            boolean confirm = in(mx, my, 257, 212, 58, 15);
            g.m_280163_(cancel ? ADD_MODAL_CANCEL_HOVER : ADD_MODAL_CANCEL, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            g.m_280163_(confirm ? ADD_MODAL_CONFIRM_HOVER : ADD_MODAL_CONFIRM, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            if (isBuyingForCheckout()) {
                if (buyVisibleItems.isEmpty())
                    scaledText(g, "Nenhum item corresponde à busca.", 105, 112, 0.64f, 0xFF7F7995);
            } else if (shop.addItems().isEmpty()) {
                scaledText(g, "Nenhum item encontrado nesta origem.", 105, 112, 0.64f, 0xFF7F7995);
            }
            renderAddSourceMenu(g, mx, my);
            return;
        }

        // PRICE dialog; the value field shows the current text or a placeholder.
        g.m_280163_(INVENTORY_MODAL, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
        g.m_280509_(62, 39, 308, INV_Y + 153, 0xFFDDE0F2);
        g.m_280509_(62, INV_Y + 154, 308, INV_Y + 201, 0xFFE6E7F4);

        scaledText(g, manageTitle(), 63, 197, 0.72f, 0xFF77718F);
        if (in(mx, my, 306, 24, 10, 10)) g.m_280509_(306, 24, 316, 34, 0x30402A73);

        if (manageDialog == ManageDialog.PRICE) {
            boolean pointed = in(mx, my, 57, 213, 56, 13) || valueBox.m_93696_();
            g.m_280163_(pointed ? INVENTORY_VALUE_HOVER : INVENTORY_VALUE, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
            String value = valueBox.m_94155_();
            String shown = value == null || value.isBlank() ? "Valor..." : value;
            int width = 33;
            // Characters are dropped from the front, so the end of a long value, where the caret
            // is, stays visible in the 33-unit field.
            while (shown.length() > 1 && this.f_96547_.m_92895_(shown) * 0.55f > width)
                shown = shown.substring(1);
            scaledText(g, shown, 77, 216, 0.55f, value == null || value.isBlank() ? 0xFF9291AC : 0xFFFFFFFF);
            if (valueBox.m_93696_() && (System.currentTimeMillis() / 350L) % 2L == 0L) {
                int caretX = 77 + Math.min(32, Math.round(this.f_96547_.m_92895_(shown) * 0.55f));
                g.m_280509_(caretX, 215, caretX + 1, 221, 0xFFFFFFFF);
            }
        }

        boolean isCancelTouched = in(mx, my, 197, 212, 55, 15);
        boolean isConfirmTouched = in(mx, my, 257, 212, 58, 15);
        g.m_280163_(isCancelTouched ? INVENTORY_CANCEL_HOVER : INVENTORY_CANCEL, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
        g.m_280163_(isConfirmTouched ? INVENTORY_CONFIRM_HOVER : INVENTORY_CONFIRM, INV_X, INV_Y, 0, 0, INV_W, INV_H, 276, 219);
    }

    /**
     * Builds the same number of rows as clickContext so hit rows line up; the block row appears
     * only for operators.
     */
    private void renderContextMenu(GuiGraphics g, int mx, int my) {
        if (!contextOpen || contextProduct == null) return;

        List<String> options = new ArrayList<>();
        options.add("Alterar Valor");
        if (shop.opManage()) options.add(contextProduct.blocked() ? "Desbloquear" : "Bloquear");
        options.add("Remover Item");

        int w = 86;
        int h = 8 + options.size() * 15;
        // The menu is shifted left or up to stay 6 units inside the panel edge.
        int x = Math.min(contextX, W - w - 6);
        int y = Math.min(contextY, H - h - 6);
        g.m_280509_(x, y, x + w, y + h, 0xFFF1F3FC);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFE4E8F8);
        for (int i = 0; i < options.size(); i++) {
            int row = y + 4 + i * 15;
            if (in(mx, my, x + 2, row - 1, w - 4, 14))
                g.m_280509_(x + 2, row - 1, x + w - 2, row + 12, 0x33977EF0);
            scaledText(g, options.get(i), x + 6, row + 1, 0.58f, 0xFF45415C);
        }
    }

    /**
     * Storage appears only in CONTAINER storage mode, and the block and delete actions only for
     * operators. The final list comes from CheckoutDisplayEditor.menu, and both renderSettings and
     * clickSettings rebuild it so rows and hit boxes match.
     */
    private List<String> settingActions() {
        List<String> actions = new ArrayList<>();
        if ("CONTAINER".equals(CheckoutClient.storageMode())) actions.add("STORAGE");
        actions.add("TOGGLE_STORE");
        if (shop.opManage()) {
            actions.addAll(List.of("BLOCK_STORE", "DELETE_SHOP_START"));
            if (!shop.admin()) actions.add("DELETE_ALL_START");
        }
        return CheckoutDisplayEditor.menu(actions);
    }

    /**
     * Maps an action key to its label, with toggles reading the current shop state;
     * CheckoutDisplayEditor.label gets the final say.
     */
    private String settingLabel(String action) {
        String base = switch (action) {
            case "STORAGE" -> "Abrir Armazenamento";
            case "TOGGLE_STORE" -> shop.enabled() ? "Desligar Loja" : "Ligar Loja";
            case "BLOCK_STORE" -> shop.storeBlocked() ? "Desbloquear Loja" : "Bloquear Loja";
            case "DELETE_SHOP_START" -> "Excluir Loja";
            case "DELETE_ALL_START" -> "Apagar lojas do jogador";
            default -> action;
        };
        return CheckoutDisplayEditor.label(base);
    }

    private void renderSettings(GuiGraphics g, int mx, int my) {
        int x = 79;
        int y = 39;
        int w = 101;
        int h = settingActions().size() * 15 + 6;
        g.m_280509_(x, y, x + w, y + h, 0xFFF1F3FC);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFE4E8F8);
        List<String> actions = settingActions();
        for (int i = 0; i < actions.size(); i++) {
            int row = y + 3 + i * 15;
            if (in(mx, my, x + 2, row, w - 4, 14)) g.m_280509_(x + 2, row, x + w - 2, row + 14, 0x44987EED);
            String action = actions.get(i);
            String label = settingLabel(action);
            // An armed delete action shows a confirmation prompt until its 15-second window ends.
            if (action.equals(pendingSettingsConfirm) && settingsConfirmationExpires > System.currentTimeMillis())
                label = "Confirmar exclusão?";
            scaledText(g, trim(label, w - 12, 0.55f), x + 5, row + 3, 0.55f,
                    action.startsWith("DELETE") ? 0xFF9D4967 : 0xFF45415C);
        }
    }

    /**
     * Two-row menu at 20,39 sized 86x36; clickAddEntryMenu repeats the same geometry.
     */
    private void renderAddEntryMenu(GuiGraphics g, int mx, int my) {
        if (!addEntryMenuOpen) return;
        int x = 20;
        int y = 39;
        int w = 86;
        int h = 36;
        g.m_280509_(x, y, x + w, y + h, 0xFFF1F3FC);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFE4E8F8);
        if (in(mx, my, x + 3, y + 3, w - 6, 14)) g.m_280509_(x + 3, y + 3, x + w - 3, y + 17, 0x44987EED);
        if (in(mx, my, x + 3, y + 18, w - 6, 14)) g.m_280509_(x + 3, y + 18, x + w - 3, y + 32, 0x44987EED);
        scaledText(g, "Vender Item", x + 7, y + 7, 0.58f, 0xFF4A4569);
        scaledText(g, "Comprar Item", x + 7, y + 22, 0.58f, 0xFF4A4569);
    }

    /**
     * Every click is consumed. Outside the box the menu closes; the rows open the SELL or BUY add
     * dialog.
     */
    private boolean clickAddEntryMenu(int mx, int my) {
        int x = 20;
        int y = 39;
        int w = 86;
        int h = 36;
        if (!in(mx, my, x, y, w, h)) {
            addEntryMenuOpen = false;
            return true;
        }
        if (in(mx, my, x + 3, y + 3, w - 6, 14)) {
            openAddMode("SELL");
            return true;
        }
        if (in(mx, my, x + 3, y + 18, w - 6, 14)) {
            openAddMode("BUY");
            return true;
        }
        return true;
    }

    /**
     * Any click is consumed. Outside the box the menu closes and any armed delete is dropped. A
     * first click on a DELETE action routes its _START key and arms it for 15 seconds. Repeating
     * it in time routes the _CONFIRM form: DELETE_SHOP_START becomes DELETE_SHOP_CONFIRM. Other
     * actions route at once and close the menu.
     */
    private boolean clickSettings(int mx, int my) {
        int x = 79;
        int y = 39;
        int w = 101;
        int h = settingActions().size() * 15 + 6;
        if (!in(mx, my, x, y, w, h)) {
            settingsOpen = false;
            pendingSettingsConfirm = "";
            return true;
        }
        List<String> actions = settingActions();
        for (int i = 0; i < actions.size(); i++) {
            if (!in(mx, my, x + 2, y + 3 + i * 15, w - 4, 14)) continue;
            String action = actions.get(i);
            if (action.startsWith("DELETE")) {
                // Destructive actions need a second click within the confirmation window
                if (action.equals(pendingSettingsConfirm) && settingsConfirmationExpires > System.currentTimeMillis()) {
                    CheckoutDisplayEditor.route(action.replace("_START", "_CONFIRM"), "", this);
                    settingsOpen = false;
                    pendingSettingsConfirm = "";
                }
                else {
                    pendingSettingsConfirm = action;
                    settingsConfirmationExpires = System.currentTimeMillis() + 15_000L;
                    CheckoutDisplayEditor.route(action, "", this);
                }
            } else {
                CheckoutDisplayEditor.route(action, "", this);
                settingsOpen = false;
                pendingSettingsConfirm = "";
            }
            return true;
        }
        return true;
    }

    /**
     * Draws each frame. The base panel comes first, then the loading cover and buttons, then
     * pop-up menus, dialogs, the catalog tooltip and the toast. Each later layer disables depth
     * testing or sits higher on z, so draw order decides what is on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // While the display editor is active, it paints instead of the checkout.
        if (CheckoutDisplayEditor.active(this)) {
            CheckoutDisplayEditor.paint(this, g, mx, my, partial);
            return;
        }
        this.m_280273_(g);
        // Mouse position converted to panel space for all hover tests in this frame.
        int gx = x(mx);
        int gy = y(my);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(startX, startY, 0f);
        g.m_280168_().m_85841_(zoom, zoom, 1f);

        atlas(g, BACK);
        atlas(g, CATALOG);
        atlas(g, CART);
        atlas(g, TOTAL);
        atlas(g, BALANCE);
        renderCatalog(g, gx, gy);
        renderCart(g, gx, gy);
        totals(g);

        // While loading, the catalog area is covered with a translucent box and a status line.
        if (shop.id() < 0L) {
            g.m_280509_(21, 44, 163, 229, 0x99D8DAEE);
            centeredLoading(g, System.currentTimeMillis() - openedAt > 9_500L ? "Loja indisponível" : "Carregando loja...");
        }

        atlas(g, CLOSE);
        g.m_280163_(in(gx, gy, 211, 214, 17, 15) ? CLEAR_HOVER : CLEAR, 0, 0, 0, 0, W, H, W, H);
        g.m_280163_(in(gx, gy, 232, 214, 57, 15) ? CANCEL_HOVER : CANCEL, 0, 0, 0, 0, W, H, W, H);
        // The SELL confirm texture is a separate 58x15 image drawn at its spot, while the other
        // buttons are full-panel layers.
        if (cartMode() == CartMode.SELL)
            g.m_280163_(in(gx, gy, 292, 214, 58, 15) ? SELL_CONFIRM_HOVER : SELL_CONFIRM, 292, 214, 0, 0, 58, 15, 58, 15);
        else g.m_280163_(in(gx, gy, 292, 214, 57, 15) ? BUY_HOVER : BUY, 0, 0, 0, 0, W, H, W, H);

        if (menuOverlayOpen()) {
            g.m_280262_();
            RenderSystem.disableDepthTest();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0f, 0f, 900f);
            if (contextOpen) renderContextMenu(g, gx, gy);
            if (settingsOpen) renderSettings(g, gx, gy);
            if (addEntryMenuOpen) renderAddEntryMenu(g, gx, gy);
            g.m_280168_().m_85849_();
            g.m_280262_();
            RenderSystem.enableDepthTest();
        }

        if (payment || manageDialog != ManageDialog.NONE) {
            g.m_280262_();
            RenderSystem.disableDepthTest();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0f, 0f, 600f);
            if (payment) paymentModal(g, gx, gy);
            if (manageDialog != ManageDialog.NONE) renderManageModal(g, gx, gy);
            g.m_280262_();
            g.m_280168_().m_85849_();
            RenderSystem.enableDepthTest();
        }

        // The tooltip appears only in plain browsing with no pop-up, and only while the pointer is
        // over the card's 18x19 icon area starting 4,7 from its corner.
        if (manageDialog == ManageDialog.NONE && !payment && !menuOverlayOpen()) {
            int index = productIndex(gx, gy);
            int cardX = index >= 0 ? 24 + index % 2 * 72 : 0;
            // The card y comes from the product's row minus the scroll, matching the layout in
            // renderCatalog.
            int cardY = index >= 0 ? 44 + (index / 2 - catalogScroll) * 37 : 0;
            if (index >= 0 && index < shop.products().size()
                    && in(gx, gy, cardX + 4, cardY + 7, 18, 19)) {
                g.m_280262_();
                RenderSystem.disableDepthTest();
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0f, 0f, 1000f);
                renderCheckoutTooltip(g, shop.products().get(index), gx, gy);
                g.m_280168_().m_85849_();
                g.m_280262_();
                RenderSystem.enableDepthTest();
            }
        }

        // The toast shows for 4.2 seconds and is trimmed to 270 units.
        if (!toastText.isBlank() && System.currentTimeMillis() - toastAt < 4200) {
            g.m_280262_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0f, 0f, 1100f);
            g.m_280509_(40, 29, 330, 52, 0xED29253F);
            g.m_280509_(40, 29, 330, 30, toastError ? 0xFFE07C97 : 0xFF84E2BB);
            scaledText(g, trim(toastText, 270, 0.60f), 49, 37, 0.60f,
                    toastError ? 0xFFFFD4E0 : 0xFFC7FFE5);
            g.m_280262_();
            g.m_280168_().m_85849_();
        }

        g.m_280168_().m_85849_();

        // Debounced search: once 400 ms pass after the last keystroke in the add dialog, the next
        // frame sends it.
        if (manageDialog == ManageDialog.ADD && addSearchChanged > 0L
                && System.currentTimeMillis() - addSearchChanged > 400L)
            sendAddSearch();
    }

    /**
     * Empties the cart and resets its scroll so no row index points past the end.
     */
    private void clearCart() {
        quantities.clear();
        cartScroll = 0;
    }

    public void serverError(String message) {
        showToast(message, true);
    }

    /**
     * null becomes "", which the draw method treats as no toast; error toasts also play the click
     * cue.
     */
    private void showToast(String message, boolean error) {
        toastText = message == null ? "" : message;
        toastError = error;
        toastAt = System.currentTimeMillis();
        if (error) CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
    }

    /**
     * Handles the server's checkout reply only while a request of the same type is pending, so
     * late or unrelated replies do nothing. The modal closes either way. Success clears the cart
     * unless the keep-cart flag was set; blank messages get a default text.
     */
    void purchaseResult(String requestType, boolean success, String message) {
        if (!awaitingCheckoutResult || !checkoutRequestType.equals(requestType)) return;

        awaitingCheckoutResult = false;
        payment = false;
        currency = "";
        if (success) {
            if (!keepCartAfterCheckout) clearCart();
            CheckoutUiSounds.play(CheckoutUiSounds.Cue.BUY);
            showToast(message == null || message.isBlank()
                    ? "Operação concluída com sucesso." : message, false);
        } else {
            showToast(message == null || message.isBlank()
                    ? "Compra não realizada. Tente novamente." : message, true);
        }
        keepCartAfterCheckout = false;
        checkoutRequestType = "";
    }

    /**
     * Reuses the pending type, so it passes the type check whenever a checkout is outstanding.
     */
    void bought() {
        purchaseResult(checkoutRequestType, true, "Compra concluída com sucesso.");
    }

    /**
     * Validates and sends a checkout, returning true only once the request went out. The checks
     * run in order: no pending request, non-empty cart, at most 10 products, every entry valid,
     * protected tools, shop open, and for BUY a chosen currency. Each failure shows a toast and
     * leaves the state unchanged.
     */
    private boolean requestCheckout(String action, String selectedCurrency, boolean keepCart) {
        if (awaitingCheckoutResult) {
            showToast("Já existe uma operação aguardando confirmação.", true);
            return false;
        }
        if (quantities.isEmpty()) {
            showToast("Adicione produtos ao carrinho antes de comprar.", true);
            return false;
        }
        if (quantities.size() > MAX_CART_ITEMS) {
            showToast("O carrinho permite até " + MAX_CART_ITEMS + " produtos diferentes.", true);
            return false;
        }
        for (Map.Entry<Long, Integer> entry : quantities.entrySet()) {
            // Each entry needs a positive id, a quantity from 1 to 9999 and a product that still
            // exists in the snapshot.
            if (entry.getKey() <= 0L || entry.getValue() <= 0 || entry.getValue() > 9_999
                    || findProduct(entry.getKey()) == null) {
                showToast("O carrinho contém um item inválido. Atualize a loja.", true);
                return false;
            }
        }
        if ("SELL".equals(action)) {
            for (CheckoutClient.Product selected : cartItems()) {
                // Selling protected tools is refused outright; buying them needs the server to
                // support that item type.
                if (FarmToolSaleGuard.isProtected(stack(selected))) {
                    showToast("A venda de ferramentas da Mina está bloqueada.", true);
                    return false;
                }
            }
        } else if ("BUY".equals(action) && !shop.farmsVirginSupported()) {
            for (CheckoutClient.Product selected : cartItems()) {
                if (FarmToolSaleGuard.isProtected(stack(selected))) {
                    showToast("Compra de ferramenta da Mina indisponível até atualizar o AlveMexLojas.", true);
                    return false;
                }
            }
        }
        if (!shop.enabled() || shop.storeBlocked()) {
            showToast("A loja está indisponível no momento.", true);
            return false;
        }
        if ("BUY".equals(action) && !"SAFIRA".equals(selectedCurrency) && !"STAR".equals(selectedCurrency)) {
            showToast("Escolha uma moeda para finalizar.", true);
            return false;
        }

        // Cart is sent as "id:count,..." in unpadded URL-safe Base64
        StringJoiner joiner = new StringJoiner(",");
        // For example, quantities {12:3, 7:1} join to "12:3,7:1" before encoding.
        quantities.forEach((id, quantity) -> joiner.add(id + ":" + quantity));
        String encoded = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(joiner.toString().getBytes(StandardCharsets.UTF_8));
        // Star payments append the star quote and the SafiraCoin total in cents, giving
        // "<base64>:<stars>:<cents>", and fail if the shop has no star policy.
        if ("BUY".equals(action) && "STAR".equals(selectedCurrency)) {
            if (shop.starPolicy() == null) {
                showToast("Pagamento em StarCoins indisponível.", true);
                return false;
            }
            encoded += ":" + shop.starPolicy().quote(total()) + ":" + CheckoutClient.StarPolicy.cents(total());
        }
        // BUY payloads take the form "<currency> <data>", while SELL sends the data alone.
        String payload = "BUY".equals(action) ? selectedCurrency + " " + encoded : encoded;
        if (!CheckoutClient.action(action, payload)) {
            showToast("Sem conexão com o servidor da loja.", true);
            return false;
        }

        // The lock and timestamp are set only after the action was accepted for sending.
        awaitingCheckoutResult = true;
        checkoutRequestAt = System.currentTimeMillis();
        checkoutRequestType = action;
        keepCartAfterCheckout = keepCart;
        showToast("Processando operação no servidor...", false);
        return true;
    }

    /**
     * Changes a product's quantity by change. Increases are refused for unavailable products, a
     * new sixth-through-eleventh distinct product beyond the limit, and products of the other
     * direction; any change is refused while a checkout is pending. The result is capped at
     * positive stock for listings and at 9999, and an entry at zero or below is removed. For
     * example, stock 5, quantity 5 and +1 stays at 5.
     */
    private void changeQuantity(CheckoutClient.Product item, int change) {
        if (item == null) {
            showToast("Este produto não está mais disponível.", true);
            return;
        }
        if (change > 0 && (item.blocked() || (!isBuyOrder(item) && !shop.admin() && item.stock() == 0)
                || !shop.enabled() || shop.storeBlocked())) {
            showToast("Produto indisponível. Atualize a loja e tente novamente.", true);
            return;
        }
        CartMode mode = cartMode();
        if (awaitingCheckoutResult) {
            showToast("Aguarde a confirmação da compra antes de alterar o carrinho.", true);
            return;
        }
        if (change > 0 && !quantities.containsKey(item.id()) && quantities.size() >= MAX_CART_ITEMS) {
            showToast("Limite atingido: até " + MAX_CART_ITEMS + " produtos diferentes por compra.", true);
            return;
        }
        // A BUY cart refuses buy-order products, and a SELL cart refuses listings; an empty cart
        // accepts either.
        if (change > 0 && mode != CartMode.NONE
                && ((mode == CartMode.BUY && isBuyOrder(item))
                || (mode == CartMode.SELL && !isBuyOrder(item)))) {
            showToast("Não é possível misturar pedidos de compra e venda no mesmo carrinho.", true);
            return;
        }
        int next = quantities.getOrDefault(item.id(), 0) + change;
        if (!isBuyOrder(item) && item.stock() > 0) next = Math.min(next, item.stock());
        next = Math.min(9_999, next);
        if (next <= 0) quantities.remove(item.id());
        else quantities.put(item.id(), next);
        clampScroll();
        CheckoutUiSounds.play(change > 0 ? CheckoutUiSounds.Cue.ADD : CheckoutUiSounds.Cue.CLICK);
    }

    /**
     * Tells the server only when the ADD dialog closes, then resets every dialog field, clears
     * both text boxes and drops keyboard focus.
     */
    private void closeManageDialog() {
        if (manageDialog == ManageDialog.ADD) CheckoutClient.action("ADD_CLOSE", "");
        manageDialog = ManageDialog.NONE;
        selectedInventorySlot = -1;
        addSelectedIndex = -1;
        addSourceMenuOpen = false;
        addEntryMenuOpen = false;
        buySelectedItemId = null;
        buyVisibleItems.clear();
        buyFilterCache = null;
        addScroll = 0;
        if (addSearchBox != null) addSearchBox.m_93692_(false);
        selectedProductId = -1L;
        valueBox.m_94144_("");
        valueBox.m_93692_(false);
        this.m_7522_(null);
    }

    /**
     * Opens a dialog with the pop-up menus closed and selections reset. ADD restores the last
     * server search text; PRICE pre-fills the current price with two decimals, for example 12.5
     * becomes "12.50".
     */
    private void openManageDialog(ManageDialog modalMode, CheckoutClient.Product item) {
        manageDialog = modalMode;
        contextOpen = false;
        contextProduct = null;
        addSourceMenuOpen = false;
        addEntryMenuOpen = false;
        selectedProductId = item == null ? -1L : item.id();
        selectedInventorySlot = -1;
        addSelectedIndex = -1;
        valueBox.m_93692_(false);
        this.m_7522_(null);
        if (modalMode == ManageDialog.ADD) {
            addScroll = 0;
            addSearchBox.m_94144_(shop.addSearch() == null ? "" : shop.addSearch());
            addSearchBox.m_93692_(false);
        }
        if (modalMode == ManageDialog.PRICE && item != null)
            valueBox.m_94144_(String.format(Locale.US, "%.2f", item.price()));
        else valueBox.m_94144_("");
        CheckoutUiSounds.play(CheckoutUiSounds.Cue.OPEN);
    }

    /**
     * Options must stay in the same order as renderContextMenu's rows. A click outside closes the
     * menu; price opens the price dialog, while block and remove send their action with the
     * product id and close.
     */
    private boolean clickContext(int mx, int my) {
        if (!contextOpen || contextProduct == null) return false;
        List<String> options = new ArrayList<>();
        options.add("price");
        if (shop.opManage()) options.add("block");
        options.add("remove");
        int w = 86;
        int h = 8 + options.size() * 15;
        int x = Math.min(contextX, W - w - 6);
        int y = Math.min(contextY, H - h - 6);
        if (!in(mx, my, x, y, w, h)) {
            contextOpen = false;
            return true;
        }
        for (int i = 0; i < options.size(); i++) {
            int row = y + 4 + i * 15;
            if (!in(mx, my, x + 2, row - 1, w - 4, 14)) continue;
            String action = options.get(i);
            if ("price".equals(action)) openManageDialog(ManageDialog.PRICE, contextProduct);
            else if ("block".equals(action)) {
                CheckoutClient.action("TOGGLE_BLOCK", String.valueOf(contextProduct.id()));
                contextOpen = false;
            }
            else if ("remove".equals(action)) {
                CheckoutClient.action("REMOVE", String.valueOf(contextProduct.id()));
                contextOpen = false;
            }
            return true;
        }
        return true;
    }

    /**
     * While a dialog is open it takes every left click. In ADD the source dropdown is handled
     * first; then come close, cancel, confirm, search focus, source toggle, value focus, scrollbar
     * jump and slot picks.
     */
    private boolean clickManageDialog(int mx, int my) {
        if (manageDialog == ManageDialog.NONE) return false;

        if (manageDialog == ManageDialog.ADD) {
            if (addSourceMenuOpen) {
                int x = addSourceMenuX();
                int y = addSourceMenuY();
                int w = addSourceMenuWidth();
                int h = addSourceMenuHeight();
                if (!in(mx, my, x, y, w, h)) {
                    addSourceMenuOpen = false;
                    return true;
                }
                for (int i = 0; i < shop.addSources().size(); i++) {
                    if (in(mx, my, x + 3, y + 3 + i * 15, w - 6, 14)) {
                        CheckoutClient.action("ADD_SOURCE", shop.addSources().get(i).key());
                        addSourceMenuOpen = false;
                        addSelectedIndex = -1;
                        addScroll = 0;
                        return true;
                    }
                }
                return true;
            }

            if (in(mx, my, 306, 24, 10, 10)) {
                closeManageDialog();
                return true;
            }
            if (in(mx, my, 197, 212, 55, 15)) {
                closeManageDialog();
                return true;
            }
            if (in(mx, my, 257, 212, 58, 15)) {
                String raw = valueBox.m_94155_();
                // Confirm acts only on a non-blank, valid price. It sends "registryId;price" in
                // BUY mode or "index;price" in SELL mode with commas turned to dots, then closes
                // the dialog.
                if (raw != null && !raw.isBlank() && priceValidForSelection()) {
                    if (isBuyingForCheckout() && buySelectedItemId != null)
                        CheckoutClient.action("ADD_BUY_ITEM", buySelectedItemId + ";" + raw.replace(',', '.'));
                    else {
                        CheckoutClient.AddItem selected = selectedAddItem();
                        if (selected == null) return true;

                        // Protected mine tools may only be listed by operators on servers that support them
                        boolean restricted = FarmToolSaleGuard.isProtected(addStack(selected));
                        // Operator status alone is not enough: the client player must exist and
                        // the server must report support for the item type.
                        boolean virginAdminItem = shop.opManage()
                                && this.f_96541_ != null
                                && this.f_96541_.f_91074_ != null
                                && shop.farmsVirginSupported();
                        if (restricted && !virginAdminItem) {
                            showToast(shop.opManage()
                                            ? "Checkout não suporta Picaretas Virgens ainda. Atualize o AlveMexLojas."
                                            : "Apenas OPs podem anunciar picaretas da mina neste Checkout.",
                                    true);
                            return true;
                        }
                        // The selected AddItem's index field, not its grid position, identifies
                        // the item to the server.
                        CheckoutClient.action("ADD_BROWSE", selected.index() + ";" + raw.replace(',', '.'));
                    }
                    closeManageDialog();
                    CheckoutUiSounds.play(CheckoutUiSounds.Cue.ADD);
                }
                return true;
            }
            if (in(mx, my, 64, 43, 138, 14)) {
                addSearchBox.m_93692_(true);
                valueBox.m_93692_(false);
                this.m_7522_(addSearchBox);
                return true;
            }
            if (in(mx, my, 204, 42, 95, 14)) {
                addSourceMenuOpen = !addSourceMenuOpen;
                return true;
            }
            if (in(mx, my, 64, 193, 57, 9)) {
                valueBox.m_93692_(true);
                addSearchBox.m_93692_(false);
                this.m_7522_(valueBox);
                return true;
            }

            // A click on the track jumps the scroll in proportion. For example, a click 54 units
            // down a 109-unit track with max 4 gives round(1.98) = 2.
            int trackX = 309;
            int trackY = 68;
            int trackH = 109;
            if (in(mx, my, trackX, trackY, 4, trackH) && addMaxScroll() > 0) {
                addScroll = (int) Math.round((my - trackY) / (double) trackH * addMaxScroll());
                clampAddScroll();
                return true;
            }

            // A slot click picks the item and moves focus to the price field so the player can
            // type right away; clicks on empty slots are consumed without change.
            for (int i = 0; i < 32; i++) {
                int row = i / 8;
                int column = i % 8;
                int visualRow = addScroll + row;
                int itemIndex = visualRow * 8 + column;
                int slotX = 69 + column * 29;
                int slotY = 68 + row * 27;
                if (!in(mx, my, slotX, slotY, 18, 18)) continue;

                if (isBuyingForCheckout()) {
                    updateBuyMatches();
                    if (itemIndex >= buyVisibleItems.size()) return true;
                    buySelectedItemId = buyVisibleItems.get(itemIndex).id();
                } else {
                    if (itemIndex >= shop.addItems().size()) return true;
                    addSelectedIndex = shop.addItems().get(itemIndex).index();
                }
                addSearchBox.m_93692_(false);
                valueBox.m_93692_(true);
                this.m_7522_(valueBox);
                CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
                return true;
            }
            return true;
        }

        // PRICE dialog controls. Confirm applies the same 0.01 to one billion range but no minimum
        // price, and needs a product id above zero.
        if (in(mx, my, 306, 24, 10, 10)) {
            closeManageDialog();
            return true;
        }
        if (in(mx, my, 197, 212, 55, 15)) {
            closeManageDialog();
            return true;
        }
        if (in(mx, my, 257, 212, 58, 15)) {
            String raw = valueBox.m_94155_();
            if (manageDialog == ManageDialog.PRICE && selectedProductId > 0L && raw != null && !raw.isBlank()) {
                try {
                    double value = Double.parseDouble(raw.replace(',', '.'));
                    if (Double.isFinite(value) && value >= 0.01 && value <= 1_000_000_000) {
                        CheckoutClient.action("PRICE", selectedProductId + ";" + raw.replace(',', '.'));
                        closeManageDialog();
                    }
                } catch (NumberFormatException ignored) {}
            }
            return true;
        }
        if (manageDialog == ManageDialog.PRICE && in(mx, my, 57, 213, 56, 13)) {
            valueBox.m_93692_(true);
            this.m_7522_(valueBox);
            return true;
        }
        return true;
    }

    /**
     * Click routing: the display editor first, then the close button, then a loading shop swallows
     * everything, then a pending checkout blocks left clicks. After that come the dialogs, pop-up
     * menus, right-click context menu, payment modal and finally the base buttons, cart and
     * catalog.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (CheckoutDisplayEditor.click(this, mouseX, mouseY, button)) return true;
        int gx = x(mouseX);
        int gy = y(mouseY);

        // Close is checked before the loading and pending guards, so the screen can always be left
        // unless a dialog or the payment modal is open.
        if (button == 0 && in(gx, gy, 348, 0, 21, 22) && !payment && manageDialog == ManageDialog.NONE) {
            this.m_7379_();
            return true;
        }

        if (shop.id() < 0L) return true;

        if (awaitingCheckoutResult && button == 0) {
            showToast("Operação em processamento. Aguarde confirmação do servidor.", true);
            return true;
        }

        if (button == 0 && manageDialog != ManageDialog.NONE) return clickManageDialog(gx, gy);
        if (menuOverlayOpen()) {
            if (button != 0) return true;
            if (settingsOpen) return clickSettings(gx, gy);
            if (addEntryMenuOpen) return clickAddEntryMenu(gx, gy);
            if (contextOpen) return clickContext(gx, gy);
        }

        // Right clicks on a catalog card open the context menu for managers; any other non-left
        // click is consumed.
        if (button != 0) {
            if (button == 1 && shop.manage() && !payment && manageDialog == ManageDialog.NONE) {
                int index = productIndex(gx, gy);
                if (index >= 0) {
                    contextProduct = shop.products().get(index);
                    selectedProductId = contextProduct.id();
                    contextOpen = true;
                    contextX = gx + 4;
                    contextY = gy + 4;
                    return true;
                }
            }
            return true;
        }

        // Hit boxes are relative to the modal's corner at 64,70. Close and cancel reset the
        // currency; the STAR card is selectable only when a star policy exists.
        if (payment) {
            int local_x = gx - 64;
            int local_y = gy - 70;
            if (in(local_x, local_y, 231, 3, 8, 8)) {
                payment = false;
                currency = "";
                return true;
            }
            if (in(local_x, local_y, 48, 99, 55, 15)) {
                payment = false;
                currency = "";
                return true;
            }
            if (in(local_x, local_y, 44, 19, 63, 63)) {
                currency = "SAFIRA";
                CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
                return true;
            }
            if (in(local_x, local_y, 134, 19, 63, 63) && shop.starPolicy() != null) {
                currency = "STAR";
                CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
                return true;
            }
            if (in(local_x, local_y, 136, 99, 58, 15)) {
                // The keep-cart flag comes from m_96638_(), and the modal closes only when the
                // request was actually sent.
                if (requestCheckout("BUY", currency, m_96638_())) {
                    payment = false;
                    currency = "";
                }
                return true;
            }
            return true;
        }

        if (in(gx, gy, 348, 0, 21, 22)) {
            this.m_7379_();
            return true;
        }
        // This button empties the cart directly.
        if (in(gx, gy, 232, 214, 57, 15)) {
            clearCart();
            CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
            return true;
        }
        // This button refuses to clear while a checkout is pending.
        if (in(gx, gy, 211, 214, 17, 15)) {
            if (awaitingCheckoutResult) {
                showToast("Aguarde a confirmação do servidor.", true);
                return true;
            }
            clearCart();
            CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLICK);
            return true;
        }
        // With a non-empty cart, a SELL cart goes straight to the server; a BUY cart opens the
        // payment modal with no currency chosen yet.
        if (in(gx, gy, 292, 214, 57, 15) && !quantities.isEmpty()) {
            if (cartMode() == CartMode.SELL) {
                requestCheckout("SELL", "", m_96638_());
                return true;
            }
            if (awaitingCheckoutResult) {
                showToast("Aguarde a confirmação do servidor.", true);
                return true;
            }
            payment = true;
            currency = "";
            CheckoutUiSounds.play(CheckoutUiSounds.Cue.OPEN);
            return true;
        }
        if (shop.manage() && in(gx, gy, 20, 25, 55, 13)) {
            addEntryMenuOpen = !addEntryMenuOpen;
            settingsOpen = false;
            contextOpen = false;
            return true;
        }
        if (shop.manage() && in(gx, gy, 79, 25, 62, 13)) {
            settingsOpen = !settingsOpen;
            contextOpen = false;
            addEntryMenuOpen = false;
            pendingSettingsConfirm = "";
            return true;
        }
        // A click on the 3-wide cart track jumps the scroll in proportion and starts a drag that
        // the drag override continues.
        if (in(gx, gy, 346, CART_CARD_Y, 3, cartTrackHeight()) && cartMax() > 0) {
            draggingCart = true;
            cartScroll = (int) Math.round((gy - CART_CARD_Y) / (double) cartTrackHeight() * cartMax());
            clampScroll();
            return true;
        }
        // The minus and plus buttons of each visible row change its quantity by one.
        List<CheckoutClient.Product> items = cartItems();
        for (int visual = cartScroll; visual < Math.min(items.size(), cartScroll + CART_VISIBLE_ROWS); visual++) {
            int y = cartRowY(visual - cartScroll);
            if (in(gx, gy, CART_BUTTON_MINUS_X, y + 5, CART_BUTTON_W, CART_BUTTON_H)) {
                changeQuantity(items.get(visual), -1);
                return true;
            }
            if (in(gx, gy, CART_BUTTON_PLUS_X, y + 5, CART_BUTTON_W, CART_BUTTON_H)) {
                changeQuantity(items.get(visual), 1);
                return true;
            }
        }
        // Inside a catalog card, only the 11x11 add button acts; the rest of the card consumes the
        // click.
        int index = productIndex(gx, gy);
        if (index >= 0) {
            CheckoutClient.Product item = shop.products().get(index);
            int x = 24 + (index % 2) * 72;
            int y = 44 + ((index / 2) - catalogScroll) * 37;
            if (in(gx, gy, x + 49, y + 20, 11, 11)) changeQuantity(item, 1);
            return true;
        }
        return true;
    }

    /**
     * Only the wheel's sign is used, one step per event, and a positive value scrolls toward the
     * top. Over a cart quantity box the wheel changes that quantity; over the cart or catalog it
     * scrolls them.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        if (CheckoutDisplayEditor.active(this)) return true;
        int gx = x(mouseX);
        int gy = y(mouseY);
        int direction = (int) Math.signum(scroll);
        if (direction == 0 || awaitingCheckoutResult) return true;
        // Inside the add dialog's grid area the wheel scrolls the grid.
        if (manageDialog == ManageDialog.ADD && in(gx, gy, 64, 60, 245, 122)) {
            addScroll = Math.max(0, Math.min(addMaxScroll(), addScroll - direction));
            return true;
        }
        if (payment || manageDialog != ManageDialog.NONE || menuOverlayOpen()) return true;
        List<CheckoutClient.Product> items = cartItems();
        for (int visual = cartScroll; visual < Math.min(items.size(), cartScroll + CART_VISIBLE_ROWS); visual++) {
            int y = cartRowY(visual - cartScroll);
            if (in(gx, gy, CART_VALUE_X, y + 5, CART_VALUE_W, CART_BUTTON_H)) {
                changeQuantity(items.get(visual), direction);
                return true;
            }
        }
        if (in(gx, gy, CART_CARD_X, CART_CARD_Y - 4, 158, cartTrackHeight() + 8)) {
            cartScroll = Math.max(0, Math.min(cartMax(), cartScroll - direction));
            return true;
        }
        if (in(gx, gy, 19, 40, 148, 194)) {
            catalogScroll = Math.max(0, Math.min(catalogMax(), catalogScroll - direction));
            return true;
        }
        return true;
    }

    /**
     * Dragging continues a cart scrollbar drag, or in the add dialog moves the grid scroll from
     * the pointer's position on its 109-unit track.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (CheckoutDisplayEditor.active(this)) return true;
        if (button == 0 && draggingCart) {
            cartScroll = (int) Math.round((y(mouseY) - CART_CARD_Y) / (double) cartTrackHeight() * cartMax());
            cartScroll = Math.max(0, Math.min(cartMax(), cartScroll));
            return true;
        }
        if (button == 0 && manageDialog == ManageDialog.ADD
                && in(x(mouseX), y(mouseY), 307, 68, 6, 109) && addMaxScroll() > 0) {
            addScroll = (int) Math.round((y(mouseY) - 68) / 109.0 * addMaxScroll());
            clampAddScroll();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Releasing any button ends a cart scrollbar drag.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingCart = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Escape closes the topmost layer in order: payment, settings, add-entry menu, context menu,
     * dialog. Only when none is open does it close the screen. Keys go to the focused search box,
     * where any handled key restarts the search debounce, and then to the price box. Every key is
     * reported handled.
     */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (CheckoutDisplayEditor.key(this, key, scan, mods)) return true;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (payment) {
                payment = false;
                keepCartAfterCheckout = false;
                return true;
            }
            if (settingsOpen) {
                settingsOpen = false;
                pendingSettingsConfirm = "";
                return true;
            }
            if (addEntryMenuOpen) {
                addEntryMenuOpen = false;
                return true;
            }
            if (contextOpen) {
                contextOpen = false;
                return true;
            }
            if (manageDialog != ManageDialog.NONE) {
                closeManageDialog();
                return true;
            }
        }
        if (manageDialog == ManageDialog.ADD && addSearchBox.m_93696_()
                && addSearchBox.m_7933_(key, scan, mods)) {
            addSearchChanged = System.currentTimeMillis();
            return true;
        }
        if (manageDialog != ManageDialog.NONE && valueBox.m_7933_(key, scan, mods)) return true;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            this.m_7379_();
            return true;
        }
        return true;
    }

    /**
     * Typed characters go to the focused search box, which restarts the search debounce, or to the
     * focused price box while a dialog is open.
     */
    @Override
    public boolean m_5534_(char ch, int mods) {
        if (CheckoutDisplayEditor.typed(this, ch, mods)) return true;
        if (manageDialog == ManageDialog.ADD && addSearchBox.m_93696_()
                && addSearchBox.m_5534_(ch, mods)) {
            addSearchChanged = System.currentTimeMillis();
            return true;
        }
        if (manageDialog != ManageDialog.NONE && valueBox.m_93696_()) return valueBox.m_5534_(ch, mods);
        return true;
    }

    /**
     * Tells CheckoutClient the screen is closing, drops the payment and pop-up state, empties the
     * cart and clears the checkout lock before the parent close runs.
     */
    @Override
    public void m_7379_() {
        CheckoutClient.close();
        payment = false;
        contextOpen = false;
        addEntryMenuOpen = false;
        manageDialog = ManageDialog.NONE;
        clearCart();
        awaitingCheckoutResult = false;
        CheckoutUiSounds.play(CheckoutUiSounds.Cue.CLOSE);
        super.m_7379_();
    }

    /**
     * Returns false for this overridden flag.
     */
    @Override public boolean m_7043_() { return false; }
}
