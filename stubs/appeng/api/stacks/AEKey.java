// Stand-in for Applied Energistics 2's AEKey: the identity of something stored in ME storage, enough for alvemex.
package appeng.api.stacks;

import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    public abstract ResourceLocation getId();
}
