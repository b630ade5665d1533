// Stand-in for Jade's IPluginConfig: Jade's per-plugin settings (none here), enough for alvemex.
package snownee.jade.api.config;

public interface IPluginConfig {
}
