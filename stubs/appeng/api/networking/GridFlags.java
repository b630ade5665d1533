// Stand-in for Applied Energistics 2's GridFlags: node flags (a channel-requiring node), enough for alvemex.
package appeng.api.networking;

public enum GridFlags { REQUIRE_CHANNEL }
