// Stand-in for Open Parties and Claims' ServerClaimsManager: chunk claims per dimension held in memory, enough for alvemex.
package xaero.pac.common.server.claims;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.PlayerChunkClaim;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public final class ServerClaimsManager implements IServerClaimsManagerAPI {
    /**
     * Claims live only in this map and are lost when the server stops, unlike the mod, which saves
     * them.
     */
    private final Map<String, PlayerChunkClaim> claims = new HashMap<>();

    private static String key(ResourceLocation dimension, int chunkX, int chunkZ) { return dimension + "|" + chunkX + "|" + chunkZ; }

    public void claim(ResourceLocation dimension, int chunkX, int chunkZ, UUID owner) { claims.put(key(dimension, chunkX, chunkZ), new PlayerChunkClaim(owner)); }
    public IPlayerChunkClaimAPI get(ResourceLocation dimension, int chunkX, int chunkZ) { return claims.get(key(dimension, chunkX, chunkZ)); }

    @Override
    public IPlayerChunkClaimAPI get(ResourceLocation dimension, BlockPos blockPos) {
        return get(dimension, blockPos.m_123341_() >> 4, blockPos.m_123343_() >> 4);
    }
}
