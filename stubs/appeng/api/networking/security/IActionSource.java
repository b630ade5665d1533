// Stand-in for Applied Energistics 2's IActionSource: who performs a storage operation, enough for alvemex.
package appeng.api.networking.security;

import appeng.me.helpers.MachineSource;

public interface IActionSource {
    static IActionSource ofMachine(IActionHost host) {
        return new MachineSource(host);
    }
}
