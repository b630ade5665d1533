// Stand-in for Applied Energistics 2's AECableType: how a cable connects to a side, enough for alvemex.
package appeng.api.util;

public enum AECableType { SMART }
