// Stand-in AE2 side of the world: ME drives (in-world grid nodes with in-memory cells) a run can place next to the mod's machines, fill and list.
package standin;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.util.AECableType;
import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.me.storage.InMemoryStorage;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AE2Host {
    private static final Map<Level, Map<BlockPos, Drive>> DRIVES = new WeakHashMap<>();

    private AE2Host() {}

    public static final class Drive implements IInWorldGridNodeHost, IActionHost {
        public final BlockPos pos;
        public final IManagedGridNode node;
        /**
         * One in-memory storage stands for all of the drive's cells, unlike AE2's ME Drive, which
         * holds removable cell items in its slots.
         */
        public final InMemoryStorage cells = new InMemoryStorage();

        /**
         * The level argument is not used; the node gets its level only in create, which placeDrive
         * calls.
         */
        Drive(Level level, BlockPos pos) {
            this.pos = pos;
            node = GridHelper.createManagedNode(this, null).setInWorldNode(true)
                    .setExposedOnSides(EnumSet.allOf(Direction.class)).setTagName("drive");
        }

        @Override public IGridNode getGridNode(Direction dir) { return node.getNode(); }
        @Override public AECableType getCableConnectionType(Direction dir) { return AECableType.SMART; }
        @Override public IGridNode getActionableNode() { return node.getNode(); }
        public Grid grid() { return (Grid) node.getGrid(); }
    }

    public static synchronized Drive placeDrive(Level level, BlockPos pos) {
        Drive old = driveAt(level, pos);
        if (old != null) return old;
        Drive d = new Drive(level, pos);
        DRIVES.computeIfAbsent(level, l -> new LinkedHashMap<>()).put(pos, d);
        d.node.create(level, pos);
        ((GridNode) d.node.getNode()).mounted = d.cells;
        return d;
    }

    public static synchronized List<Drive> drives(Level level) { return new ArrayList<>(DRIVES.getOrDefault(level, Map.of()).values()); }


    public static synchronized Drive driveAt(Level level, BlockPos pos) {
        Map<BlockPos, Drive> m = DRIVES.get(level);
        return m == null ? null : m.get(pos);
    }

    public static IInWorldGridNodeHost hostAt(Level level, BlockPos pos) { return driveAt(level, pos); }

    public static long insert(Level level, BlockPos pos, ItemStack stack, long amount) {
        Drive d = driveAt(level, pos);
        AEItemKey key = AEItemKey.of(stack);
        // Returns 0 when no drive is at pos or AEItemKey.of gives null, as for an empty stack; the
        // insert goes straight into the cells, not through the grid's storage.
        return d == null || key == null ? 0 : d.cells.insert(key, amount, Actionable.MODULATE, IActionSource.ofMachine(d));
    }

    public static synchronized List<String> describe(Level level) {
        List<String> out = new ArrayList<>();
        Map<BlockPos, Drive> m = DRIVES.getOrDefault(level, Map.of());
        if (m.isEmpty()) out.add("ae2: no drives");
        for (Drive d : m.values()) {
            Grid g = d.grid();
            out.add("ae2 drive " + d.pos + ": " + (g == null ? "no grid" : g + " powered=" + g.isNetworkPowered() + " channels=" + g.channelsGranted()));
            if (g == null) continue;
            for (GridNode n : g.getNodes()) out.add("  node " + n + " owner=" + n.getOwner().getClass().getSimpleName() + " channels=" + n.getUsedChannels() + " sides=" + n.getConnectedSides());
            for (Object2LongMap.Entry<AEKey> e : g.getInventory().getAvailableStacks()) out.add("  stored " + e.getKey() + " x" + e.getLongValue());
        }
        return out;
    }
}
