// Stand-in for Applied Energistics 2's GridConnection: a link between two nodes that joins (and on destroy splits) their grids, enough for alvemex.
package appeng.me;

import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Direction;

public final class GridConnection implements IGridConnection {
    final GridNode a, b;
    final Direction side;
    private boolean destroyed;

    private GridConnection(GridNode a, GridNode b, Direction side) { this.a = a; this.b = b; this.side = side; }

    public static GridConnection create(GridNode a, GridNode b, Direction fromAToB) {
        if (a == null || b == null || a == b) throw new IllegalArgumentException("cannot connect " + a + " to " + b);
        if (a.grid == null || b.grid == null) throw new IllegalStateException("node was destroyed");
        if (a.isConnectedTo(b)) throw new IllegalStateException("connection between " + a + " and " + b + " already exists");
        GridConnection c = new GridConnection(a, b, fromAToB);
        a.connections.add(c);
        b.connections.add(c);
        if (a.grid.nodes.size() >= b.grid.nodes.size()) a.grid.absorb(b.grid); else b.grid.absorb(a.grid);
        return c;
    }

    @Override
    public IGridNode getOtherSide(IGridNode node) { return node == a ? b : node == b ? a : null; }

    Direction sideOf(GridNode node) { return side == null ? null : node == a ? side : side.m_122424_(); }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        a.connections.remove(this);
        b.connections.remove(this);
        if (a.grid == null || b.grid == null) return;
        // A breadth-first walk from b decides any split: if a is no longer reached, the nodes b
        // still reaches are split off from b's grid.
        Set<GridNode> reach = reachable(b);
        if (!reach.contains(a)) b.grid.splitOff(reach);
    }

    static Set<GridNode> reachable(GridNode from) {
        Set<GridNode> seen = new HashSet<>();
        ArrayDeque<GridNode> todo = new ArrayDeque<>();
        todo.add(from);
        while (!todo.isEmpty()) {
            GridNode n = todo.poll();
            if (!seen.add(n)) continue;
            for (GridConnection c : n.connections) todo.add(c.a == n ? c.b : c.a);
        }
        return seen;
    }
}
