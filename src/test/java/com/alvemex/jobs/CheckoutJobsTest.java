/*
 * Exercises the checkout window, block-shop card, in-world showcases, server-defined screens,
 * market and player-store screens by sending scripted commands to the launched game and checking
 * the text each command returns. Shop snapshots are built by `shop`, which wraps tab-separated
 * lines in URL-safe Base64 behind the checkout tag, and clicks on the checkout panel are mapped to
 * screen coordinates by `at`. Each checkout test first calls `openCheckout`, which resets the
 * client through `fresh`, places a block and uses it. After each test, `cleanUp` turns the plugin
 * path off and closes screens, so every test starts from the command-fallback path unless it turns
 * `bukkit on` itself.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import com.alvemex.content.CheckoutCartValidator;
import com.alvemex.content.CheckoutOwnershipBlockEntity;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** Checkout, block shops, showcases, server screens, market and player stores, driven through the stand-in game. */
class CheckoutJobsTest {
    /**
     * Tag that starts every checkout message; it is followed by either a Base64 body or, for
     * fragments, "P" plus batch id, index, count and a slice of the body.
     */
    private static final String CHECKOUT = "[[ALVEMEX_CHECKOUT_V1]]";
    // CheckoutScreen geometry in the 427x240 GUI: zoom and origin of its 370x260 panel.
    private static final double ZOOM = Math.min(407 / 370.0, 220 / 260.0) * 0.94;

    /**
     * URL-safe Base64 of the UTF-8 bytes without '=' padding, the encoding of every field and body
     * the tests build, so the text may hold tabs, newlines and accents.
     */
    static String u(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /** A click on the checkout panel at its own (unzoomed) coordinates. */
    static String at(int gx, int gy, String... button) {
        // Adds 0.5 so the click lands in the middle of the panel pixel, then scales and offsets
        // it. For at(78, 69): ZOOM is min(1.1, 0.846) * 0.94 ≈ 0.7954, so x = 66 + 78.5 * 0.7954 ≈
        // 128.4 and y = 17 + 69.5 * 0.7954 ≈ 72.3, sent as "click 128.4 72.3". Locale.ROOT keeps
        // the decimal point a dot on any system locale. An optional first extra argument such as
        // "right" is appended as the button.
        return String.format(java.util.Locale.ROOT, "click %.1f %.1f%s", 66 + (gx + 0.5) * ZOOM, 17 + (gy + 0.5) * ZOOM, button.length > 0 ? " " + button[0] : "");
    }

    /** Body lines of a checkout snapshot for shop 7 (a visitor) or 8 (the owner, with an operator flag). */
    static String shop(String kind, boolean owner, String... extra) {
        // The visitor snapshot (shop 7) holds item 11, iron sold at 64.5 with stock 10, and item
        // 12, a paper buy order at 3. The owner snapshot (shop 8) lists iron as item 21. Tests
        // rely on these ids, prices and stocks in their cart strings and expected totals.
        List<String> lines = new ArrayList<>(List.of(kind,
                owner ? String.join("\t", "SHOP", "8", u("Steve"), "0", "1", "1", "1500", "20", "0", u(""))
                        : String.join("\t", "SHOP", "7", u("Steve"), "0", "0", "1500.5", "20", "0", u("")),
                String.join("\t", "ITEM", owner ? "21" : "11", u("minecraft:iron_ingot"), u("Ferro"), "64.5", "10", "0", u("SELL"), u("SAFIRA")),
                String.join("\t", "ITEM", "12", u("minecraft:paper"), u("Papel"), "3", "5", "0", u("BUY"), u("SAFIRA")),
                "STOREINFO\tCONTAINER"));
        // Only the owner snapshot carries the add-item state and source lines that the owner's
        // add-item dialog reads.
        if (owner) lines.addAll(List.of(String.join("\t", "ADDSTATE", u("SELL"), u("inv"), u("")), String.join("\t", "ADDSRC", u("inv"), u("Inventario"), "1")));
        // Extra lines go after the standard ones, so a test can add a policy line or an extra item
        // without rebuilding the snapshot.
        lines.addAll(List.of(extra));
        // Lines are joined with newlines and the whole body is encoded once, so the result is the
        // tag followed by one Base64 string.
        return CHECKOUT + u(String.join("\n", lines));
    }

    /** Closes any open screen and empties the hands (a held mine pickaxe would take the use key). */
    static void fresh() throws Exception {
        // An open container screen is closed through its own method first, and only then is the
        // client screen cleared.
        if (Launch.mc.f_91080_ instanceof AbstractContainerScreen<?> screen) screen.m_7379_();
        Launch.mc.m_91152_(null);
        run("hold minecraft:air", "offhand minecraft:air");
    }

    /** Places a checkout at x 64 z (within reach of the player at the spawn), looks at it and uses it. */
    static String openCheckout(int x, int z) throws Exception {
        // The reset comes before the wait, so no earlier screen or held item is still active when
        // the block is used.
        fresh();
        run("wait 400"); // the server ignores a second open within 250 ms, the client the same block within 350 ms
        // The three commands run in order: the block must exist before it can be looked at and
        // used, and the returned text covers all three.
        return run("place alvemex:checkout " + x + " 64 " + z, "look " + x + " 64 " + z, "use");
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Without this, a test that turns the plugin on would send the next test's opens and
        // actions to the plugin instead of the chat-command fallback.
        Launch.run("bukkit off");
        fresh();
    }

    @Test
    void checkoutOpensByCommandFallbackAndByPlugin() throws Exception {
        // With the plugin off, the open request has to fall back to a chat command naming the
        // block position, and the screen shows its loading text until a snapshot arrives.
        String out = openCheckout(-3, 3);
        assertTrue(out.contains("C->S CheckoutOpenRequest"), out);
        assertTrue(out.contains("open_screen #") && out.contains("CheckoutMenu"), out);
        assertTrue(out.contains("command: Steve: /starloja checkoutui OPEN -3,64,3"), out);
        assertTrue(out.contains("screen: CheckoutScreen \"Checkout\""), out);
        assertTrue(run("render").contains("\"Carregando loja...\""));

        fresh();
        // The queued answer is what the plugin returns on the next open, so the second use gets a
        // snapshot by payload and never sends the fallback command.
        run("bukkit on", "lojas answer " + shop("OPEN", false));
        run("wait 400");
        out = run("use");
        assertTrue(out.contains("plugin: openCheckoutNativeForPlayer -3,64,3"), out);
        assertTrue(out.contains("S->C CheckoutDataPayload"), out);
        assertFalse(out.contains("starloja checkoutui OPEN"), out);
        String frame = run("render");
        // The shop balance 1500.5 is expected in the Brazilian format 1.500,50, and the loading
        // text must be gone once the snapshot is applied.
        assertTrue(frame.contains("\"Ferro\"") && frame.contains("\"1.500,50\"") && !frame.contains("Carregando"), frame);
    }

    @Test
    void checkoutDataInFragmentsFillsTheCatalog() throws Exception {
        openCheckout(-3, -3);
        String body = shop("UPDATE", false).substring(CHECKOUT.length());
        // Rounds the division up so three pieces cover the whole body; for a body of 100
        // characters, third is 34 and the pieces are 34, 34 and 32 characters long.
        int third = (body.length() + 2) / 3;
        String batch = "0123456789abcdef0123456789abcdef";
        // out of order: the catalog appears only once every piece has arrived
        run("chat " + CHECKOUT + "P" + batch + ":2:3:" + body.substring(2 * third), "chat " + CHECKOUT + "P" + batch + ":0:3:" + body.substring(0, third));
        // With pieces 2 and 0 of 3 received, the catalog is still loading; only the middle piece
        // completes the batch.
        assertTrue(run("render").contains("\"Carregando loja...\""));
        String out = run("chat " + CHECKOUT + "P" + batch + ":1:3:" + body.substring(third, 2 * third), "render");
        // Once the batch is complete it is read as an UPDATE snapshot, showing the iron's stock
        // and the paper buy order's label, and no fragment text may leak into the chat.
        assertTrue(out.contains("\"Ferro\"") && out.contains("\"Estoque: 10\"") && out.contains("\"Papel\"") && out.contains("\"COMPRANDO\""), out);
        assertFalse(out.contains("chat: "), out);
    }

    @Test
    void cartAndSafiraPaymentShowTheResult() throws Exception {
        openCheckout(3, -3);
        // The extra policy line lets the later StarCoins payment path quote a price.
        run("chat " + shop("OPEN", false, "STAR_POLICY\t0\t100\t50\t0\t1\t0\t1"));
        // Two clicks on the iron add two units, so the Safira total is 2 × 64.5 = 129,00.
        String out = run(at(78, 69), at(78, 69), "render");
        assertTrue(out.contains("\"Safira: 129,00\""), out);
        // Opens the payment step, picks Safira and confirms; the cart "11:2" is sent encoded after
        // the currency.
        out = run(at(320, 221), at(139, 120), at(229, 176), "render");
        assertTrue(out.contains("C->S CheckoutActionRequest"), out);
        assertTrue(out.contains("command: Steve: /starloja checkoutui BUY SAFIRA " + u("11:2")), out);
        assertTrue(out.contains("\"Processando operação no servidor...\""), out);
        // A successful result clears the cart, which is why the total drops back to 0,00.
        out = run("chat " + CHECKOUT + u(String.join("\t", "RESULT", "7", "BUY", "OK", u("Compra concluída!"))), "render");
        assertTrue(out.contains("\"Compra concluída!\"") && out.contains("\"Safira: 0,00\""), out);

        // with the plugin: the same purchase goes to it and its receipt comes back as CheckoutDataPayload
        run("bukkit on", at(78, 69), at(320, 221), at(139, 120),
                "lojas answer " + CHECKOUT + u(String.join("\t", "RESULT", "7", "BUY", "ERROR", u("Saldo insuficiente"))));
        // The cart was emptied by the earlier success, so one click leaves "11:1"; the plugin's
        // error result reaches the screen by payload.
        out = run(at(229, 176), "render");
        assertTrue(out.contains("plugin: checkoutNativeActionForPlayer BUY SAFIRA " + u("11:1")), out);
        assertTrue(out.contains("S->C CheckoutDataPayload") && out.contains("\"Saldo insuficiente\""), out);

        // selling to the shop's buy order, then paying in StarCoins at the quoted price
        run(at(219, 221), at(150, 69), "lojas answer " + CHECKOUT + u(String.join("\t", "RESULT", "7", "SELL", "OK", u("Venda concluída"))));
        out = run(at(320, 221), "render");
        assertTrue(out.contains("plugin: checkoutNativeActionForPlayer SELL " + u("12:1")) && out.contains("\"Venda concluída\""), out);
        // Paying in StarCoins appends the quote fields after the cart, unlike the Safira path.
        out = run(at(78, 69), at(320, 221), at(229, 120), at(229, 176));
        assertTrue(out.contains("plugin: checkoutNativeActionForPlayer BUY STAR " + u("11:1") + ":56:6450"), out);
    }

    @Test
    void buyOrderTheShopHoldsNoneOfStaysInTheCartOnRefresh() throws Exception {
        openCheckout(5, -3);
        // Item 13 is a buy order with stock 0; it must stay in the cart after the UPDATE refresh
        // and still be sent as "13:1".
        String order = String.join("\t", "ITEM", "13", u("minecraft:paper"), u("Papel velho"), "2", "0", "0", u("BUY"), u("SAFIRA"));
        run("chat " + shop("OPEN", false, order), at(78, 106), "chat " + shop("UPDATE", false, order));
        assertTrue(run(at(320, 221)).contains("command: Steve: /starloja checkoutui SELL " + u("13:1")));
    }

    @Test
    void ownerManagesItemsPricesAndSettings() throws Exception {
        openCheckout(-5, 1);
        run("chat " + shop("OPEN", true));
        // The owner view has an add button and mode choice; choosing sell sends the mode command
        // at once.
        String out = run(at(30, 30), at(40, 48));
        assertTrue(out.contains("/starloja checkoutui ADD_MODE SELL"), out);
        run(at(100, 50), "type iro");
        // The search command is only expected after this wait, so typing alone must not be relied
        // on to send it.
        run("wait 450");
        assertTrue(run("render").contains("/starloja checkoutui ADD_SEARCH iro"));
        // The refreshed snapshot lists one search hit at index 0, which the next steps select.
        run("chat " + shop("UPDATE", true, String.join("\t", "ADDITEM", "0", u("minecraft:iron_ingot"), u("Ferro"), "5", "2.5", "")));
        // The price typed as 12,5 is sent as 12.5 after the index, and confirming also closes the
        // add dialog.
        out = run(at(75, 75), "type 12,5", at(280, 218));
        assertTrue(out.contains("/starloja checkoutui ADD_BROWSE 0;12.5") && out.contains("ADD_CLOSE"), out);

        out = run(at(30, 30), at(40, 63), at(100, 50), "type paper", at(75, 75), "type 3", at(280, 218));
        assertTrue(out.contains("ADD_MODE BUY") && out.contains("/starloja checkoutui ADD_BUY_ITEM minecraft:paper;3"), out);

        // A right click on the owner's item 21 opens its context menu with price, block and remove
        // actions.
        out = run(at(40, 60, "right"), "render");
        assertTrue(out.contains("\"Alterar Valor\"") && out.contains("\"Bloquear\"") && out.contains("\"Remover Item\""), out);
        out = run(at(60, 90), at(40, 60, "right"), at(60, 105));
        assertTrue(out.contains("/starloja checkoutui TOGGLE_BLOCK 21") && out.contains("/starloja checkoutui REMOVE 21"), out);
        run(at(40, 60, "right"), at(60, 73), at(80, 219));
        // The backspaces make sure the price field holds only the typed 70, as the expected PRICE
        // 21;70 command needs.
        for (int i = 0; i < 5; i++) run("key backspace");
        assertTrue(run("type 70", at(280, 218)).contains("/starloja checkoutui PRICE 21;70"));

        // The settings menu is opened from the header; its store toggle sends a command with no
        // arguments.
        out = run(at(100, 30), "render");
        assertTrue(out.contains("\"Abrir Armazenamento\"") && out.contains("\"Display\"") && out.contains("\"Desligar Loja\""), out);
        assertTrue(run(at(100, 78)).contains("/starloja checkoutui TOGGLE_STORE"));
    }

    @Test
    void displayEditorLoadsAndSavesTheDesign() throws Exception {
        openCheckout(1, -5);
        run("chat " + shop("OPEN", true));
        String out = run(at(100, 30), at(100, 63));
        // The request carries a 16-character token after the 23-character prefix "checkoutui
        // DISPLAY_GET ", and the replies must echo it back.
        int at = out.indexOf("checkoutui DISPLAY_GET ");
        assertTrue(at >= 0, out);
        String token = out.substring(at + 23, at + 39);
        assertTrue(run("render").contains("\"Carregando configurações…\""));
        // The display reply carries the token, a DATA marker and the comma-separated design
        // fields; it fills the editor and is hidden from chat.
        out = run("chat [[ALVEMEX_CHECKOUT_DISPLAY_V1]]" + token + "|DATA|1|TG9qYQ,FFFFFF,9B83FF,GRADIENTE,2,1,0", "render");
        assertTrue(out.contains("\"Texto do checkout\"") && out.contains("\"Loja\"") && out.contains("\"Vitrine: Sim\"")
                && out.contains("\"Rainbow liberado\""), out);
        assertFalse(out.contains("chat: "), out);
        out = run("key enter");
        // Enter saves the design, sending the same token followed by the encoded fields.
        assertTrue(out.contains("/starloja checkoutui DISPLAY_SAVE " + token + "|"), out);
        out = run("chat [[ALVEMEX_CHECKOUT_DISPLAY_V1]]" + token + "|OK", "render");
        // An OK reply for the token closes the editor and shows the catalog again.
        assertFalse(out.contains("Texto do checkout"), out);
        assertTrue(out.contains("\"Ferro\""), out);
    }

    @Test
    void checkoutOwnerStoredOnPlacement() throws Exception {
        run("place alvemex:checkout -4 64 -4");
        // The block entity is read on the server side, where the owner is set when the block is
        // placed.
        var be = Launch.serverLevel.m_7702_(new BlockPos(-4, 64, -4));
        assertTrue(be instanceof CheckoutOwnershipBlockEntity, String.valueOf(be));
        UUID owner = ((CheckoutOwnershipBlockEntity) be).getOwnerId();
        assertEquals(Launch.serverPlayer.m_20148_(), owner);
        CompoundTag saved = new CompoundTag(); // saved with the chunk, loaded back into a fresh block entity
        // Reflection with setAccessible lets the test call the save method directly and pass in
        // its own tag.
        var save = net.minecraft.world.level.block.entity.BlockEntity.class.getDeclaredMethod("m_183515_", CompoundTag.class);
        save.setAccessible(true);
        save.invoke(be, saved);
        var loaded = new CheckoutOwnershipBlockEntity(new BlockPos(-4, 64, -4), be.m_58900_());
        loaded.m_142466_(saved);
        assertEquals(owner, loaded.getOwnerId());
    }

    @Test
    void blockShopHudCardAndPanel() throws Exception {
        fresh();
        // Logging in again must send the shop channel's greeting within five ticks.
        assertTrue(run("relog", "tick 5").contains("C->S ShopPayload (9 bytes)"), "HELLO|1 after login");
        // The SHOW line gives shop 5, its mode, name, item, prices, stack size and owner; looking
        // at a block lets the card appear over it.
        run("look 0 70 0", "lojas shop SHOW|5|VENDA|Diamante|minecraft:diamond|$64|$1|64|Steve");
        String out = run("render");
        assertTrue(out.contains("\"§dLOJA VENDENDO\"") && out.contains("\"§fDiamante\"") && out.contains("Clique direito para abrir a loja"), out);
        assertTrue(run("use").contains("C->S ShopPayload (12 bytes)"), "ACT|5|OPEN");
        // The OPEN line carries the stock (120) after the stack size, which the panel shows.
        out = run("lojas shop OPEN|5|VENDA|Diamante|minecraft:diamond|$64|$1|64|120|Steve", "render");
        assertTrue(out.contains("screen: ShopPanelScreen") && out.contains("\"Comprar tudo\"") && out.contains("\"§7Estoque §f120\""), out);
        out = run("click 213 165");
        // The "Comprar tudo" button sends the pack action and closes the panel.
        assertTrue(out.contains("C->S ShopPayload (12 bytes)") && out.contains("screen: none"), out); // ACT|5|PACK
        assertFalse(run("lojas shop HIDE", "render").contains("LOJA VENDENDO"));
    }

    @Test
    void showcasesDrawnInTheWorld() throws Exception {
        fresh();
        // Three showcases, one per display style: FRAME is drawn as a fixed item, DROP as a ground
        // item, GLASS as a glass block with a ground item inside.
        String list = "1|2|64|3|minecraft:iron_ingot|FRAME|SOUTH\n2|4|64|3|minecraft:paper|DROP\n3|6|64|3|minecraft:gold_ingot|GLASS";
        String out = run("chat [[ALVEMEX_VITRINE_V1]]" + u(list), "render");
        assertTrue(out.contains("item 1 iron_ingot FIXED") && out.contains("item 1 paper GROUND")
                && out.contains("minecraft:white_stained_glass") && out.contains("item 1 gold_ingot GROUND"), out);
        assertFalse(out.contains("chat: "), out);
        // An empty list removes every showcase, so the framed iron is no longer drawn.
        assertFalse(run("chat [[ALVEMEX_VITRINE_V1]]", "render").contains("iron_ingot FIXED"));
    }

    @Test
    void serverDefinedScreenButtonsAndResults() throws Exception {
        fresh();
        // The definition names the screen and its size, a qty state starting at 1, a string
        // variable and a text line that uses both; the two buttons add to qty and call the plugin.
        String def = String.join("\n",
                "SCREEN\t" + u("loja5") + "\t" + u("200") + "\t" + u("120") + "\t" + u("F014111B"),
                "STATE\t" + u("qty") + "\t" + u("1"),
                "STR\t" + u("itemName") + "\t" + u("Diamante"),
                String.join("\t", "TEXT", u("t"), u("10"), u("10"), u("Loja {itemName} x{qty}"), u("FFFFFF"), u("LEFT"), u("1"), u("NONE")),
                String.join("\t", "BUTTON", u("plus"), u("10"), u("40"), u("40"), u("20"), u("+"), u("ADD:qty:1:1:64"), u("88FFFFFF"), u("FFA142FF"), u("NONE")),
                String.join("\t", "BUTTON", u("buy"), u("60"), u("40"), u("80"), u("20"), u("Comprar"), u("PLUGIN:BUY:KEEP"), u("88FFFFFF"), u("FFA142FF"), u("NONE")));
        String out = run("chat [[STARFIRA_UI_V1]]" + u(def), "render");
        assertTrue(out.contains("screen: DynamicUiScreen") && out.contains("\"Loja Diamante x1\""), out);
        // One click on the plus button raises qty to 2, and the buy button then sends the screen
        // id, action and current state.
        out = run("click 143 110", "click 203 110");
        assertTrue(out.contains("command: /starloja uiaction " + u("loja5") + " " + u("BUY") + " " + u("qty=2")), out);
        // A SUCCESS result plays a sound and shows the message on the open screen.
        out = run("chat [[ALVEMEX_UI_RESULT_V1]]" + u("SUCCESS|Compra feita"), "render");
        assertTrue(out.contains("alvemex:success") && out.contains("\"Compra feita\""), out);
        fresh();
        // The notice's leading colour code is not part of the expected text, and the notice never
        // reaches chat.
        out = run("chat [[ALVEMEX_SHOP_NOTICE_V1]]" + u("§cSem saldo"), "render");
        assertTrue(out.contains("\"Sem saldo\"") && !out.contains("chat: "), out);
    }

    @Test
    void marketSnapshotsNoticesInventoryAndHistory() throws Exception {
        fresh();
        // The snapshot header is followed by one listing, id 41, whose UUID, seller, item,
        // quantity 16 and price 250 fill the first row.
        String snap = String.join("\t", "SNAP", "1", "2", "1500", "20", "0", "0", "0", "0") + "\n"
                + String.join("\t", "I", "41", "069a79f4-44e9-4726-a5be-fca90e38aaf5", u("Notch"), u("minecraft:iron_ingot"), u("Ferro"), "16", "250", u("bom"), u(""), "3");
        String out = run("chat [[ALVEMEX_MARKET_V1]]" + u(snap), "render");
        assertTrue(out.contains("screen: MarketScreen \"Mercado\"") && out.contains("\"Ferro x16\"") && out.contains("\"Página 1 de 2\""), out);
        // Adding the listing to the cart sends the encoded listing id over the shops channel.
        assertTrue(run("click 241 62").contains("ServerboundCustomPayload alvemex:shops MARKET|CART_ADD|" + u("41")));
        run("chat [[ALVEMEX_MARKET_V1]]" + u("NOTICE\t" + u("Item adicionado")));
        assertTrue(run("click 273 195").contains("MARKET|INVENTORY|"));
        // The inventory view lists item slot 3 as paper ×5, and the earlier notice is still shown.
        out = run("chat [[ALVEMEX_MARKET_V1]]" + u("INVENTORY\nS\t3\t" + u("minecraft:paper") + "\t" + u("Papel") + "\t5"), "render");
        assertTrue(out.contains("\"VENDER ITEM\"") && out.contains("\"Papel x5\"") && out.contains("\"Item adicionado\""), out);
        out = run("chat [[ALVEMEX_MARKET_V1]]" + u("HISTORY\nH\t9\t" + u("Ferro") + "\t" + u("Alex") + "\t250\t" + u("PAGO") + "\t" + u("SAFIRA")), "render");
        assertTrue(out.contains("\"HISTÓRICO DE VENDAS\"") && out.contains("\"Comprador: Alex\"") && out.contains("\"250,00 SafiraCoins\""), out);
        // each login greets the server's market at ticks 5, 25 and 60
        Launch.mc.m_91152_(null);
        out = run("relog", "tick 70");
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // exactly the number of greetings.
        assertEquals(3, out.split("MARKET\\|HELLO\\|", -1).length - 1, out);
    }

    static String stores() {
        // nameUUIDFromBytes gives the same UUID on each call, so the VISIT command can be checked
        // against a UUID built the same way.
        UUID alex = UUID.nameUUIDFromBytes("Alex".getBytes());
        // The STATE line uses the local player's UUID; the one STORE line belongs to that fixed
        // UUID and lists its name, numbers and showcase items.
        return "[[ALVEMEX_LOJAS_UI_V1]]" + u(String.join("\n", "OPEN",
                String.join("\t", "STATE", Launch.mc.f_91074_.m_20148_().toString(), "0", "2", "1", "0"),
                String.join("\t", "STORE", alex.toString(), u("Loja da Alex"), "120", "30", "4", "2", "0", u("minecraft:paper,minecraft:iron_ingot"))));
    }

    @Test
    void playerStoresByThePluginSender() throws Exception {
        fresh();
        run("bukkit on", "tick 20");
        String out = run("lojas send " + stores(), "render");
        // With the plugin on, the plugin's sender must accept the data and deliver it as a
        // payload, and the client answers with an ACK command.
        assertTrue(out.contains("sender -> true") && out.contains("S->C PlayerStoresDataPayload"), out);
        assertTrue(out.contains("screen: PlayerStoresScreen") && out.contains("command: /starloja lojas ui ACK") && out.contains("\"Loja da Alex\""), out);
        // Mirrors the screen's scale for a 244×176 panel: min(409/244, 222/176) ≈ min(1.676,
        // 1.261) = 1.261, which lies inside 0.72–1.55.
        double s = Math.max(.72, Math.min(1.55, Math.min((427 - 18) / 244.0, (240 - 18) / 176.0)));
        // With s ≈ 1.261, x0 = (427 − 307.8) / 2 ≈ 59 and y0 = (240 − 222) / 2 = 9, after
        // truncation to int.
        int x0 = (int) ((427 - 244 * s) / 2), y0 = (int) ((240 - 176 * s) / 2);
        // Panel points are scaled and offset like the screen does, with 0.5 aiming at the pixel
        // centre.
        out = run("click " + (x0 + 159.5 * s) + " " + (y0 + 154.5 * s), "click " + (x0 + 150.5 * s) + " " + (y0 + 135.5 * s));
        assertTrue(out.contains("command: /starloja lojas ui ANNOUNCE"), out);
        out = run("click " + (x0 + 190.5 * s) + " " + (y0 + 154.5 * s));
        // Visiting a store sends its owner's UUID and closes the screen.
        assertTrue(out.contains("command: /starloja lojas ui VISIT " + UUID.nameUUIDFromBytes("Alex".getBytes())) && out.contains("screen: none"), out);
    }

    @Test
    void openSnapshotByChatFillsTheOpenCheckout() throws Exception {
        openCheckout(5, -2);
        String out = run("chat " + shop("OPEN", false), "render");
        // A snapshot sent by chat fills an already open checkout the same way the plugin payload
        // does.
        assertTrue(out.contains("\"Ferro\"") && out.contains("\"Papel\"") && !out.contains("Carregando loja"), out);
        assertFalse(out.contains("chat: "), out);
    }

    @Test
    void lojasChatOpensPlayerStores() throws Exception {
        fresh();
        String out = run("chat " + stores());
        assertTrue(out.contains("screen: PlayerStoresScreen \"Lojas dos Jogadores\""), out);
        assertFalse(out.contains("chat: "), out);
    }

    @Test
    void unknownAlvemexTagNeverShowsInChat() throws Exception {
        fresh();
        // A message starting with an unknown Alvemex tag is dropped, so nothing after the tag is
        // drawn.
        String out = run("chat [[ALVEMEX_X]]segredo", "render");
        assertFalse(out.contains("segredo"), out);
        // A tag later in the line does not hide it; the whole text is shown.
        assertTrue(run("chat olá [[ALVEMEX_X]]", "render").contains("\"olá [[ALVEMEX_X]]\""), "only a leading tag is hidden");
    }

    @Test
    void cartValidatorRejectsBadCurrencyQuotesAndCarts() {
        String cart = u("11:2,12:1");
        // BUY needs a currency word before the cart; STAR also needs two quote fields after it;
        // SELL takes the bare cart, and other actions such as PRICE are not checked.
        assertNull(CheckoutCartValidator.error("BUY", "SAFIRA " + cart));
        assertNull(CheckoutCartValidator.error("SELL", cart));
        assertNull(CheckoutCartValidator.error("BUY", "STAR " + cart + ":37:12900"));
        assertNull(CheckoutCartValidator.error("PRICE", "anything"));
        assertEquals("Escolha a moeda da compra.", CheckoutCartValidator.error("BUY", cart));
        assertEquals("Moeda inválida.", CheckoutCartValidator.error("BUY", "OURO " + cart));
        assertEquals("Atualize a cotação em StarCoins antes de confirmar.", CheckoutCartValidator.error("BUY", "STAR " + cart));
        // A repeated product id and a quantity of 10000 both give the same invalid-cart message.
        assertEquals("Carrinho contém quantidade ou produto inválido.", CheckoutCartValidator.error("SELL", u("11:2,11:1")));
        assertEquals("Carrinho contém quantidade ou produto inválido.", CheckoutCartValidator.error("SELL", u("11:10000")));
        // Eleven distinct products exceed the ten-product limit.
        assertEquals("O limite do carrinho é de 10 produtos diferentes.",
                CheckoutCartValidator.error("SELL", u("1:1,2:1,3:1,4:1,5:1,6:1,7:1,8:1,9:1,10:1,11:1")));
        // A string that is not URL-safe Base64 fails before any item is checked, while a
        // non-numeric id fails at the item step.
        assertEquals("Carrinho inválido.", CheckoutCartValidator.error("SELL", "a+b"));
        assertEquals("Não foi possível validar os itens do carrinho.", CheckoutCartValidator.error("SELL", u("x:1")));
    }

    @Test
    void checkoutIgnoresOtherShopsAndBadFragments() throws Exception {
        openCheckout(-1, 5);
        run("chat " + shop("OPEN", false));
        // a snapshot of another shop does not replace this one
        String other = shop("UPDATE", false).substring(CHECKOUT.length());
        // The copy only swaps the shop id 7 for 9 and the item name, so rejection can only come
        // from the id.
        String decoded = new String(Base64.getUrlDecoder().decode(other), StandardCharsets.UTF_8).replace("SHOP\t7\t", "SHOP\t9\t").replace("Ferro", "Ouro");
        String out = run("chat " + CHECKOUT + u(decoded), "render");
        assertTrue(out.contains("\"Ferro\"") && !out.contains("Ouro"), out);
        // fragments with a bad batch id or too many pieces are dropped
        String body = shop("UPDATE", false).substring(CHECKOUT.length());
        // A three-letter batch id and a count of 9 are both refused, the first and second
        // wrong-fragment cases.
        out = run("chat " + CHECKOUT + "PXYZ:0:2:" + body, "chat " + CHECKOUT + "P0123456789abcdef0123456789abcdef:0:9:" + body, "render");
        assertTrue(out.contains("\"Ferro\"") && !out.contains("chat: "), out);
        // The bad input leaves the checkout screen open.
        assertNotNull(Launch.mc.f_91080_);
    }
}
