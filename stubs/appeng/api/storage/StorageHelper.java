// Stand-in for Applied Energistics 2's StorageHelper: inserts into / extracts from ME storage when the grid is powered, enough for alvemex.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {}

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode) {
        return powered(energy) && amount > 0 ? inv.insert(what, amount, mode, src) : 0;
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src, Actionable mode) {
        return powered(energy) && amount > 0 ? inv.extract(what, amount, mode, src) : 0;
    }

    private static boolean powered(IEnergySource energy) {
        return !(energy instanceof IEnergyService service) || service.isNetworkPowered();
    }
}
