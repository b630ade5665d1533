/*
 * Implements the client side of a pipe-delimited UTF-8 text protocol on the alvemex:shops channel.
 * beginHello clears both displays and starts a counter, and clientTick then sends HELLO on ticks
 * 5, 25 and 60. accept routes incoming text by prefix: showcase and info data are passed on still
 * encoded, UI and UIRESULT are Base64url-decoded, and everything else is read as HIDE, SHOW or
 * OPEN. Work that touches screens or looked is queued through Minecraft.execute. Every throwable
 * caught in accept or sendRaw is swallowed.
 */
package com.alvemex.client;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class ShopClientBridge {
    public static final ResourceLocation CHANNEL = new ResourceLocation("alvemex", "shops");

    /**
     * Set by SHOW and cleared by HIDE; volatile, so readers on any thread see the latest value.
     */
    private static volatile ShopData looked = null;
    /**
     * -1 means idle; otherwise it counts ticks since beginHello.
     */
    private static int helloTicks = -1;

    public record ShopData(long id, String type, String item, String itemId,
                           String packagePrice, String unitPrice, int bundle,
                           String stock, String seller) {
        /**
         * The type must equal VENDA, ignoring case.
         */
        public boolean selling() { return "VENDA".equalsIgnoreCase(type); }
    }

    private ShopClientBridge() {}

    public static ShopData looked() { return looked; }

    public static void beginHello() {
        ClientShopShowcaseRenderer.acceptEncoded("");
        ClientInfoBar.acceptEncoded("");
        helloTicks = 0;
    }

    public static void clientTick() {
        if (helloTicks < 0) return;
        helloTicks++;
        if (helloTicks == 5 || helloTicks == 25 || helloTicks == 60) hello();
        // The counter goes back to idle after tick 65, so at most three HELLOs go out per
        // beginHello.
        if (helloTicks > 65) helloTicks = -1;
    }

    public static void hello() { sendRaw("HELLO|1"); }
    /**
     * The wire form is ACT|id|code, with the id in decimal.
     */
    public static void action(long id, String code) { sendRaw("ACT|" + id + "|" + code); }

    private static void sendRaw(String payload) {
        Minecraft mc = Minecraft.m_91087_();
        // Messages are dropped while there is no connection.
        if (mc.m_91403_() == null) return;
        try {
            AlveMexNetwork.sendToServerIfPresent(new ShopPayload(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (Throwable ignored) {}
    }

    public static void accept(byte[] raw) {
        try {
            String text = new String(raw, StandardCharsets.UTF_8);
            // The substring offsets are the lengths of "VITRINE|" and "INFO|".
            if (text.startsWith("VITRINE|")) { ClientShopShowcaseRenderer.acceptEncoded(text.substring(8)); return; }
            if (text.startsWith("INFO|")) {
                ClientInfoBar.acceptEncoded(text.substring(5)); return;
            }
            if (text.startsWith("UI|")) {
                try {
                    // This uses the URL-safe alphabet; bad input throws here and is swallowed, so
                    // no screen opens.
                    String def = new String(Base64.getUrlDecoder().decode(text.substring(3)), StandardCharsets.UTF_8);
                    Minecraft.m_91087_().execute(() -> {
                        // The parse result goes to m_91152_ only when it is non-null.
                        DynamicUiScreen ui = DynamicUiScreen.parse(def);
                        if (ui != null) Minecraft.m_91087_().m_91152_(ui);
                    });
                } catch (Throwable ignored) {}
                return;
            }
            if (text.startsWith("UIRESULT|")) {
                try {
                    String decoded = new String(Base64.getUrlDecoder().decode(text.substring(9)), StandardCharsets.UTF_8);
                    // The limit of 2 keeps any pipes in the message inside the second part.
                    String[] parts = decoded.split("\\|", 2);
                    Minecraft.m_91087_().execute(() -> {
                        Screen screen = Minecraft.m_91087_().f_91080_;
                        // Feedback reaches only a DynamicUiScreen that is currently open;
                        // otherwise it is dropped.
                        if (screen instanceof DynamicUiScreen ui) ui.feedback(parts.length > 0 ? parts[0] : "ERROR", parts.length > 1 ? parts[1] : "");
                    });
                } catch (Throwable ignored) {}
                return;
            }
            // A limit of 10 keeps extra pipes inside the last OPEN field, the seller.
            String[] f = text.split("\\|", 10);
            if (f.length == 0) return;
            Minecraft.m_91087_().execute(() -> {
                if (f[0].equals("HIDE")) { looked = null; return; }
                // SHOW needs 9 fields and leaves stock empty with the seller in f[8], while OPEN
                // below reads f[8] as stock and f[9] as the seller.
                if (f[0].equals("SHOW") && f.length >= 9) looked = new ShopData(Long.parseLong(f[1]), f[2], f[3], f[4], f[5], f[6], Integer.parseInt(f[7]), "", f[8]);
                if (f[0].equals("OPEN") && f.length >= 10) {
                    ShopData d = new ShopData(Long.parseLong(f[1]), f[2], f[3], f[4], f[5], f[6], Integer.parseInt(f[7]), f[8], f[9]);
                    Minecraft.m_91087_().m_91152_(new ShopPanelScreen(d));
                }
            });
        } catch (Throwable ignored) {}
    }
}
