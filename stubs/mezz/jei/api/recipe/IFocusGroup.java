// Stand-in for JEI's IFocusGroup: the ingredients the player is looking up (none here), enough for alvemex.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
