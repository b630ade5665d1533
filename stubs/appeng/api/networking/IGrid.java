// Stand-in for Applied Energistics 2's IGrid: a connected ME network with its storage and energy services, enough for alvemex.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();
    IEnergyService getEnergyService();
}
