// Stand-in for JEI's IJeiConfigManager: JEI's config files, enough for alvemex.
package mezz.jei.api.runtime.config;

import java.util.Collection;

public interface IJeiConfigManager {
    Collection<IJeiConfigFile> getConfigFiles();
}
