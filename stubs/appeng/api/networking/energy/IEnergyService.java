// Stand-in for Applied Energistics 2's IEnergyService: a grid's power (powered or not), enough for alvemex.
package appeng.api.networking.energy;

public interface IEnergyService extends IEnergySource {
    boolean isNetworkPowered();
}
