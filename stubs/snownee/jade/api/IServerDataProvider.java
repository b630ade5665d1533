// Stand-in for Jade's IServerDataProvider: writes server-side data for the object being looked at, enough for alvemex.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
