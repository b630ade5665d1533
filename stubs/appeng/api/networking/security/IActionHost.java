// Stand-in for Applied Energistics 2's IActionHost: a machine acting on a grid through its node, enough for alvemex.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    IGridNode getActionableNode();
}
