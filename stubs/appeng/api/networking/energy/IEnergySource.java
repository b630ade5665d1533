// Stand-in for Applied Energistics 2's IEnergySource: something AE power is drawn from, enough for alvemex.
package appeng.api.networking.energy;

public interface IEnergySource {
}
