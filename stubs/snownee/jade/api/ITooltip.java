// Stand-in for Jade's ITooltip: the lines of a Jade tooltip, enough for alvemex.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
