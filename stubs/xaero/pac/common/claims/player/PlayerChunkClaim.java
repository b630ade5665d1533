// Stand-in for Open Parties and Claims' PlayerChunkClaim: a chunk claim held by an owner id, enough for alvemex.
package xaero.pac.common.claims.player;

import java.util.UUID;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public record PlayerChunkClaim(UUID getPlayerId) implements IPlayerChunkClaimAPI {}
