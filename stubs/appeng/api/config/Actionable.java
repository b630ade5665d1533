// Stand-in for Applied Energistics 2's Actionable: whether a storage operation is only simulated or really done, enough for alvemex.
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
