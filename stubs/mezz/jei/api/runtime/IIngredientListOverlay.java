// Stand-in for JEI's IIngredientListOverlay: the ingredient list beside a screen, enough for alvemex.
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
}
