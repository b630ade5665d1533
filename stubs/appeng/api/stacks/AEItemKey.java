// Stand-in for Applied Energistics 2's AEItemKey: an item with its NBT as a storage key, enough for alvemex.
package appeng.api.stacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) { this.stack = stack; }

    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        return new AEItemKey(one);
    }

    public ItemStack toStack() { return stack.m_41777_(); }
    public boolean matches(ItemStack other) { return other != null && ItemStack.m_150942_(stack, other); }
    @Override public ResourceLocation getId() { return ForgeRegistries.ITEMS.getKey(stack.m_41720_()); }
    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && ItemStack.m_150942_(stack, k.stack); }
    @Override public int hashCode() { return stack.m_41720_().hashCode(); }
    @Override public String toString() { return String.valueOf(getId()) + (stack.m_41783_() == null ? "" : String.valueOf(stack.m_41783_())); }
}
