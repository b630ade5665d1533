// Stand-in for the server's Bukkit plugin "AlveMexLojas": holds what the mod hands it and answers with what the run gives it.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class LojasPlugin {
    public static final LojasPlugin INSTANCE = new LojasPlugin();
    public BiFunction<UUID, String, Boolean> storesSender;
    public Function<Object, String> itemEncoder;
    public Function<Map<String, Object>, Object> aeAdapter;
    /** The next answer to an open or an action, set by the run ("lojas answer"). */
    public String answer;
    public boolean session;

    public void registerPlayerStoresSender(BiFunction<UUID, String, Boolean> sender) { storesSender = sender; Trace.add("plugin", "registerPlayerStoresSender"); }
    public void registerCheckoutItemEncoder(Function<Object, String> encoder) { itemEncoder = encoder; Trace.add("plugin", "registerCheckoutItemEncoder"); }
    public void registerCheckoutAeAdapter(Function<Map<String, Object>, Object> adapter) { aeAdapter = adapter; Trace.add("plugin", "registerCheckoutAeAdapter"); }
    public boolean hasOpenCheckoutSession(UUID player) { return session; }

    public String openCheckoutNativeForPlayer(UUID player, int x, int y, int z) {
        Trace.add("plugin", "openCheckoutNativeForPlayer " + x + "," + y + "," + z);
        session = true;
        return take();
    }

    public String checkoutNativeActionForPlayer(UUID player, String action, String payload) {
        Trace.add("plugin", "checkoutNativeActionForPlayer " + action + " " + payload);
        return take();
    }

    private String take() { String a = answer; answer = null; return a; }
}
