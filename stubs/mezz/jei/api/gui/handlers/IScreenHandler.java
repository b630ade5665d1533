// Stand-in for JEI's IScreenHandler: gives JEI the gui properties of a non-container screen, enough for alvemex.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T guiScreen);
}
