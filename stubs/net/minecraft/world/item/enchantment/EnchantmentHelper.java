// Stand-in for Minecraft's EnchantmentHelper: reads an enchantment's level from a stack's Enchantments list tag, enough for alvemex.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (stack.m_41619_() || tag == null || id == null || !tag.m_128425_("Enchantments", Tag.TAG_LIST)) return 0;
        for (Tag t : tag.m_128437_("Enchantments", Tag.TAG_COMPOUND))
            if (t instanceof CompoundTag e && id.equals(ResourceLocation.m_135820_(e.m_128461_("id")))) return Math.max(0, Math.min(255, e.m_128451_("lvl")));
        return 0;
    }
}
