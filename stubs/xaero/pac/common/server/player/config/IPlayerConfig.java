// Stand-in for Open Parties and Claims' IPlayerConfig: a player's claim settings, enough for alvemex.
package xaero.pac.common.server.player.config;

public interface IPlayerConfig {
}
