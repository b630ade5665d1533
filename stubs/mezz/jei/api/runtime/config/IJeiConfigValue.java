// Stand-in for JEI's IJeiConfigValue: a named config value that can be set, enough for alvemex.
package mezz.jei.api.runtime.config;

public interface IJeiConfigValue<T> {
    String getName();
    boolean set(T value);
}
