// Stand-in for Applied Energistics 2's IGridNode: a node of an ME grid, enough for alvemex.
package appeng.api.networking;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

public interface IGridNode {
    IGrid getGrid();
    List<IGridConnection> getConnections();
    Set<Direction> getConnectedSides();
    int getUsedChannels();
    boolean meetsChannelRequirements();
}
