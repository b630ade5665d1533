// Stand-in for Open Parties and Claims' IServerClaimsManagerAPI: looks up the claim at a block, enough for alvemex.
package xaero.pac.common.server.claims.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public interface IServerClaimsManagerAPI {
    IPlayerChunkClaimAPI get(ResourceLocation dimension, BlockPos blockPos);
}
