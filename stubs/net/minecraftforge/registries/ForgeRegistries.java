// Stand-in for Forge's ForgeRegistries: the registries the mod uses, backed by BuiltInRegistries, enough for alvemex.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraftforge.fluids.FluidType;

public class ForgeRegistries {
    private static final List<ForgeRegistry<?>> ORDER = new ArrayList<>();

    /**
     * Only the item and fluid type keys exist here, unlike Forge's Keys, which has one per
     * registry; the other registries get their keys by name inside make.
     */
    public static final class Keys {
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("forge:fluid_type");

        private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation(name)); }
    }

    // Registration order: fluid types, fluids, effects, blocks, enchantments, items, block entities, menus, recipes, tabs.
    private static final ForgeRegistry<FluidType> FLUID_TYPE_REGISTRY = make(Keys.FLUID_TYPES, null);
    public static final Supplier<IForgeRegistry<FluidType>> FLUID_TYPES = () -> FLUID_TYPE_REGISTRY;
    public static final IForgeRegistry<Fluid> FLUIDS = make("fluid", () -> BuiltInRegistries.f_257020_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", () -> BuiltInRegistries.f_256974_);
    public static final IForgeRegistry<Block> BLOCKS = make("block", () -> BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantment", () -> BuiltInRegistries.f_256876_);
    public static final IForgeRegistry<Item> ITEMS = make(Keys.ITEMS, () -> BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type", () -> BuiltInRegistries.f_257049_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu", () -> BuiltInRegistries.f_256818_);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = make("recipe_type", () -> BuiltInRegistries.f_256990_);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = make("recipe_serializer", () -> BuiltInRegistries.f_256769_);
    private static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab", () -> BuiltInRegistries.f_279662_);

    private static <T> ForgeRegistry<T> make(String name, Supplier<Registry<T>> vanilla) { return make(Keys.key(name), vanilla); }

    private static <T> ForgeRegistry<T> make(ResourceKey<Registry<T>> key, Supplier<Registry<T>> vanilla) {
        ForgeRegistry<T> registry = new ForgeRegistry<>(key, vanilla);
        ORDER.add(registry);
        return registry;
    }

    static List<ForgeRegistry<?>> all() { return Collections.unmodifiableList(ORDER); }

    @SuppressWarnings("unchecked")
    static <T> ForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (ForgeRegistry<?> r : ORDER) if (r.getRegistryName().equals(key.m_135782_())) return (ForgeRegistry<T>) r;
        throw new IllegalArgumentException("No registry " + key.m_135782_());
    }
}
