/*
 * Intercepts incoming chat messages and routes them by their leading marker. Some markers go to
 * other client classes. URL-safe Base64 payloads are decoded into a new DynamicUiScreen, into
 * feedback for an open one, or into a shop notice, and every matched message is cancelled so it
 * stays out of chat. A shop notice goes to an open CheckoutScreen or MarketScreen; with neither
 * open it is stored in two volatile fields that renderNotice draws as a banner for 4.3 seconds. In
 * the other direction, sendAction encodes a screen id, action and state into a command sent on the
 * connection.
 */
package com.alvemex.client;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DynamicUiBridge {
    private static final String PREFIX = "[[STARFIRA_UI_V1]]";
    private static final String RESULT_PREFIX = "[[ALVEMEX_UI_RESULT_V1]]";
    private static final String SHOP_NOTICE = "[[ALVEMEX_SHOP_NOTICE_V1]]";

    /**
     * Written by the task that notifyShop queues and read each frame by renderNotice; volatile so
     * the render side sees the latest write. A blank value means there is no banner.
     */
    private static volatile String shopNotice = "";
    private static volatile long shopNoticeAt = 0L;

    private static void notifyShop(String message) {
        if (message == null || message.isBlank()) return;

        // Removes section-sign formatting codes (0-9, A-F, K-O, R, any case), e.g. '§cErro'
        // becomes 'Erro'. A message made only of codes ends up blank and is dropped.
        String cleaned = message.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
        if (cleaned.isBlank()) return;

        Minecraft mc = Minecraft.m_91087_();

        // Route the notice to an open shop screen, otherwise show it as a HUD toast
        mc.execute(() -> {
            var current = mc.f_91080_;

            // A checkout screen receives the text as a server error and a market screen as a
            // notice. Only when neither is open does the banner state change, stamped with the
            // current time.
            if (current instanceof CheckoutScreen checkout) {
                checkout.serverError(cleaned);
            } else if (current instanceof MarketScreen market) {
                market.notice(cleaned);
            } else {
                shopNotice = cleaned;
                shopNoticeAt = System.currentTimeMillis();
            }
        });
    }

    @SubscribeEvent
    public static void renderNotice(RenderGuiEvent.Post event) {
        // After 4300 ms the banner simply stops drawing; shopNotice keeps its text until the next
        // notice replaces it.
        if (shopNotice.isBlank() || System.currentTimeMillis() - shopNoticeAt > 4300L) return;

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();

        // Width is the text width plus 32, at least 160 and at most the screen width minus 24;
        // e.g. 100-pixel text on a 400-wide screen gives w = 160, so x = 120.
        int w = Math.min(g.m_280182_() - 24, Math.max(160, mc.f_91062_.m_92895_(shopNotice) + 32));
        int x = (g.m_280182_() - w) / 2;
        int y = Math.max(20, g.m_280206_() / 5);

        g.m_280168_().m_85836_();
        // The z offset of 900 lifts the banner over earlier HUD drawing, and the call pair around
        // it keeps the offset from reaching later drawing.
        g.m_280168_().m_252880_(0.0F, 0.0F, 900.0F);

        g.m_280509_(x, y, x + w, y + 29, 0xEF29243F);
        g.m_280509_(x, y, x + w, y + 2, 0xFFE17997);

        // The text is trimmed to w minus 16 so it keeps an 8-pixel margin on each side of the
        // banner.
        String display = mc.f_91062_.m_92834_(shopNotice, w - 16);
        g.m_280137_(mc.f_91062_, display, x + w / 2, y + 11, 0xFFFFDDE9);

        g.m_280168_().m_85849_();
    }

    /**
     * Highest priority so these markers are claimed and cancelled before other chat listeners see
     * them. The first matching prefix wins and returns, so the order of the checks matters.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSystemMessage(ClientChatReceivedEvent event) {
        String raw = event.getMessage().getString();
        if (raw == null) return;

        if (raw.startsWith(MarketClientBridge.PREFIX)) {
            // The whole event is handed over and not cancelled here, so cancelling is up to
            // MarketClientBridge.
            MarketClientBridge.receive(event);
            return;
        }

        // This marker is hidden with no further handling.
        if (raw.startsWith("[[STARFIRA_SHOP_V1]]")) {
            event.setCanceled(true);
            return;
        }

        if (raw.startsWith(ClientShopShowcaseRenderer.PREFIX)) {
            event.setCanceled(true);
            // The text after the marker is passed on without decoding.
            ClientShopShowcaseRenderer.acceptEncoded(raw.substring(ClientShopShowcaseRenderer.PREFIX.length()));
            return;
        }

        if (raw.startsWith(ClientInfoBar.PREFIX)) {
            event.setCanceled(true);
            ClientInfoBar.acceptEncoded(raw.substring(ClientInfoBar.PREFIX.length()));
            return;
        }

        if (raw.startsWith(PREFIX)) {
            event.setCanceled(true);
            try {
                // Decoding runs on the event thread; a malformed payload throws and is swallowed,
                // and the message stays cancelled. Only the parse and the screen switch are queued
                // with execute.
                String definition = new String(Base64.getUrlDecoder().decode(raw.substring(PREFIX.length())), StandardCharsets.UTF_8);
                Minecraft.m_91087_().execute(() -> {
                    DynamicUiScreen screen = DynamicUiScreen.parse(definition);
                    // When parse returns null, the current screen stays open.
                    if (screen != null) Minecraft.m_91087_().m_91152_(screen);
                });
            } catch (Throwable ignored) {
            }
            return;
        }

        if (raw.startsWith(RESULT_PREFIX)) {
            event.setCanceled(true);
            try {
                String result = new String(Base64.getUrlDecoder().decode(raw.substring(RESULT_PREFIX.length())), StandardCharsets.UTF_8);
                // The payload is 'type|message', split only at the first bar so the message may
                // itself hold bars; e.g. 'OK|Saved|x' gives type OK and msg 'Saved|x'. With no
                // bar, msg is empty.
                String[] parts = result.split("\\|", 2);
                String type = parts.length > 0 ? parts[0] : "ERROR";
                String msg = parts.length > 1 ? parts[1] : "";

                Minecraft.m_91087_().execute(() -> {
                    Screen screen = Minecraft.m_91087_().f_91080_;
                    // Feedback is dropped if the dynamic screen has already been closed by the
                    // time the task runs.
                    if (screen instanceof DynamicUiScreen ui) {
                        ui.feedback(type, msg);
                    }
                });
            } catch (Throwable ignored) {
            }
            return;
        }

        if (raw.startsWith(SHOP_NOTICE)) {
            event.setCanceled(true);
            try {
                // Only a Base64 error can come from here; blank or code-only text is already
                // ignored inside notifyShop.
                notifyShop(new String(Base64.getUrlDecoder().decode(raw.substring(SHOP_NOTICE.length())), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
            }
            return;
        }

        // Server-side shop errors sent as plain system messages are shown as notices instead of chat
        if (!(event instanceof ClientChatReceivedEvent.Player)
                && (
                raw.matches("(?is).*atingiu o limite de [0-9]+ itens? para vender nesta loja.*")
                        || (raw.toLowerCase(java.util.Locale.ROOT).contains("checkout") && (raw.contains("§c") || raw.contains("Erro") || raw.contains("erro")))
        )
        ) {
            // Player chat is excluded. Only a system message matching the sell-limit text, or one
            // mentioning checkout with red formatting or 'erro', becomes a notice.
            event.setCanceled(true);
            notifyShop(raw);
            return;
        }

        // Every other marker with this prefix is hidden, except the checkout and lojas-UI markers,
        // which are left uncancelled.
        if (raw.startsWith("[[ALVEMEX_") && !raw.startsWith("[[ALVEMEX_CHECKOUT_V1]]") && !raw.startsWith("[[ALVEMEX_LOJAS_UI_V1]]")) {
            event.setCanceled(true);
        }
    }

    public static void sendAction(String screenId, String action, String state) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is sent without a connection or with a blank action; a null screen id becomes
        // 'ui' and a null state becomes an empty string.
        if (mc.m_91403_() == null || action == null || action.isBlank()) return;
        mc.m_91403_().m_246623_("starloja uiaction " + enc(screenId == null ? "ui" : screenId) + " " + enc(action) + " " + enc(state == null ? "" : state));
    }

    private static String enc(String s) {
        // URL-safe Base64 without padding leaves no spaces in an argument, so the three
        // space-separated arguments of the command stay apart.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private DynamicUiBridge() {
    }
}
