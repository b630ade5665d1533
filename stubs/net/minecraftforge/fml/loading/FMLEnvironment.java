// Stand-in for Forge's FMLEnvironment: the running side (a client here), enough for alvemex.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
