// Stand-in for Applied Energistics 2's MachineSource: an action source that is a machine, enough for alvemex.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

public record MachineSource(IActionHost machine) implements IActionSource {}
