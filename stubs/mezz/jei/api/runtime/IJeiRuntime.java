// Stand-in for JEI's IJeiRuntime: JEI once running (ingredient list, config), enough for alvemex.
package mezz.jei.api.runtime;

import mezz.jei.api.runtime.config.IJeiConfigManager;

public interface IJeiRuntime {
    IIngredientListOverlay getIngredientListOverlay();
    IJeiConfigManager getConfigManager();
}
