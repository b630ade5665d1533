// Stand-in for Applied Energistics 2's IManagedGridNode: a block entity's node wrapper (settings, create/destroy, save/load), enough for alvemex.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... requireChannel);
    IManagedGridNode setInWorldNode(boolean accessible);
    IManagedGridNode setExposedOnSides(Set<Direction> directions);
    IManagedGridNode setTagName(String tagName);
    IManagedGridNode setVisualRepresentation(ItemLike visualRepresentation);
    IManagedGridNode setOwningPlayer(Player ownerPlayer);
    void create(Level level, BlockPos blockPos);
    void destroy();
    IGridNode getNode();
    IGrid getGrid();
    boolean isActive();
    boolean hasGridBooted();
    void loadFromNBT(CompoundTag tag);
    void saveToNBT(CompoundTag tag);
}
