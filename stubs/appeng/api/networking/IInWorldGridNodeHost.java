// Stand-in for Applied Energistics 2's IInWorldGridNodeHost: a block entity exposing grid nodes on its sides, enough for alvemex.
package appeng.api.networking;

import appeng.api.util.AECableType;
import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
    AECableType getCableConnectionType(Direction dir);
}
