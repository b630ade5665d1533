// Stand-in for Open Parties and Claims' OpenPACServerAPI: the per-server entry point to its claims manager, enough for alvemex.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> BY_SERVER = new WeakHashMap<>();
    private final ServerClaimsManager claims = new ServerClaimsManager();

    private OpenPACServerAPI() {}

    public static synchronized OpenPACServerAPI get(MinecraftServer server) { return BY_SERVER.computeIfAbsent(server, s -> new OpenPACServerAPI()); }

    public IServerClaimsManagerAPI getServerClaimsManager() { return claims; }
}
