/*
 * Connects a Checkout plugin to an AE2 network. install hands the plugin call as a callback
 * through reflection. The plugin then sends query maps with an op, a player UUID, block
 * coordinates and, for some ops, an item and a count. call finds the player and a CheckoutAE2Host
 * block entity at those coordinates, takes its active grid and chooses an operation by op: status
 * checks, a paged catalogue, counting, or simulated or real insert and extract. Items cross
 * between the two sides as Bukkit stacks, converted through CraftItemStack methods found by
 * reflection and cached in static fields. Shared static state also holds the log throttle
 * timestamps and per-grid snapshots, which are dropped after real transfers.
 */
package com.alvemex.content;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.LoggerFactory;

/** Integração isolada entre o plugin de Checkout e a rede AE2. */
public final class CheckoutAE2Bridge {

    /**
     * The plugin instance registered most recently; it also supplies the class loader used by
     * craft.
     */
    private static Object lastRegistered;
    /**
     * Millisecond timestamps that limit each kind of warning or debug message to one per interval,
     * shared across all checkouts.
     */
    private static long lastMissingHostWarning;
    private static long lastStorageDiagnosticTime;
    private static long lastChannelWarning;
    /**
     * Makes sure the missing-converter warning is logged only once per process.
     */
    private static boolean warnedConversionUnavailable;
    private record Recent(KeyCounter inventory, long at) {}

    /**
     * Weak keys let the map drop a grid once nothing else refers to it.
     */
    private static final Map<IGrid, Recent> liveSnapshots =
        new WeakHashMap<>();

    /** Snapshot com fallback TTL de 1 s quando o cache da rede está vazio. */
    private static KeyCounter itemSnapshot(IGrid grid, MEStorage inventory) {
        // A non-empty network cache is returned directly. Otherwise a live snapshot is reused
        // while it is under 1000 ms old: one taken at t=5000 serves calls up to t=5999 and is
        // rebuilt at t=6000.
        KeyCounter cached = grid.getStorageService().getCachedInventory();
        if (!cached.isEmpty()) return cached;
        long now = System.currentTimeMillis();
        Recent previous = liveSnapshots.get(grid);
        if (previous != null && now - previous.at() < 1_000L) return previous.inventory();
        KeyCounter fresh = inventory.getAvailableStacks();
        liveSnapshots.put(grid, new Recent(fresh, now));
        return fresh;
    }

    /**
     * Reflection handles, looked up lazily on first use and then reused; null means they have not
     * been found yet.
     */
    private static Class<?> craftClass;
    private static Method asBukkit;
    private static Method asNative;

    private CheckoutAE2Bridge() {}

    public static void install(Object plugin) {
        // Identity comparison, so registering the same instance again does nothing; lastRegistered
        // is set only after the invoke succeeds, so a failed registration is tried again on the
        // next call.
        if (plugin == lastRegistered) return;
        try {
            plugin.getClass().getMethod("registerCheckoutAeAdapter", Function.class)
                .invoke(plugin, (Function<Map<String, Object>, Object>) CheckoutAE2Bridge::call);
            lastRegistered = plugin;
        } catch (ReflectiveOperationException ex) {
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Falha registrando integração AE2 no plugin", ex);
        }
    }

    private static ServerPlayer getPlayer(Map<String, Object> query) {
        Object who = query.get("player");
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns null when no server is running or the player entry is not a UUID.
        return server == null || !(who instanceof UUID id) ? null : server.m_6846_().m_11259_(id);
    }

    private static CheckoutAE2Host getHost(ServerPlayer player, Map<String, Object> query) {
        // All three coordinates must be Numbers; fractional values are cut off by intValue, so
        // 12.9 becomes 12.
        if (player == null || !(query.get("x") instanceof Number)
                || !(query.get("y") instanceof Number)
                || !(query.get("z") instanceof Number)) return null;
        BlockPos pos = new BlockPos(((Number) query.get("x")).intValue(),
            ((Number) query.get("y")).intValue(), ((Number) query.get("z")).intValue());
        // Positions that fail the level check, or lie more than 100.0 from the player by that
        // distance measure, are rejected.
        if (!player.m_284548_().m_46805_(pos) || player.m_20183_().m_123331_(pos) > 100.0D) return null;
        // Only block entities that implement CheckoutAE2Host count as hosts; anything else gives
        // null.
        return player.m_284548_().m_7702_(pos) instanceof CheckoutAE2Host host ? host : null;
    }

    private static Class<?> craft() {
        if (craftClass != null) return craftClass;
        // Candidate names are tried in order: first the package reported by the running Bukkit
        // server, then two fixed names. A successful lookup is cached; a failed one is searched
        // again on every call but warned about only once.
        ArrayList<String> names = new ArrayList<>();
        ClassLoader pluginLoader = lastRegistered == null ? null : lastRegistered.getClass().getClassLoader();
        // 1) Pacote versionado informado pelo próprio servidor Bukkit.
        try {
            // With initialize set to false, finding the class does not run its static
            // initializers.
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit", false, pluginLoader);
            Object server = bukkit.getMethod("getServer").invoke(null);
            if (server != null)
                names.add(server.getClass().getPackageName() + ".inventory.CraftItemStack");
        } catch (ReflectiveOperationException | LinkageError ignored) {}
        // 2) Nomes fixos de CraftItemStack como alternativa.
        names.add("org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack");
        names.add("org.bukkit.craftbukkit.inventory.CraftItemStack");
        for (String name : names) {
            // The plugin's loader is tried first and then this class's own loader. When no plugin
            // is registered, the loader is null, which means the bootstrap loader.
            try { return craftClass = Class.forName(name, false, pluginLoader); }
            catch (ClassNotFoundException | LinkageError ignored) {}
            try { return craftClass = Class.forName(name); }
            catch (ClassNotFoundException | LinkageError ignored) {}
        }
        if (!warnedConversionUnavailable) {
            warnedConversionUnavailable = true;
            LoggerFactory.getLogger("AlveMex Checkout AE2").warn(
                "Conversor Forge/Bukkit do Arclight não localizado; itens da rede AE2 não podem ser mostrados.");
        }
        return null;
    }

    private static Object toBukkit(ItemStack item) {
        Class<?> craft = craft();
        if (craft == null) return null;
        try {
            if (asBukkit == null) asBukkit = craft.getMethod("asBukkitCopy", ItemStack.class);
            return asBukkit.invoke(null, item);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    private static ItemStack toMinecraft(Object bukkit) {
        // Every failure path returns the empty stack instead of null, so the caller always gets a
        // stack to build a key from.
        if (bukkit == null) return ItemStack.f_41583_;
        Class<?> craft = craft();
        if (craft == null) return ItemStack.f_41583_;
        try {
            if (asNative == null) {
                // The method is picked by name and by a parameter type that accepts the given
                // object, because the Bukkit stack type is only known at runtime.
                for (Method m : craft.getMethods())
                    if (m.getName().equals("asNMSCopy") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(bukkit)) {
                        asNative = m;
                        break;
                    }
            }
            if (asNative != null && asNative.invoke(null, bukkit) instanceof ItemStack nativeStack)
                return nativeStack;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {}
        return ItemStack.f_41583_;
    }

    /**
     * Returns null for invalid queries, unknown ops or exceptions. Otherwise it returns a Boolean,
     * a list of rows, or a long or int count.
     */
    public static Object call(Map<String, Object> query) {
        try {
            ServerPlayer player = getPlayer(query);
            CheckoutAE2Host host = getHost(player, query);
            if (host == null) {
                long now = System.currentTimeMillis();
                // The no-host warning needs a known player and numeric coordinates, and is logged
                // at most once every 30 s.
                if (player != null && now - lastMissingHostWarning > 30_000L
                    && query.get("x") instanceof Number x && query.get("y") instanceof Number y
                    && query.get("z") instanceof Number z) {
                    lastMissingHostWarning = now;
                    BlockPos pos = new BlockPos(x.intValue(), y.intValue(), z.intValue());
                    BlockEntity entity = player.m_284548_().m_7702_(pos);
                    LoggerFactory.getLogger("AlveMex Checkout AE2").warn(
                        "Checkout {}: ponte AE2 sem host. Entidade encontrada: {}", pos,
                    entity == null ? "nenhuma" : entity.getClass().getName());
                }
                return null;
            }
            IGrid grid = host.activeGrid();
            if (grid == null) {
                host.logUnavailable();
                return null;
            }
            // A missing op becomes the text "null", which matches no operation.
            String op = String.valueOf(query.get("op"));
            MEStorage inventory = grid.getStorageService().getInventory();

            if (inventory == null) return null;
            IActionSource source = IActionSource.ofMachine(host);
            // TRADE_STATUS reports whether the host has its sale channels, while STATUS only
            // confirms that a grid and its inventory exist.
            if ("TRADE_STATUS".equals(op)) return host.hasSaleChannels();
            if ("STATUS".equals(op)) {
                long now = System.currentTimeMillis();
                if (now - lastStorageDiagnosticTime > 60_000L) {
                    lastStorageDiagnosticTime = now;
                    LoggerFactory.getLogger("AlveMex Checkout AE2").debug(
                        "Checkout {}: rede conectada; canais AE2 {}/4", host.m_58899_(),
                        host.grantedCheckoutChannels());
                }
                return Boolean.TRUE;
            }
            if ("LIST".equals(op)) {
                // The search is case-insensitive against the item id and display name; "  Iron "
                // becomes "iron".
                String search = String.valueOf(query.getOrDefault("search", "")).toLowerCase(Locale.ROOT).trim();
                // The page is clamped to 0..1024, and page 2 skips the first 108 matching entries.
                // A page value that is not a Number throws and is caught below, giving null.
                int page = Math.max(0, Math.min(1024, ((Number) query.getOrDefault("page", 0)).intValue()));
                List<Map<String, Object>> out = new ArrayList<>(54);
                int skip = page * 54;
                for (Object2LongMap.Entry<AEKey> e : itemSnapshot(grid, inventory)) {
                    AEKey key = e.getKey();
                    long amount = e.getLongValue();
                    if (!(key instanceof AEItemKey item) || amount <= 0
                        || !(search.isEmpty() || item.getId().toString().contains(search)
                        || item.toStack().m_41786_().getString().toLowerCase(Locale.ROOT).contains(search)))
                        continue;
                    // Only matching items count toward the skip, and they are skipped before
                    // conversion.
                    if (skip-- > 0) continue;
                    Object bukkit = toBukkit(item.toStack());
                    // Items that cannot be converted are left out, and the loop goes on to fill
                    // the 54 rows.
                    if (bukkit == null) continue;
                    Map<String, Object> row = new HashMap<>();
                    row.put("stack", bukkit);
                    // The count stays a long, capped at Integer.MAX_VALUE.
                    row.put("count", Math.min(Integer.MAX_VALUE, amount));
                    out.add(row);
                    if (out.size() == 54) break;
                }
                return out;
            }
            ItemStack nativeStack = toMinecraft(query.get("item"));
            AEItemKey key = AEItemKey.of(nativeStack);

            // Ops below need a valid item key; the item conversion returns an empty stack whenever
            // it fails.
            if (key == null) return null;
            if ("COUNT".equals(op))
                return Math.min(Integer.MAX_VALUE, itemSnapshot(grid, inventory).get(key));

            // A missing or non-numeric count becomes 0 and is rejected, so every transfer must ask
            // for 1..9999 items.
            long count = query.get("count") instanceof Number n ? n.longValue() : 0L;
            if (count < 1L || count > 9999L) return null;

            // Without sale channels, transfer ops return 0 (nothing moved) instead of null, while
            // catalogue and count queries keep working.
            if (("EXTRACT".equals(op) || "INSERT".equals(op)
                || "SIM_INSERT".equals(op) || "SIM_EXTRACT".equals(op)) && !host.hasSaleChannels()) {
                long now = System.currentTimeMillis();
                if (now - lastChannelWarning > 30_000L) {
                    lastChannelWarning = now;
                    LoggerFactory.getLogger("AlveMex Checkout AE2").warn(
                        "Checkout {}: transação bloqueada, apenas {} de 4 canais concedidos ao Checkout. Catálogo permanece consultável.",
                        host.m_58899_(), host.grantedCheckoutChannels());
                }
                return 0;
            }
            // Simulated ops use the grid's energy service but change nothing, so the snapshot is
            // kept.
            if ("SIM_INSERT".equals(op))
                return StorageHelper.poweredInsert(grid.getEnergyService(), inventory,
                    key, count, source, Actionable.SIMULATE);

            if ("SIM_EXTRACT".equals(op))
                return StorageHelper.poweredExtraction(grid.getEnergyService(), inventory,
                    key, count, source, Actionable.SIMULATE);

            if ("EXTRACT".equals(op)) {
                long extracted = StorageHelper.poweredExtraction(grid.getEnergyService(), inventory,
                    key, count, source, Actionable.MODULATE);
                // After a real change the cached snapshot is dropped, so the next read fetches
                // live data instead of a copy up to 1 s old.
                if (extracted > 0L) liveSnapshots.remove(grid);
                return extracted;
            }
            // Any other op gives null.
            if (!"INSERT".equals(op)) return null;
            long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), inventory,
                key, count, source, Actionable.MODULATE);
            if (inserted > 0L) liveSnapshots.remove(grid);
            return inserted;
        } catch (Exception ex) {
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Operação AE2 não concluída", ex);
            return null;
        }
    }
}
