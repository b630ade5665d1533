// Stand-in for Applied Energistics 2's GridHelper: creates managed nodes and connections, finds nodes exposed in the world, enough for alvemex.
package appeng.api.networking;

import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.ManagedGridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode<>(owner, listener);
    }

    public static IGridConnection createConnection(IGridNode a, IGridNode b) {
        return GridConnection.create((GridNode) a, (GridNode) b, null);
    }

    public static IGridNode getExposedNode(Level level, BlockPos pos, Direction side) {
        // Unlike AE2, which takes the host only from the block entity, this stub falls back to
        // AE2Host.hostAt(level, pos).
        IInWorldGridNodeHost host = level.m_7702_(pos) instanceof IInWorldGridNodeHost h ? h : standin.AE2Host.hostAt(level, pos);
        IGridNode node = host == null ? null : host.getGridNode(side);
        return node instanceof GridNode n && n.isExposedOnSide(side) ? node : null;
    }
}
