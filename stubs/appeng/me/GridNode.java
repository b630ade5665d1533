// Stand-in for Applied Energistics 2's GridNode: a node with its connections, grid, channel need and (stand-in) mounted storage, enough for alvemex.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.storage.MEStorage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Direction;

public final class GridNode implements IGridNode {
    final ManagedGridNode<?> managed;
    final List<GridConnection> connections = new ArrayList<>();
    Grid grid;
    public MEStorage mounted;

    GridNode(ManagedGridNode<?> managed) { this.managed = managed; this.grid = new Grid(this); }

    public Object getOwner() { return managed.owner; }
    public boolean isExposedOnSide(Direction side) { return managed.inWorld && managed.exposed.contains(side); }
    boolean requiresChannel() { return managed.flags.contains(GridFlags.REQUIRE_CHANNEL); }

    boolean isConnectedTo(GridNode other) {
        for (GridConnection c : connections) if (c.getOtherSide(this) == other) return true;
        return false;
    }

    @Override public IGrid getGrid() { return grid; }
    @Override public List<IGridConnection> getConnections() { return List.copyOf(connections); }

    @Override
    public Set<Direction> getConnectedSides() {
        Set<Direction> sides = EnumSet.noneOf(Direction.class);
        for (GridConnection c : connections) if (c.sideOf(this) != null) sides.add(c.sideOf(this));
        return sides;
    }

    @Override
    public boolean meetsChannelRequirements() { return !requiresChannel() || grid != null && grid.channelsGranted(); }

    @Override
    public int getUsedChannels() {
        int used = requiresChannel() && meetsChannelRequirements() ? 1 : 0;
        for (GridConnection c : connections) {
            GridNode o = (GridNode) c.getOtherSide(this);
            if (!o.managed.inWorld && o.requiresChannel() && o.meetsChannelRequirements()) used++;
        }
        return used;
    }

    void destroy() {
        for (GridConnection c : List.copyOf(connections)) c.destroy();
        if (grid != null) grid.nodes.remove(this);
        grid = null;
    }

    @Override public String toString() { return "GridNode[" + managed.tagName + (managed.pos == null ? "" : " @" + managed.pos) + "]"; }
}
