// Stand-in for JEI's IRecipeRegistration: where plugins add recipes per recipe type, enough for alvemex.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
