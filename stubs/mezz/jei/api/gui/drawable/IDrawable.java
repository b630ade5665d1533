// Stand-in for JEI's IDrawable: something JEI draws (a category icon), enough for alvemex.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);
}
