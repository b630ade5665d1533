// Stand-in for Jade's IWailaClientRegistration: where plugins add tooltip providers per block class, enough for alvemex.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
