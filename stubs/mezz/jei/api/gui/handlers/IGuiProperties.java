// Stand-in for JEI's IGuiProperties: a screen's gui box and size as JEI lays out around it, enough for alvemex.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

public interface IGuiProperties {
    Class<? extends Screen> getScreenClass();
    int getGuiLeft();
    int getGuiTop();
    int getGuiXSize();
    int getGuiYSize();
    int getScreenWidth();
    int getScreenHeight();
}
