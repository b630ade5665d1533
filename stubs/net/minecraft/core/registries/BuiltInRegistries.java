// Stand-in for Minecraft's BuiltInRegistries: the game's plain registries that items, blocks, fluids... are registered into, enough for alvemex.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    /**
     * These start empty, so the air and empty defaults are unregistered and unknown ids give null,
     * unlike Minecraft's, which hold the vanilla entries and return the default.
     */
    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_, new ResourceLocation("air"));
    public static final MappedRegistry<Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_, new ResourceLocation("air"));
    public static final MappedRegistry<Fluid> f_257020_ = new MappedRegistry<>(Registries.f_256808_, new ResourceLocation("empty"));
    public static final MappedRegistry<MobEffect> f_256974_ = new MappedRegistry<>(Registries.f_256929_);
    public static final MappedRegistry<SoundEvent> f_256894_ = new MappedRegistry<>(Registries.f_256840_);
    public static final MappedRegistry<Enchantment> f_256876_ = new MappedRegistry<>(Registries.f_256762_);
    public static final MappedRegistry<MenuType<?>> f_256818_ = new MappedRegistry<>(Registries.f_256798_);
    public static final MappedRegistry<RecipeType<?>> f_256990_ = new MappedRegistry<>(Registries.f_256954_);
    public static final MappedRegistry<RecipeSerializer<?>> f_256769_ = new MappedRegistry<>(Registries.f_256764_);
    public static final MappedRegistry<BlockEntityType<?>> f_257049_ = new MappedRegistry<>(Registries.f_256922_);
    public static final MappedRegistry<CreativeModeTab> f_279662_ = new MappedRegistry<>(Registries.f_279569_);
}
