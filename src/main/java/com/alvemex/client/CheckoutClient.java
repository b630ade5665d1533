/*
 * Runs the client side of a shop checkout: it asks the server to open or act on a checkout block,
 * reads the replies, and hands parsed snapshots to CheckoutScreen. Requests go as typed packets
 * through AlveMexNetwork when that call reports a send, else as a text line through m_246623_.
 * Replies arrive as prefixed non-player chat or directly through receiveNetwork. They may be split
 * into fragments and carry Base64 text holding either a purchase receipt or a tab-separated
 * OPEN/UPDATE snapshot. Snapshots are stored in current and storageMode on the client thread,
 * while close and requestOpen decide whether a late snapshot may still reopen the screen.
 */
package com.alvemex.client;

import com.alvemex.content.CheckoutActionRequest;
import com.alvemex.content.CheckoutMenu;
import com.alvemex.content.CheckoutOpenRequest;
import com.alvemex.content.ModContent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.client.event.ClientChatReceivedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CheckoutClient {
    /**
     * Every reply starts with this marker, followed by URL-safe Base64 or by 'P' and a fragment
     * header; ':' is outside the URL-safe Base64 alphabet, so a whole payload never passes the
     * fragment test.
     */
    private static final String PREFIX = "[[ALVEMEX_CHECKOUT_V1]]";
    /**
     * Latest accepted snapshot; null at start and after close or reset, and action refuses to send
     * while it is null.
     */
    private static CheckoutData current;
    /**
     * Holds only NONE, CONTAINER or AE2; volatile so a read on another thread sees the latest
     * write.
     */
    private static volatile String storageMode = "NONE";

    public static String storageMode() {
        return storageMode;
    }

    private static final Logger LOG = LoggerFactory.getLogger("AlveMex Checkout");
    /**
     * Time and position of the last open request, used to drop repeated clicks on one block within
     * 350 ms.
     */
    private static long lastOpenRequestMillis;
    private static BlockPos lastOpenRequestPos;
    /**
     * Epoch millis before which incoming snapshots are ignored; close sets it 2.5 s ahead and
     * requestOpen clears it.
     */
    private static long suppressReopenUntil;

    private CheckoutClient() {
    }

    /**
     * snbt is filled from ITEM_NBT records by product id, else empty; kind defaults to SELL and
     * currency to SAFIRA when their fields are absent or decode blank.
     */
    public record Product(long id, String itemId, String name, double price, int stock, boolean blocked,
                          String kind, String currency, String snbt) {
    }

    /**
     * maxPrice is null when its field is blank; snbt comes from ADDITEM_NBT records matched on
     * index.
     */
    public record AddItem(int index, String itemId, String name, int amount, double minPrice, Double maxPrice,
                          String snbt) {
    }

    public record AddSource(String key, String label, boolean selected) {
    }

    /**
     * Star tariff parameters sent beside the checkout snapshot. {@link #quote(double)}
     * computes the charge for an amount on top of the cumulative previous total.
     */
    public record StarPolicy(long previousCents, double first, double firstScale,
                             double second, double secondScale, double logarithm,
                             double logarithmScale) {
        /**
         * Converts cents to whole units s and sums two saturating terms, each approaching its
         * weight as s passes its scale, plus a log1p term; with first 10 and firstScale 100, 10000
         * cents gives s = 100 and 10 × 100/200 = 5 from the first term.
         */
        private long rounded(long cents) {
            double s = cents / 100.0D;
            return Math.round(first * (s / (s + firstScale))
                            + second * (s / (s + secondScale))
                            + logarithm * Math.log1p(s / logarithmScale));
        }

        /**
         * Rounds half up to two decimals before shifting, so 1.005 becomes 101; longValueExact
         * throws ArithmeticException when the result overflows a long.
         */
        static long cents(double safira) {
            return BigDecimal.valueOf(safira).setScale(2,
                            RoundingMode.HALF_UP).movePointRight(2)
                    .longValueExact();
        }

        /**
         * Returns the marginal charge: the tariff of previous plus new cents minus the tariff of
         * previous alone, so the same amount can cost differently depending on the earlier total;
         * Math.addExact throws instead of wrapping.
         */
        long quote(double safira) {
            long cents = cents(safira);
            return rounded(Math.addExact(previousCents, cents)) - rounded(previousCents);
        }
    }

    /**
     * Snapshot built by receiveNetwork; its list fields are filled with List.copyOf copies of the
     * parsed lists.
     */
    public record CheckoutData(long id, String seller, boolean admin, boolean manage, boolean opManage,
                               double safira, double star, double discountPercent, String discountReason,
                               boolean enabled, boolean storeBlocked, List<Product> products,
                               String addMode, String addSelectedSource, String addSearch, List<AddSource> addSources,
                               List<AddItem> addItems, boolean farmsVirginSupported,
                               StarPolicy starPolicy) {
    }

    /**
     * Decodes URL-safe Base64 as UTF-8 and returns an empty string on any failure, so a bad text
     * field becomes blank instead of rejecting the message.
     */
    private static String from64(String value) {
        try {
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    public static CheckoutData current() {
        return current;
    }

    /**
     * Placeholder with id -1, a value receiveNetwork never stores because it drops negative ids;
     * its star policy is null.
     */
    public static CheckoutData loading() {
        return new CheckoutData(-1, "Carregando...", false, false, false, 0D, 0D, 0D, "", true, false, List.of(), "SELL", "", "", List.of(),
                List.of(),
                false, null);
    }

    /**
     * Returns early when clickedPos, minecraft.f_91073_, minecraft.f_91074_ or m_91403_() is null,
     * or when the block state at clickedPos fails m_60713_ for ModContent.CHECKOUT.
     */
    public static void requestOpen(BlockPos clickedPos) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (clickedPos == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || minecraft.m_91403_() == null) {
            return;
        }
        if (!minecraft.f_91073_.m_8055_(clickedPos).m_60713_(ModContent.CHECKOUT.get())) {
            return;
        }
        long now = System.currentTimeMillis();
        // A second click on the same position 200 ms after the first sends nothing; one at 400 ms
        // goes through.
        if (clickedPos.equals(lastOpenRequestPos) && now - lastOpenRequestMillis < 350L) {
            return;
        }
        lastOpenRequestPos = clickedPos.m_7949_();
        lastOpenRequestMillis = now;
        // When another screen is showing, old data and storage mode are cleared so the previous
        // shop isn't shown; an open CheckoutScreen keeps its data until the reply refreshes it.
        if (!(minecraft.f_91080_ instanceof CheckoutScreen)) {
            current = null;
            storageMode = "NONE";
        }
        // Lifts any post-close suppression so the reply to this request can open the screen.
        suppressReopenUntil = 0L;
        boolean sentTypedPacket = AlveMexNetwork.sendToServerIfPresent(new CheckoutOpenRequest(clickedPos));
        // Falls back to a text line carrying the x,y,z coordinates when no typed packet was sent.
        if (!sentTypedPacket) {
            minecraft.m_91403_().m_246623_("starloja checkoutui OPEN " + clickedPos.m_123341_() + ","
                    + clickedPos.m_123342_() + "," + clickedPos.m_123343_());
        }
    }

    /**
     * Sends REFRESH only while f_36096_ holds a CheckoutMenu, using the text form when no typed
     * packet was sent.
     */
    public static void refreshFromNativeMenu() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null || minecraft.f_91074_ == null
                || !(minecraft.f_91074_.f_36096_ instanceof CheckoutMenu)) {
            return;
        }
        if (!AlveMexNetwork.sendToServerIfPresent(new CheckoutActionRequest("REFRESH", ""))) {
            minecraft.m_91403_().m_246623_("starloja checkoutui REFRESH");
        }
    }

    /**
     * True means the request was handed off, not that the server accepted it. Names outside 1–20
     * characters of A–Z and underscore, a null or over-1400-character payload, or a call with no
     * snapshot are rejected; an empty payload adds no trailing space.
     */
    public static boolean action(String action, String payload) {
        if (current == null || Minecraft.m_91087_().m_91403_() == null) {
            return false;
        }
        if (!action.matches("[A-Z_]{1,20}") || payload == null || payload.length() > 1400) {
            return false;
        }
        try {
            if (!AlveMexNetwork.sendToServerIfPresent(new CheckoutActionRequest(action, payload))) {
                Minecraft.m_91087_().m_91403_()
                        .m_246623_("starloja checkoutui " + action + (payload.isEmpty() ? "" : " " + payload));
            }
            return true;
        } catch (RuntimeException ex) {
            LOG.warn("Não foi possível enviar a ação {} para o Checkout", action, ex);
            return false;
        }
    }

    /**
     * Player chat never counts as checkout data; other messages starting with PREFIX are canceled,
     * passed to receiveNetwork and reported as handled.
     */
    public static boolean receive(ClientChatReceivedEvent event) {
        if (event instanceof ClientChatReceivedEvent.Player) {
            return false;
        }
        String plain = event.getMessage() == null ? "" : event.getMessage().getString();
        if (!plain.startsWith(PREFIX)) {
            return false;
        }
        event.setCanceled(true);
        receiveNetwork(plain);
        return true;
    }

    /**
     * Partial payloads collected per batch id; stale batches expire after ten
     * seconds and at most eight batches are open at once.
     */
    private record FragmentBatch(String[] fragments, long opened) {
    }

    /**
     * Guarded by the lock of the synchronized receiveNetwork, the only method that touches it.
     */
    private static final Map<String, FragmentBatch> FRAGMENTS = new HashMap<>();

    /**
     * Messages longer than 132,000 characters are dropped unparsed; any exception while parsing is
     * logged, so one malformed record discards the whole message.
     */
    public static synchronized void receiveNetwork(String value) {
        if (value == null || !value.startsWith(PREFIX)) {
            return;
        }
        if (value.length() > 132_000) {
            return;
        }
        try {
            String plain = value;
            // Fragments read PREFIX, 'P', then id:index:total:data with a 32-character lowercase
            // hex id, 2 to 6 pieces and at most 26,000 characters per piece; with total 3, pieces
            // 0, 1 and 2 must all arrive before parsing.
            if (value.length() > PREFIX.length() + 1 && value.charAt(PREFIX.length()) == 'P'
                    && value.indexOf(':', PREFIX.length()) > 0) {
                String[] parts = value.substring(PREFIX.length() + 1).split(":", 4);
                if (parts.length != 4 || !parts[0].matches("[a-f0-9]{32}")) {
                    return;
                }
                int index = Integer.parseInt(parts[1]);
                int total = Integer.parseInt(parts[2]);
                if (total < 2 || total > 6 || index < 0 || index >= total || parts[3].length() > 26_000) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Expired batches are purged on each fragment, and a new id is refused while eight
                // batches remain open.
                FRAGMENTS.values().removeIf(batch -> now - batch.opened() > 10_000L);
                if (FRAGMENTS.size() >= 8 && !FRAGMENTS.containsKey(parts[0])) {
                    return;
                }
                FragmentBatch batch = FRAGMENTS.computeIfAbsent(parts[0],
                        key -> new FragmentBatch(new String[total], now));
                // The slot count is fixed by the first piece seen, so a piece announcing another
                // total is dropped; index was only checked against its own total.
                if (batch.fragments().length != total) {
                    return;
                }
                // A repeated index overwrites the earlier piece.
                batch.fragments()[index] = parts[3];
                for (String fragment : batch.fragments()) {
                    if (fragment == null) {
                        return;
                    }
                }
                // The finished batch is removed and its pieces joined in index order behind
                // PREFIX, then handled like an unfragmented message.
                FRAGMENTS.remove(parts[0]);
                plain = PREFIX + String.join("", batch.fragments());
            }
            // The exact encoding of PAID is a bare signal: an open CheckoutScreen gets bought()
            // and nothing else is parsed.
            if (plain.equals(PREFIX + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString("PAID".getBytes(StandardCharsets.UTF_8)))) {
                Minecraft.m_91087_().execute(() -> {
                    Screen screen = Minecraft.m_91087_().f_91080_;
                    if (screen instanceof CheckoutScreen checkout) {
                        checkout.bought();
                    }
                });
                return;
            }
            // Decoded bodies over 100,000 bytes are ignored.
            byte[] decoded = Base64.getUrlDecoder().decode(plain.substring(PREFIX.length()));
            if (decoded.length > 100_000) {
                return;
            }
            String body = new String(decoded, StandardCharsets.UTF_8);
            String[] lines = body.split("\\n");
            // A first line starting with RESULT is a standalone receipt: shop id, operation,
            // status and Base64 message, tab-separated; OK or SUCCESS in any case means success,
            // and shop id 0 matches any open checkout.
            if (lines.length > 0 && lines[0].startsWith("RESULT\t")) {
                String[] fields = lines[0].split("\t", -1);
                if (fields.length >= 4) {
                    long receiptShop = Long.parseLong(fields[1]);
                    String operation = fields[2];
                    boolean success = "OK".equalsIgnoreCase(fields[3]) || "SUCCESS".equalsIgnoreCase(fields[3]);
                    String message = fields.length > 4 ? from64(fields[4]) : "";
                    Minecraft.m_91087_().execute(() -> {
                        Screen screen = Minecraft.m_91087_().f_91080_;
                        if (screen instanceof CheckoutScreen checkout
                                && (receiptShop == 0L || checkout.shopId() == receiptShop)) {
                            checkout.purchaseResult(operation, success, message);
                        }
                    });
                }
                return;
            }
            if (lines.length < 2) {
                return;
            }
            // Snapshots need OPEN or UPDATE first and a SHOP header of at least nine fields
            // second; only OPEN may create a new screen.
            boolean open = lines[0].equals("OPEN");
            if (!open && !lines[0].equals("UPDATE")) {
                return;
            }
            String[] header = lines[1].split("\t", -1);
            if (header.length < 9 || !header[0].equals("SHOP")) {
                LOG.warn("Resposta de Checkout inválida: cabeçalho com {} campos", header.length);
                return;
            }
            long id = Long.parseLong(header[1]);
            if (id < 0) {
                return;
            }
            Map<Long, String> rich = new HashMap<>();
            Map<Integer, String> richAdd = new HashMap<>();
            List<Product> products = new ArrayList<>();
            List<AddSource> addSources = new ArrayList<>();
            List<AddItem> addItems = new ArrayList<>();
            String addMode = "SELL";
            String addSelectedSource = "";
            String addSearch = "";
            String parsedStorageMode = "NONE";
            boolean farmsVirginSupported = false;
            StarPolicy starPolicy = null;
            // Records are matched on their first field; unknown kinds or short records are
            // skipped, but a bad number in ADDITEM or ITEM throws and drops the message. NBT
            // details are gathered in maps and merged afterwards, so record order doesn't matter.
            for (int i = 2; i < lines.length; i++) {
                String[] fields = lines[i].split("\t", -1);
                // STAR_POLICY needs exactly eight fields; a bad number leaves the policy null
                // without rejecting the snapshot.
                if (fields.length == 8 && "STAR_POLICY".equals(fields[0])) {
                    try {
                        starPolicy = new StarPolicy(Long.parseLong(fields[1]),
                                Double.parseDouble(fields[2]), Double.parseDouble(fields[3]),
                                Double.parseDouble(fields[4]), Double.parseDouble(fields[5]),
                                Double.parseDouble(fields[6]), Double.parseDouble(fields[7]));
                    } catch (NumberFormatException ignored) {
                        // The snapshot remains usable without the optional policy.
                    }
                } else if (fields.length >= 3 && "ITEM_NBT".equals(fields[0])) {
                    try {
                        rich.put(Long.parseLong(fields[1]), from64(fields[2]));
                    } catch (NumberFormatException ignored) {
                        // Optional richer detail must not reject an otherwise valid screen.
                    }
                } else if (fields.length >= 3 && "ADDITEM_NBT".equals(fields[0])) {
                    try {
                        richAdd.put(Integer.parseInt(fields[1]), from64(fields[2]));
                    } catch (NumberFormatException ignored) {
                        // Optional richer detail must not reject an otherwise valid screen.
                    }
                } else if (fields.length >= 2 && "FARMS_VIRGIN".equals(fields[0])) {
                    farmsVirginSupported = "1".equals(fields[1]);
                } else if (fields.length >= 2 && "STOREINFO".equals(fields[0])) {
                    // Any other value maps to NONE, keeping storageMode within three values.
                    parsedStorageMode = switch (fields[1]) {
                        case "CONTAINER" -> "CONTAINER";
                        case "AE2" -> "AE2";
                        default -> "NONE";
                    };
                } else if (fields.length >= 3 && "ADDSTATE".equals(fields[0])) {
                    // With four or more fields, a mode that decodes blank becomes SELL.
                    if (fields.length >= 4) {
                        addMode = from64(fields[1]).isBlank() ? "SELL" : from64(fields[1]);
                        addSelectedSource = from64(fields[2]);
                        addSearch = from64(fields[3]);
                    } else {
                        // Shorter form without the add mode.
                        addSelectedSource = from64(fields[1]);
                        addSearch = from64(fields[2]);
                    }
                } else if (fields.length >= 4 && "ADDSRC".equals(fields[0])) {
                    addSources.add(new AddSource(from64(fields[1]), from64(fields[2]), "1".equals(fields[3])));
                } else if (fields.length >= 7 && "ADDITEM".equals(fields[0])) {
                    Double max = fields[6].isBlank() ? null : Double.parseDouble(fields[6]);
                    addItems.add(new AddItem(Integer.parseInt(fields[1]), from64(fields[2]), from64(fields[3]),
                            Integer.parseInt(fields[4]), Double.parseDouble(fields[5]), max, ""));
                } else if (fields.length >= 6 && fields[0].equals("ITEM")) {
                    products.add(new Product(Long.parseLong(fields[1]), from64(fields[2]), from64(fields[3]),
                            Double.parseDouble(fields[4]), Integer.parseInt(fields[5]),
                            fields.length > 6 && "1".equals(fields[6]),
                            fields.length > 7 && !from64(fields[7]).isBlank()
                                    ? from64(fields[7]) : "SELL",
                            fields.length > 8 && !from64(fields[8]).isBlank()
                                    ? from64(fields[8]) : "SAFIRA", ""));
                }
            }
            // Products without a matching ITEM_NBT get an empty snbt; with no such records the
            // list stays as built.
            if (!rich.isEmpty()) {
                List<Product> richProducts = new ArrayList<>(products.size());
                for (Product product : products) {
                    richProducts.add(new Product(product.id(), product.itemId(), product.name(),
                            product.price(), product.stock(), product.blocked(), product.kind(),
                            product.currency(), rich.getOrDefault(product.id(), "")));
                }
                products = richProducts;
            }
            if (!richAdd.isEmpty()) {
                List<AddItem> richer = new ArrayList<>(addItems.size());
                for (AddItem item : addItems) {
                    richer.add(new AddItem(item.index(), item.itemId(), item.name(), item.amount(),
                            item.minPrice(), item.maxPrice(), richAdd.getOrDefault(item.index(), "")));
                }
                addItems = richer;
            }
            // A tenth header field marks the form with opManage at index 5, shifting later fields
            // by one: with nine fields safira is at 5 and reason at 8, with ten safira moves to 6
            // and reason to 9. enabled is true unless its field exists and isn't 1; storeBlocked
            // is false unless its field exists and is 1.
            boolean hasOp = header.length >= 10;
            int baseOffset = hasOp ? 1 : 0;
            CheckoutData data = new CheckoutData(id, from64(header[2]), "1".equals(header[3]), "1".equals(header[4]),
                    hasOp && "1".equals(header[5]), Double.parseDouble(header[5 + baseOffset]),
                    Double.parseDouble(header[6 + baseOffset]),
                    header.length > 7 + baseOffset ? Double.parseDouble(header[7 + baseOffset]) : 0D,
                    header.length > 8 + baseOffset ? from64(header[8 + baseOffset]) : "",
                    header.length <= 9 + baseOffset || "1".equals(header[9 + baseOffset]),
                    header.length > 10 + baseOffset && "1".equals(header[10 + baseOffset]),
                    List.copyOf(products), addMode, addSelectedSource, addSearch, List.copyOf(addSources),
                    List.copyOf(addItems), farmsVirginSupported, starPolicy);
            String resolvedStorageMode = parsedStorageMode;
            String[] buyResult = null;
            // The last RESULT line in the snapshot, if any, is carried along so its receipt is
            // shown after the screen has the new data.
            for (int i = 2; i < lines.length; i++) {
                if (lines[i].startsWith("RESULT\t")) {
                    buyResult = lines[i].split("\t", -1);
                }
            }
            String[] carriedBuyResult = buyResult;
            // Runs on the client thread; snapshots arriving before suppressReopenUntil are
            // discarded, and nothing is applied unless f_36096_ holds a CheckoutMenu.
            Minecraft.m_91087_().execute(() -> {
                Minecraft minecraft = Minecraft.m_91087_();
                if (System.currentTimeMillis() < suppressReopenUntil) {
                    return;
                }
                if (minecraft.f_91074_ != null) {
                    AbstractContainerMenu containerMenu = minecraft.f_91074_.f_36096_;
                    if (containerMenu instanceof CheckoutMenu menu) {
                        storageMode = resolvedStorageMode;
                        Screen currentScreen = minecraft.f_91080_;
                        if (currentScreen instanceof CheckoutScreen screen) {
                            // An open screen takes the snapshot only when menuPositionMatches
                            // accepts menu.blockPos(), so data for another block never replaces
                            // what is shown.
                            if (screen.menuPositionMatches(menu.blockPos())) {
                                current = data;
                                screen.refresh(data);
                                if (carriedBuyResult != null && carriedBuyResult.length >= 4) {
                                    try {
                                        long receiptShop = Long.parseLong(carriedBuyResult[1]);
                                        if (receiptShop == 0L || receiptShop == data.id()) {
                                            screen.purchaseResult(carriedBuyResult[2],
                                                    "OK".equalsIgnoreCase(carriedBuyResult[3])
                                                            || "SUCCESS".equalsIgnoreCase(carriedBuyResult[3]),
                                                    carriedBuyResult.length > 4 ? from64(carriedBuyResult[4]) : "");
                                        }
                                    } catch (NumberFormatException ignored) {
                                        // A malformed operation receipt is ignored.
                                    }
                                }
                            }
                        } else if (open && minecraft.f_91080_ == null) {
                            // Only OPEN with no screen showing creates a CheckoutScreen; otherwise
                            // the snapshot is just stored.
                            current = data;
                            minecraft.m_91152_(new CheckoutScreen(menu,
                                    minecraft.f_91074_.m_150109_(), Component.m_237113_("Checkout")));
                        } else {
                            current = data;
                        }
                    }
                }
            });
        } catch (Exception ex) {
            LOG.warn("Não foi possível ler os dados do Checkout; versão do protocolo incompatível ou resposta inválida", ex);
        }
    }

    /**
     * CLOSE is sent before current is cleared because action refuses to send without a snapshot.
     */
    public static void close() {
        action("CLOSE", "");
        suppressReopenUntil = System.currentTimeMillis() + 2_500L;
        current = null;
        storageMode = "NONE";
    }

    /**
     * Unlike close, sends nothing and also clears the click debounce and the reopen suppression.
     */
    public static void reset() {
        current = null;
        storageMode = "NONE";
        lastOpenRequestPos = null;
        lastOpenRequestMillis = 0L;
        suppressReopenUntil = 0L;
    }
}
