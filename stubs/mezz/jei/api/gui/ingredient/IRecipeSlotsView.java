// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of a recipe being drawn, enough for alvemex.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
