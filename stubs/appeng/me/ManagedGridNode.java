// Stand-in for Applied Energistics 2's ManagedGridNode: node settings, create (joining adjacent in-world nodes), destroy, owner save/load, enough for alvemex.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ManagedGridNode<T> implements IManagedGridNode {
    final T owner;
    private final IGridNodeListener<? super T> listener;
    final EnumSet<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    final Set<Direction> exposed = EnumSet.noneOf(Direction.class);
    boolean inWorld;
    String tagName = "gn";
    ItemLike visual;
    UUID owningPlayer;
    Level level;
    BlockPos pos;
    private GridNode node;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) { this.owner = owner; this.listener = listener; }

    @Override public IManagedGridNode setFlags(GridFlags... requireChannel) { flags.clear(); flags.addAll(Set.of(requireChannel)); return this; }
    @Override public IManagedGridNode setInWorldNode(boolean accessible) { inWorld = accessible; return this; }
    @Override public IManagedGridNode setExposedOnSides(Set<Direction> directions) { exposed.clear(); exposed.addAll(directions); return this; }
    @Override public IManagedGridNode setTagName(String name) { tagName = name; return this; }
    @Override public IManagedGridNode setVisualRepresentation(ItemLike item) { visual = item; return this; }

    @Override
    public IManagedGridNode setOwningPlayer(Player player) {
        owningPlayer = player.m_20148_();
        if (node != null && listener != null) listener.onSaveChanges(owner, node);
        return this;
    }

    @Override
    public void create(Level level, BlockPos blockPos) {
        if (node != null) return;
        this.level = level;
        this.pos = blockPos;
        node = new GridNode(this);
        // Only a node marked in-world, with a level and a position, links to its neighbours, and
        // only on its exposed sides; any other node stays alone in the grid it was created with.
        if (!inWorld || level == null || blockPos == null) return;
        for (Direction d : exposed) {
            if (GridHelper.getExposedNode(level, blockPos.m_121945_(d), d.m_122424_()) instanceof GridNode other
                    && other != node && !node.isConnectedTo(other)) GridConnection.create(node, other, d);
        }
    }

    @Override
    public void destroy() {
        if (node != null) node.destroy();
        node = null;
    }

    @Override public IGridNode getNode() { return node; }
    @Override public IGrid getGrid() { return node == null ? null : node.grid; }
    @Override public boolean hasGridBooted() { return node != null && node.grid != null; }

    @Override
    public boolean isActive() {
        return node != null && node.grid != null && node.grid.isNetworkPowered() && node.meetsChannelRequirements();
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        if (!tag.m_128441_(tagName)) return;
        String id = tag.m_128469_(tagName).m_128461_("owner");
        owningPlayer = id.isEmpty() ? null : UUID.fromString(id);
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        if (node == null) return;
        CompoundTag data = new CompoundTag();
        if (owningPlayer != null) data.m_128359_("owner", owningPlayer.toString());
        tag.m_128365_(tagName, data);
    }
}
