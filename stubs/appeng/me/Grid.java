// Stand-in for Applied Energistics 2's Grid: the nodes joined by connections, with the storage of their mounted cells, power and channels, enough for alvemex.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Grid implements IGrid, IStorageService, IEnergyService {
    final Set<GridNode> nodes = new LinkedHashSet<>();
    private boolean channelsGranted = true;
    private boolean powered = true;
    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long left = amount;
            for (GridNode n : nodes) if (n.mounted != null && left > 0) left -= n.mounted.insert(what, left, mode, source);
            return amount - left;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long left = amount;
            for (GridNode n : nodes) if (n.mounted != null && left > 0) left -= n.mounted.extract(what, left, mode, source);
            return amount - left;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (GridNode n : nodes) if (n.mounted != null) n.mounted.getAvailableStacks(out);
        }
    };

    Grid(GridNode first) { nodes.add(first); }

    @Override public IStorageService getStorageService() { return this; }
    @Override public IEnergyService getEnergyService() { return this; }
    @Override public MEStorage getInventory() { return inventory; }
    @Override public KeyCounter getCachedInventory() { return inventory.getAvailableStacks(); }
    /**
     * powered starts true and is only combined or copied, never cleared, so this stub always
     * reports power, unlike AE2, where it follows the grid's stored energy.
     */
    @Override public boolean isNetworkPowered() { return powered; }

    public List<GridNode> getNodes() { return new ArrayList<>(nodes); }
    public boolean channelsGranted() { return channelsGranted; }
    public void setChannelsGranted(boolean granted) { channelsGranted = granted; }

    void absorb(Grid other) {
        if (other == this) return;
        channelsGranted &= other.channelsGranted;
        powered &= other.powered;
        for (GridNode n : other.nodes) { n.grid = this; nodes.add(n); }
        other.nodes.clear();
    }

    Grid splitOff(Set<GridNode> part) {
        Grid g = new Grid(part.iterator().next());
        g.channelsGranted = channelsGranted;
        g.powered = powered;
        for (GridNode n : part) { nodes.remove(n); g.nodes.add(n); n.grid = g; }
        return g;
    }

    @Override public String toString() { return "Grid@" + Integer.toHexString(System.identityHashCode(this)) + "[" + nodes.size() + " nodes]"; }
}
