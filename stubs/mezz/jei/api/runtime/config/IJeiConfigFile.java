// Stand-in for JEI's IJeiConfigFile: one config file and its categories, enough for alvemex.
package mezz.jei.api.runtime.config;

import java.util.List;

public interface IJeiConfigFile {
    List<? extends IJeiConfigCategory> getCategories();
}
