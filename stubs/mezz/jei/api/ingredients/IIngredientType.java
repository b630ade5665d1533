// Stand-in for JEI's IIngredientType: a kind of ingredient (items, fluids), enough for alvemex.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
