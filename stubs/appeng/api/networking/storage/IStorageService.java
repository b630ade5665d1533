// Stand-in for Applied Energistics 2's IStorageService: a grid's network inventory, enough for alvemex.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
    KeyCounter getCachedInventory();
}
