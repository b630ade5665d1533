// Stand-in for Open Parties and Claims' IPlayerChunkClaimAPI: a chunk claim and its owner, enough for alvemex.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

public interface IPlayerChunkClaimAPI {
    UUID getPlayerId();
}
