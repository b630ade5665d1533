/*
 * Client end of a market protocol that arrives as server chat messages starting with PREFIX and
 * replies through custom payload packets. receive hides each such message, joins chunked parts,
 * unpacks gzip or plain URL-safe Base64 text, and hands the result to apply on the client thread.
 * apply parses tab-separated lines into a Snapshot, an inventory list or a history list, then
 * updates or opens MarketScreen. action sends requests on the alvemex:shops channel. beginHello
 * resets all state, and later calls to tick send a HELLO request three times. The shown code
 * replaces current, history and inventory whole rather than editing them.
 */
package com.alvemex.client;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientChatReceivedEvent;

public final class MarketClientBridge {
    public static final String PREFIX = "[[ALVEMEX_MARKET_V1]]";

    public record Offer(long id, UUID sellerId, String seller, String itemId, String itemName,
                        int count, double price, String description, String snbt, int salesCount) {}
    public record InventoryEntry(int slot, String itemId, String name, int count) {}
    public record HistoryEntry(long id, String itemName, String buyer, double price, String status, String currency) {}

    public static final class Snapshot {
        public int page = 1;
        public int pages = 1;
        public double safira = 0;
        public double star = 0;
        /**
         * A value of -1 in either quote field means no STAR_TOTAL line was received.
         */
        public long quotedStars = -1;
        public long quotedSafiraCents = -1;
        public final Map<Long, Long> itemStarPrices = new HashMap<>();
        public boolean starAvailable = false;
        public boolean op = false;
        public boolean admin = false;
        public boolean mine = false;
        public final List<Offer> offers = new ArrayList<>();
        /**
         * cart holds offer ids from C lines in arrival order; cartOffers maps ids to full offers
         * from B lines, and a repeated id replaces the earlier offer.
         */
        public final Set<Long> cart = new LinkedHashSet<>();
        public final Map<Long, Offer> cartOffers = new LinkedHashMap<>();
    }

    static Snapshot current = new Snapshot();
    static List<HistoryEntry> history = new ArrayList<>();
    static List<InventoryEntry> inventory = new ArrayList<>();

    private MarketClientBridge() {}

    /**
     * -1 means idle; otherwise it counts ticks since beginHello.
     */
    private static int helloTicks = -1;

    public static synchronized void beginHello() {
        current = new Snapshot();
        history = new ArrayList<>();
        inventory = new ArrayList<>();
        // Dropping unfinished chunk sets keeps parts from an earlier session from joining new
        // ones.
        pendingChunks.clear();
        helloTicks = 0;
    }

    public static void tick() {
        if (helloTicks < 0) return;
        helloTicks++;
        // HELLO goes out at ticks 5, 25 and 60, then counting stops; this timing assumes tick is
        // called once per client tick.
        if (helloTicks == 5 || helloTicks == 25 || helloTicks == 60) action("HELLO", "");
        if (helloTicks >= 60) helloTicks = -1;
    }
    /**
     * One message being reassembled: its parts by index, its creation time for expiry, and how
     * many distinct indexes have been filled.
     */
    private static final class Assembly {
        final String[] parts;
        final long created = System.currentTimeMillis();
        int received;

        Assembly(int count) {
            parts = new String[count];
        }
    }
    private static final Map<String, Assembly> pendingChunks = new HashMap<>();
    /**
     * 4 MiB cap on the size of decompressed payload text.
     */
    private static final int MAX_SNAPSHOT_BYTES = 4_194_304;
    // Collects chunks of the form P<id>:<index>:<count>:<piece> and returns the joined text once all have arrived.
    private static synchronized String combineChunk(String encoded) {
        try {
            // The search starts at 1 to skip the leading P. For example "Pab:1:3:xyz" yields id
            // "ab", index 1, count 3 and piece "xyz"; idEnd < 2 rejects an empty id, and the other
            // checks reject missing colons.
            int idEnd = encoded.indexOf(':', 1);
            int indexEnd = encoded.indexOf(':', idEnd + 1);
            int countEnd = encoded.indexOf(':', indexEnd + 1);
            if (idEnd < 2 || indexEnd < idEnd || countEnd < indexEnd) return null;
            String id = encoded.substring(1, idEnd);
            int index = Integer.parseInt(encoded.substring(idEnd + 1, indexEnd));
            int count = Integer.parseInt(encoded.substring(indexEnd + 1, countEnd));
            String piece = encoded.substring(countEnd + 1);
            if (id.length() > 48 || count < 1 || count > 64 || index < 0 || index >= count
                    || piece.length() > 16_000) return null;

            long now = System.currentTimeMillis();
            // Sets older than 20 seconds are dropped, and if more than four remain all are
            // discarded, which bounds the memory held by partial messages.
            pendingChunks.entrySet().removeIf(entry -> now - entry.getValue().created > 20_000);
            if (pendingChunks.size() > 4) pendingChunks.clear();
            Assembly assembly = pendingChunks.computeIfAbsent(id, key -> new Assembly(count));
            // A chunk whose count disagrees with the existing set for its id is rejected.
            if (assembly.parts.length != count) return null;
            // A repeated index is ignored, so the first copy wins and received counts distinct
            // indexes.
            if (assembly.parts[index] == null) {
                assembly.parts[index] = piece;
                assembly.received++;
            }
            if (assembly.received != count) return null;

            // The finished set is removed before joining, and parts are joined in index order
            // whatever their arrival order.
            pendingChunks.remove(id);
            StringBuilder full = new StringBuilder();
            for (String part : assembly.parts) full.append(part);
            return full.toString();
        } catch (RuntimeException ignored) {
            return null;
        }
    }
    private static String decode(String field) {
        try {
            return new String(Base64.getUrlDecoder().decode(field), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // Invalid Base64 yields an empty string instead of an exception.
            return "";
        }
    }

    private static int integer(String x, int fallback) { try { return Integer.parseInt(x); } catch (Exception ignored) { return fallback; } }
    private static long longValue(String x, long fallback) { try { return Long.parseLong(x); } catch (Exception ignored) { return fallback; } }
    private static double value(String x) { try { return Double.parseDouble(x); } catch (Exception ignored) { return 0; } }
    /**
     * An index past the end reads as an empty string, which the parse helpers turn into their
     * fallback.
     */
    private static String at(String[] values, int index) { return index < values.length ? values[index] : ""; }

    public static void receive(ClientChatReceivedEvent event) {
        // Player chat is skipped, so only non-player messages can carry the protocol.
        if (event instanceof ClientChatReceivedEvent.Player) return;
        String raw = event.getMessage() == null ? "" : event.getMessage().getString();
        if (!raw.startsWith(PREFIX)) return;
        // The message is cancelled before decoding, so even a malformed market message stays out
        // of chat.
        event.setCanceled(true);
        try {
            String encoded = raw.substring(PREFIX.length());
            if (encoded.startsWith("P")) {
                String combined = combineChunk(encoded);
                if (combined == null) return;
                // Joined chunks are always treated as gzip-compressed text.
                encoded = "Z" + combined;
            }
            String payload;
            if (encoded.startsWith("Z")) {
                byte[] compressed = Base64.getUrlDecoder().decode(encoded.substring(1));
                try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                    // Reading one byte past the cap detects oversize output without reading the
                    // rest; anything over 4,194,304 bytes is dropped.
                    byte[] bytes = gzip.readNBytes(MAX_SNAPSHOT_BYTES + 1);
                    if (bytes.length > MAX_SNAPSHOT_BYTES) return;
                    payload = new String(bytes, StandardCharsets.UTF_8);
                }
            } else {
                payload = decode(encoded);
            }
            // Parsing and screen changes run on the client thread; any decode failure above is
            // silently dropped.
            Minecraft.m_91087_().execute(() -> apply(payload));
        } catch (Exception ignored) {}
    }
    private static void apply(String raw) {
        Minecraft mc = Minecraft.m_91087_();
        String[] lines = raw.split("\\n");
        if (lines.length == 0) return;
        // The first tab field of the header names the message type; the -1 limit keeps trailing
        // empty fields, so field positions stay fixed.
        String[] header = lines[0].split("\\t", -1);
        String type = header[0];
        if (type.equals("READY")) return;
        if (type.equals("SNAP")) {
            Snapshot s = new Snapshot();
            s.page = integer(at(header, 1), 1);
            s.pages = integer(at(header, 2), 1);
            s.safira = value(at(header, 3));
            s.star = value(at(header, 4));
            // Each flag is true only for the exact text "1".
            s.starAvailable = "1".equals(at(header, 5));
            s.op = "1".equals(at(header, 6));
            s.admin = "1".equals(at(header, 7));
            s.mine = "1".equals(at(header, 8));
            for (int j = 1; j < lines.length; j++) {
                String[] parts = lines[j].split("\\t", -1);
                // Each body line is parsed on its own, so one bad line, such as an invalid seller
                // UUID, is skipped without losing the rest.
                try {
                    if (parts[0].equals("STAR_TOTAL") && parts.length >= 3) {
                        s.quotedStars = longValue(parts[1], -1);
                        s.quotedSafiraCents = longValue(parts[2], -1);
                    } else if (parts[0].equals("STAR_ITEM") && parts.length >= 3) {
                        long estimate = longValue(parts[2], -1);
                        // A negative estimate is left out, so a missing key in itemStarPrices
                        // means no estimate.
                        if (estimate >= 0) s.itemStarPrices.put(longValue(parts[1], 0), estimate);
                    } else if (parts[0].equals("I") && parts.length >= 10) {
                        // The sales field is optional and defaults to 0.
                        int sales = parts.length > 10 ? integer(parts[10], 0) : 0;
                        s.offers.add(new Offer(longValue(parts[1], 0), UUID.fromString(parts[2]), decode(parts[3]),
                                decode(parts[4]), decode(parts[5]), integer(parts[6], 1), value(parts[7]),
                                decode(parts[8]), parts.length > 9 ? decode(parts[9]) : "", sales));
                    } else if (parts[0].equals("C") && parts.length >= 2) {
                        s.cart.add(longValue(parts[1], 0));
                    } else if (parts[0].equals("B") && parts.length >= 10) {
                        int sales = parts.length > 10 ? integer(parts[10], 0) : 0;
                        Offer offer = new Offer(longValue(parts[1], 0), UUID.fromString(parts[2]), decode(parts[3]),
                                decode(parts[4]), decode(parts[5]), integer(parts[6], 1), value(parts[7]),
                                decode(parts[8]), parts.length > 9 ? decode(parts[9]) : "", sales);
                        s.cartOffers.put(offer.id(), offer);
                    }
                } catch (Exception ignored) {}
            }
            // The new snapshot replaces current only after all lines are read; an open
            // MarketScreen is updated, otherwise a new one is opened.
            current = s;
            if (mc.f_91080_ instanceof MarketScreen ui) ui.snapshot(s);
            else mc.m_91152_(new MarketScreen(s));
        } else if (type.equals("NOTICE")) {
            // Notices are shown only when MarketScreen is already open.
            if (mc.f_91080_ instanceof MarketScreen ui) ui.notice(decode(at(header, 1)));
        } else if (type.equals("INVENTORY")) {
            List<InventoryEntry> entries = new ArrayList<>();
            for (int j = 1; j < lines.length; j++) {
                String[] parts = lines[j].split("\\t", -1);
                if (parts.length >= 5 && parts[0].equals("S"))
                    entries.add(new InventoryEntry(integer(parts[1], 0), decode(parts[2]), decode(parts[3]), integer(parts[4], 1)));
            }
            inventory = entries;
            if (mc.f_91080_ instanceof MarketScreen ui) ui.showInventory();
        } else if (type.equals("HISTORY")) {
            List<HistoryEntry> entries = new ArrayList<>();
            for (int j = 1; j < lines.length; j++) {
                String[] parts = lines[j].split("\\t", -1);
                // History lines need six fields; a missing seventh currency field defaults to
                // "SAFIRA".
                if (parts.length >= 6 && parts[0].equals("H"))
                    entries.add(new HistoryEntry(longValue(parts[1], 0), decode(parts[2]), decode(parts[3]), value(parts[4]), decode(parts[5]), parts.length > 6 ? decode(parts[6]) : "SAFIRA"));
            }
            history = entries;
            if (mc.f_91080_ instanceof MarketScreen ui) ui.showHistory();
        }
    }

    public static void action(String type, String data) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is sent unless m_91403_() and f_91074_ are non-null and m_91091_() is false.
        if (mc.m_91403_() == null || mc.f_91074_ == null || mc.m_91091_()) return;
        // Types are limited to 1 to 24 uppercase letters or underscores, which also keeps the |
        // separator out of them.
        if (type == null || !type.matches("[A-Z_]{1,24}")) return;
        String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        // The data is Base64-encoded without padding and capped at 1024 characters, about 768
        // bytes of UTF-8 input; longer requests are silently dropped.
        if (encoded.length() > 1024) return;
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // The packet body is MARKET|type|encoded as raw UTF-8 bytes, with no length prefix.
            buf.writeBytes(("MARKET|" + type + "|" + encoded).getBytes(StandardCharsets.UTF_8));
            mc.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(new ResourceLocation("alvemex", "shops"), buf));
        } catch (RuntimeException ignored) {}
    }
}
