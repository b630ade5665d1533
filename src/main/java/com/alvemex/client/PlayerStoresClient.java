/*
 * Turns specially prefixed text, arriving either as a system chat message or from a network
 * handler, into a store-list screen. The payload after the prefix is URL-safe Base64 text: an OPEN
 * line, a tab-separated STATE header, then STORE rows. These are parsed into an immutable
 * snapshot, and the screen is opened or refreshed on the client thread. Any parse error is logged
 * and discards the whole message.
 */
package com.alvemex.client;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientChatReceivedEvent;

public final class PlayerStoresClient {
    private static final String PREFIX = "[[ALVEMEX_LOJAS_UI_V1]]";
    private PlayerStoresClient() {
    }

    private static String decode(String value) {
        return new String(java.util.Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    public static boolean receive(ClientChatReceivedEvent event) {
        // Player chat is ignored so that only system messages can carry the UI payload. A matching
        // message is cancelled so it never shows in chat.
        if (event instanceof ClientChatReceivedEvent.Player) return false;
        String raw = event.getMessage() == null ? "" : event.getMessage().getString();
        if (!raw.startsWith(PREFIX)) return false;
        event.setCanceled(true);
        receiveNetwork(raw, false);
        return true;
    }

    public static void receiveNetwork(String raw) {
        receiveNetwork(raw, true);
    }

    private static void receiveNetwork(String raw, boolean nativePacket) {
        if (raw == null || !raw.startsWith(PREFIX)) return;
        try {
            byte[] decoded = java.util.Base64.getUrlDecoder().decode(raw.substring(PREFIX.length()));
            // Payloads over 25,000 decoded bytes are dropped before any parsing.
            if (decoded.length > 25_000) return;
            String text = new String(decoded, StandardCharsets.UTF_8);
            String[] lines = text.split("\\n");
            if (lines.length < 2 || !"OPEN".equals(lines[0])) return;
            String[] head = lines[1].split("\\t", -1);
            // The header needs six fields: viewer UUID, page, page count (raised to at least 1),
            // and two flags where only "1" counts as true.
            if (head.length < 6 || !"STATE".equals(head[0])) return;

            UUID viewer = UUID.fromString(head[1]);
            int page = Integer.parseInt(head[2]);
            int pages = Math.max(1, Integer.parseInt(head[3]));
            boolean canCreate = "1".equals(head[4]);
            boolean canClose = "1".equals(head[5]);

            List<PlayerStoresScreen.Store> stores = new java.util.ArrayList<>();
            for (int i = 2; i < lines.length; i++) {
                String[] parts = lines[i].split("\\t", -1);
                // Short or unrecognised rows are skipped. A malformed number or UUID in a
                // valid-looking row throws and aborts the whole message.
                if (parts.length < 9 || !"STORE".equals(parts[0])) continue;

                // The ninth field is a Base64 comma list. Empty entries are dropped, and at most
                // three item names are kept.
                List<String> items = Arrays.stream(decode(parts[8]).split(","))
                        .filter(value -> !value.isEmpty())
                        .limit(3)
                        .toList();

                stores.add(new PlayerStoresScreen.Store(
                        UUID.fromString(parts[1]),
                        decode(parts[2]),
                        Long.parseLong(parts[3]),
                        Long.parseLong(parts[4]),
                        Long.parseLong(parts[5]),
                        Integer.parseInt(parts[6]),
                        "1".equals(parts[7]),
                        items
                ));
            }

            PlayerStoresScreen.Snapshot snapshot = new PlayerStoresScreen.Snapshot(
                    viewer, page, pages, canCreate, canClose, List.copyOf(stores));

            Minecraft.m_91087_().execute(() -> {
                Minecraft minecraft = Minecraft.m_91087_();
                // Runs on the client thread and applies the snapshot only when the local player's
                // UUID matches the viewer. An open store screen is updated in place rather than
                // reopened.
                if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_20148_().equals(viewer)) return;
                if (minecraft.f_91080_ instanceof PlayerStoresScreen screen) {
                    screen.update(snapshot);
                } else {
                    minecraft.m_91152_(new PlayerStoresScreen(snapshot));
                }
                if (minecraft.f_91080_ instanceof PlayerStoresScreen && minecraft.m_91403_() != null) {
                    // The acknowledgement command is sent only once the store screen is actually
                    // showing.
                    minecraft.m_91403_().m_246623_("starloja lojas ui ACK");
                }
            });
        } catch (Exception ex) {
            org.slf4j.LoggerFactory.getLogger("AlveMex Lojas UI").warn("Falha lendo a interface /lojas", ex);
        }
    }
}
