// Stand-in for JEI's RecipeIngredientRole: what a recipe slot is for, enough for alvemex.
package mezz.jei.api.recipe;

/**
 * There is no RENDER_ONLY role here, unlike JEI, which has one for slots that are only drawn.
 */
public enum RecipeIngredientRole { INPUT, OUTPUT, CATALYST }
