/*
 * Connects players to the AlveMexLojas Bukkit plugin by reflection, both to open a checkout at a
 * block and to forward checkout actions. Any plugin reply that starts with
 * "[[ALVEMEX_CHECKOUT_V1]]" is relayed to that player over AlveMexNetwork. Before each plugin
 * call, installAeBridge registers an item encoder and, when ae2 is loaded, an AE2 connector. When
 * the plugin cannot be reached, a "starloja checkoutui" command runs instead.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Abre o Checkout por meio da camada nativa do plugin. */
final class CheckoutOpeningBridge {
    private CheckoutOpeningBridge() {}

    /**
     * Holds the plugin instance that last received the encoder, compared by identity so that a new
     * instance is set up again; the weak reference does not keep that instance reachable on its
     * own.
     */
    private static WeakReference<Object> installedPlugin = new WeakReference<>(null);
    private static final Logger LOG = LoggerFactory.getLogger("AlveMex Checkout");

    /**
     * Runs before every plugin call in action and open, but does its work only once per plugin
     * instance. A missing encoder method is ignored silently, while a failing AE2 connector only
     * logs a warning.
     */
    private static void installAeBridge(Object plugin) {
        if (installedPlugin.get() == plugin) return;
        installedPlugin = new WeakReference<>(plugin);
        try {
            plugin.getClass().getMethod("registerCheckoutItemEncoder", Function.class)
                .invoke(plugin, (Function<Object, String>) CheckoutOpeningBridge::encodeItem);
        } catch (ReflectiveOperationException | LinkageError ignored) {}
        if (!ModList.get().isLoaded("ae2")) return;
        try {
            Class.forName("com.alvemex.content.CheckoutAE2Bridge")
                .getMethod("install", Object.class).invoke(null, plugin);
        } catch (ReflectiveOperationException | LinkageError ex) {
            LoggerFactory.getLogger("AlveMex Checkout").warn("Conector AE2 indisponível", ex);
        }
    }

    private static Method toNativeStack;

    /**
     * Converts a plugin-side stack with CraftItemStack.asNMSCopy, found in the running server
     * class's own package, and caches that Method in toNativeStack. Returns null when any step
     * throws. Returns an empty string when m_41619_ holds, or when m_41782_ is false and the
     * registry namespace is "minecraft". Otherwise returns the text of the tag that m_41739_
     * fills.
     */
    private static String encodeItem(Object stack) {
        try {
            if (toNativeStack == null) {
                Class<?> api = Class.forName("org.bukkit.inventory.ItemStack");
                Object server = Class.forName("org.bukkit.Bukkit").getMethod("getServer").invoke(null);
                String pkg = server.getClass().getPackageName();
                Class<?> craft = Class.forName(pkg + ".inventory.CraftItemStack");
                toNativeStack = craft.getMethod("asNMSCopy", api);
            }
            Object converted = toNativeStack.invoke(null, stack);
            if (!(converted instanceof ItemStack item) || item.m_41619_()) return "";
            return (!item.m_41782_() && "minecraft".equals(ForgeRegistries.ITEMS
                    .getKey(item.m_41720_()).m_135827_())) ? "" : item.m_41739_(new CompoundTag()).toString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            LOG.debug("Item não disponível via ponte nativa de NBT", ex);
            return null;
        }
    }

    /**
     * The message is Base64url-encoded first so that tabs in it cannot split the tab-separated
     * fields. The whole receipt is then encoded again and prefixed with the marker; message "x"
     * becomes field "eA". A null player sends nothing.
     */
    static void sendCheckoutError(ServerPlayer player, String action, String message) {
        if (player == null) return;
        String encodedMessage = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(message.getBytes(StandardCharsets.UTF_8));
        String receipt = "RESULT\t0\t" + action + "\tERROR\t" + encodedMessage;
        String encodedReceipt = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(receipt.getBytes(StandardCharsets.UTF_8));
        AlveMexNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new CheckoutDataPayload("[[ALVEMEX_CHECKOUT_V1]]" + encodedReceipt));
    }

    /**
     * Returns true only when AlveMexLojas is loaded and hasOpenCheckoutSession answers
     * Boolean.TRUE for the player; only then does the && chain reach refreshExisting. Any
     * reflective failure, including Bukkit being absent, gives false.
     */
    static boolean refresh(ServerPlayer player) {
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object manager = bukkit.getMethod("getPluginManager").invoke(null);
            Object plugin = Class.forName("org.bukkit.plugin.PluginManager")
                .getMethod("getPlugin", String.class).invoke(manager, "AlveMexLojas");
            return plugin != null && Boolean.TRUE.equals(plugin.getClass()
                .getMethod("hasOpenCheckoutSession", UUID.class).invoke(plugin, player.m_20148_()))
                && refreshExisting(player);
        } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
    }

    private static boolean refreshExisting(ServerPlayer player) {
        action(player, "REFRESH", "");
        return true;
    }

    /**
     * Drops the call without a reply unless action is 1 to 20 characters of A-Z or underscore and
     * payload is non-null with at most 1400 characters. The validator runs before the plugin is
     * contacted, and any message it returns goes back to the player as an error receipt.
     */
    static void action(ServerPlayer player, String action, String payload) {
        if (player == null || action == null || !action.matches("[A-Z_]{1,20}")
                || payload == null || payload.length() > 1400) return;
        String validation = CheckoutCartValidator.error(action, payload);
        if (validation != null) {
            sendCheckoutError(player, action, validation);
            return;
        }
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object manager = bukkit.getMethod("getPluginManager").invoke(null);
            Object plugin = Class.forName("org.bukkit.plugin.PluginManager")
                .getMethod("getPlugin", String.class).invoke(manager, "AlveMexLojas");
            // Once the plugin is found the method returns even if the reply lacks the marker. The
            // command below runs only when the plugin is missing or a reflective step threw.
            if (plugin != null) {
                installAeBridge(plugin);
                Method method = plugin.getClass().getMethod("checkoutNativeActionForPlayer",
                    UUID.class, String.class, String.class);
                Object response = method.invoke(plugin, player.m_20148_(), action, payload);
                if (response instanceof String data && data.startsWith("[[ALVEMEX_CHECKOUT_V1]]")) {
                    AlveMexNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new CheckoutDataPayload(data));
                }
                return;
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Ação nativa não alcançou AlveMexLojas; usando fallback.", ex);
        }
        try {
            // Action ADD with a blank payload gives "starloja checkoutui ADD"; a non-blank payload
            // follows after one space.
            player.m_20194_().m_129892_().m_230957_(player.m_20203_(),
                "starloja checkoutui " + action + (payload.isBlank() ? "" : " " + payload));
        } catch (RuntimeException ex) {
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Falha ao encaminhar ação do Checkout.", ex);
        }
    }

    /**
     * Tries openCheckoutNativeForPlayer, then openCheckoutForPlayer if the first is missing, then
     * a command. Unlike action, when Bukkit loads but AlveMexLojas is not found, it returns
     * without the command fallback.
     */
    static void open(ServerPlayer player, BlockPos position) {
        if (player == null || position == null) return;
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object pluginManager = bukkit.getMethod("getPluginManager").invoke(null);
            Method getPlugin = Class.forName("org.bukkit.plugin.PluginManager")
                .getMethod("getPlugin", String.class);
            Object plugin = getPlugin.invoke(pluginManager, "AlveMexLojas");
            if (plugin == null) return;
            installAeBridge(plugin);
            try {
                Method openNative = plugin.getClass().getMethod("openCheckoutNativeForPlayer",
                    UUID.class, int.class, int.class, int.class);
                Object result = openNative.invoke(plugin, player.m_20148_(), position.m_123341_(),
                    position.m_123342_(), position.m_123343_());
                // A marked snapshot is sent at once; any other result is treated as pending and
                // only logged.
                if (result instanceof String data && data.startsWith("[[ALVEMEX_CHECKOUT_V1]]")) {
                    AlveMexNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new CheckoutDataPayload(data));
                    return;
                }
                LoggerFactory.getLogger("AlveMex Checkout")
                    .debug("Snapshot nativo pendente em {}; o plugin enviará os dados pela thread Bukkit", position);
                return;
            } catch (NoSuchMethodException legacy) {
                // If this method is also missing, its NoSuchMethodException reaches the silent
                // outer catch and the command below runs.
                Method open = plugin.getClass().getMethod("openCheckoutForPlayer", UUID.class,
                    int.class, int.class, int.class);
                open.invoke(plugin, player.m_20148_(), position.m_123341_(), position.m_123342_(),
                    position.m_123343_());
                return;
            }
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            // O plugin Bukkit não está instalado ou utiliza uma versão antiga da interface.
        } catch (ReflectiveOperationException | RuntimeException ex) {
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Ponte direta do Checkout falhou; tentando comando seguro.", ex);
        }
        try {
            // Position (10, 64, -3) gives "starloja checkoutui OPEN 10,64,-3".
            player.m_20194_().m_129892_().m_230957_(
                player.m_20203_(), "starloja checkoutui OPEN "
                    + position.m_123341_() + "," + position.m_123342_() + "," + position.m_123343_());
        } catch (RuntimeException ex) {
            // invoker opcional; não deve travar interação se o comando não estiver disponível
            LoggerFactory.getLogger("AlveMex Checkout")
                .warn("Nao foi possivel encaminhar a abertura do Checkout ao plugin.", ex);
        }
    }
}
