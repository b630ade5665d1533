// Stand-in for Jade's BlockAccessor: the looked-at block entity and the data the server sent for it, enough for alvemex.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockAccessor {
    BlockEntity getBlockEntity();
    CompoundTag getServerData();
}
