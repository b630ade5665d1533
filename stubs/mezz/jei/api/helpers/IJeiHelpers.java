// Stand-in for JEI's IJeiHelpers: access to JEI's helpers during registration, enough for alvemex.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
