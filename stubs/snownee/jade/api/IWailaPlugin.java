// Stand-in for Jade's IWailaPlugin: the common and client registration hooks Jade calls on a plugin, enough for alvemex.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {}
    default void registerClient(IWailaClientRegistration registration) {}
}
