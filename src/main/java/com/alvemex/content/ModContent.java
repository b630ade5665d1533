/*
 * Declares the mod's blocks, fluids, fluid type, mob effect, enchantments, items, block entity
 * types, menu types, recipe serializers, recipe types and creative tabs as static RegistryObject
 * handles built on Forge DeferredRegister instances under the alvemex namespace. At class
 * initialization each handle holds only a supplier. The suppliers run later, when Forge fires its
 * registry events, so links between entries are resolved by calling get() inside the suppliers: a
 * BlockItem reaches its block this way, a fluid its bucket and block, and a block entity type its
 * valid blocks. The static register method attaches every DeferredRegister to the mod event bus,
 * and the handles only gain values after that. Small helpers pair a block with a same-id BlockItem
 * and build creative tabs from a title, an icon and a fill callback.
 */
package com.alvemex.content;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.LoggerFactory;

/**
 * Static holder with no instances. Static initializers run top to bottom, but no supplier runs
 * during class initialization. Calling register first forces the class to finish initializing, so
 * every handle field is already assigned before any supplier reads it.
 */
public final class ModContent {

    // ==================== Registros ====================

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "alvemex");

    /**
     * Holds both the still source and the flowing variant of the caustic fluid. The fluid's type
     * lives in FLUID_TYPES, a separate Forge registry, so both registers must be attached in
     * register for the fluid to resolve.
     */
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "alvemex");

    /**
     * Its only entry is the poisoning effect registered further down, whose full id becomes
     * alvemex:quantonium_poisoning.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "alvemex");

    /**
     * Entries here take the alvemex namespace, so the efficiency and fortune registered below
     * become alvemex:efficiency and alvemex:fortune and do not collide with the vanilla
     * enchantments that share those paths.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "alvemex");

    /**
     * Shared by standalone items and by the BlockItems that the block, machine and tallMachine
     * helpers add. Each BlockItem reuses its block's id. DeferredRegister rejects a duplicate
     * name, so an id given to a block through a helper cannot also be given to a plain item.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "alvemex");

    /**
     * The three upgrade items share MachineUpgradeItem and an identical Properties chain ending in
     * Rarity.EPIC. Nothing in this file sets them apart except their ids.
     */
    public static final RegistryObject<Item> UPGRADE_POTENCIAL = ITEMS.register("upgrade_potencial",
        () -> new MachineUpgradeItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> UPGRADE_GERACAO = ITEMS.register("upgrade_geracao",
        () -> new MachineUpgradeItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> UPGRADE_CONSUMO = ITEMS.register("upgrade_consumo",
        () -> new MachineUpgradeItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC)));

    /**
     * Block entity suppliers call get() on their blocks. Forge fires the block registry event
     * before the block entity type event, so those blocks already exist when these suppliers run.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "alvemex");

    /**
     * Each menu below is built with IForgeMenuType.create. Its factory receives the window id, the
     * player inventory and a FriendlyByteBuf written by the server, so every menu constructor
     * referenced here must accept those three arguments.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "alvemex");

    // ==================== Recipes ====================

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.f_256764_, "alvemex");

    /**
     * Serializers and types are paired by path: compressor, processor and compositor each get one
     * serializer and one type with the same id. A recipe JSON whose type field is
     * alvemex:compressor is therefore read by the compressor serializer.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.f_256954_, "alvemex");

    /**
     * Serializer::new serves directly as the supplier, so each Serializer class needs a
     * no-argument constructor.
     */
    public static final RegistryObject<RecipeSerializer<CompressorRecipe>> COMPRESSOR_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("compressor",
        CompressorRecipe.Serializer::new);

    /**
     * An anonymous RecipeType whose toString returns the namespaced id, so logs and debug output
     * show alvemex:compressor instead of an object hash. The string is written by hand and must be
     * changed together with the registered path.
     */
    public static final RegistryObject<RecipeType<CompressorRecipe>> COMPRESSOR_RECIPE_TYPE = RECIPE_TYPES.register("compressor",
        () -> new RecipeType<>() { @Override public String toString() { return "alvemex:compressor"; } });

    public static final RegistryObject<RecipeSerializer<ProcessorRecipe>> PROCESSOR_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("processor",
        ProcessorRecipe.Serializer::new);

    /**
     * Same pattern as the compressor type. The explicit type argument changes nothing at runtime.
     */
    public static final RegistryObject<RecipeType<ProcessorRecipe>> PROCESSOR_RECIPE_TYPE = RECIPE_TYPES.register("processor",
        () -> new RecipeType<ProcessorRecipe>() { @Override public String toString() { return "alvemex:processor"; } });

    public static final RegistryObject<RecipeSerializer<CompositorRecipe>> COMPOSITOR_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("compositor",
        CompositorRecipe.Serializer::new);

    public static final RegistryObject<RecipeType<CompositorRecipe>> COMPOSITOR_RECIPE_TYPE = RECIPE_TYPES.register("compositor",
        () -> new RecipeType<>() { @Override public String toString() { return "alvemex:compositor"; } });

    // ==================== Enchantments ====================

    public static final RegistryObject<Enchantment> MESH_EFFICIENCY = ENCHANTMENTS.register("efficiency",
        () -> new MeshEnchantment(MeshEnchantment.Kind.EFFICIENCY));
    /**
     * Both mesh enchantments use the same MeshEnchantment class and are told apart only by the
     * Kind value passed in.
     */
    public static final RegistryObject<Enchantment> MESH_FORTUNE = ENCHANTMENTS.register("fortune",
        () -> new MeshEnchantment(MeshEnchantment.Kind.FORTUNE));

    // ==================== Mob Effects ====================

    public static final RegistryObject<MobEffect> QUANTONIUM_POISONING = EFFECTS.register("quantonium_poisoning",
        QuantoniumPoisonEffect::new);

    // ==================== Fluids ====================

    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
        ForgeRegistries.Keys.FLUID_TYPES, "alvemex");

    /**
     * Density, viscosity and temperature are set once on this type. Source and flowing fluids
     * share it because each Properties built by causticQuantoniumProperties points at this handle.
     * The anonymous subclass exists only to override initializeClient.
     */
    public static final RegistryObject<FluidType> CAUSTIC_QUANTONIUM_TYPE = FLUID_TYPES.register("caustic_quantonium",
        () -> new FluidType(FluidType.Properties.create()
            .density(2200).viscosity(2600).temperature(420)) {
            // Forge calls this to collect client-side rendering data for the type, so the texture
            // paths and tint sit next to the fluid definition.
            @Override
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                consumer.accept(new IClientFluidTypeExtensions() {
                    @Override
                    public ResourceLocation getStillTexture() {
                        // The path is relative to the alvemex texture folder. The still and
                        // flowing textures are separate files, both under block/.
                        return new ResourceLocation("alvemex", "block/caustic_quantonium_still");
                    }
                    @Override
                    public ResourceLocation getFlowingTexture() {
                        return new ResourceLocation("alvemex", "block/caustic_quantonium_flow");
                    }
                    @Override
                    public int getTintColor() { return 0xFFFFFFFF; }
                });
            }
        });

    /**
     * Source and flowing fluids each call causticQuantoniumProperties and get separate Properties
     * objects. Both objects reference the same type, source, flowing, bucket and block handles, so
     * the two fluids agree on all of them.
     */
    public static final RegistryObject<FlowingFluid> CAUSTIC_QUANTONIUM_SOURCE =
        FLUIDS.register("caustic_quantonium",
            () -> new ForgeFlowingFluid.Source(causticQuantoniumProperties()));
    /**
     * Registered under the flowing_ prefix. causticQuantoniumProperties passes this handle as the
     * flowing counterpart of the source.
     */
    public static final RegistryObject<FlowingFluid> CAUSTIC_QUANTONIUM_FLOWING =
        FLUIDS.register("flowing_caustic_quantonium",
            () -> new ForgeFlowingFluid.Flowing(causticQuantoniumProperties()));

    /**
     * The block is given the source RegistryObject, a handle rather than a Fluid instance, so the
     * fluid is not read while this supplier builds the block. The fluid block has no BlockItem;
     * the buckets below are how it is carried.
     */
    public static final RegistryObject<CausticQuantoniumBlock> CAUSTIC_QUANTONIUM_BLOCK =
        BLOCKS.register("caustic_quantonium",
            () -> new CausticQuantoniumBlock(CAUSTIC_QUANTONIUM_SOURCE,
                BlockBehaviour.Properties
                    .m_60926_(Blocks.f_49990_).m_222994_()));

    /**
     * Registered before the caustic bucket in the same register. The caustic bucket's supplier
     * calls TITANIUM_BUCKET.get(), which needs that value to already exist.
     */
    public static final RegistryObject<Item> TITANIUM_BUCKET =
        ITEMS.register("titanium_bucket", TitaniumBucketItem::new);

    /**
     * DeferredRegister keeps entries in insertion order, so the titanium bucket is created before
     * this supplier runs and can be handed into the Properties chain. The bucket receives the
     * source handle, which links it to the fluid placed when it is emptied.
     */
    public static final RegistryObject<Item> CAUSTIC_QUANTONIUM_BUCKET = ITEMS.register("caustic_quantonium_bucket",
        () -> new AlveMexFluidBucketItem(
            CAUSTIC_QUANTONIUM_SOURCE,
            new Item.Properties().m_41495_(TITANIUM_BUCKET.get()).m_41487_(1)));

    // Propagação curta: procura declive a até 3 blocos
    private static ForgeFlowingFluid.Properties causticQuantoniumProperties() {
        // Builds a fresh Properties on every call and links the type, source, flowing, bucket and
        // block handles without resolving any of them, so it can run from the fluid suppliers
        // before the bucket and block exist. With levelDecreasePerBlock(1) the level drops one
        // step per block spread: from a source at level 8, flat flow reaches 7 blocks.
        return new ForgeFlowingFluid.Properties(
            CAUSTIC_QUANTONIUM_TYPE, CAUSTIC_QUANTONIUM_SOURCE, CAUSTIC_QUANTONIUM_FLOWING)
            .bucket(CAUSTIC_QUANTONIUM_BUCKET)
            .block(CAUSTIC_QUANTONIUM_BLOCK)
            .slopeFindDistance(3)
            .levelDecreasePerBlock(1);
    }

    // ==================== Creative Tabs ====================

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "alvemex");

    // ==================== Blocos ====================

    private static RegistryObject<Block> block(String id) {
        // The item supplier captures this handle and calls get() only during item registration,
        // which comes after blocks. All blocks from this helper share the same Properties chain
        // with the value 4f.
        var block = BLOCKS.register(id, () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(4f)));
        // Only the block handle is returned, so the item's RegistryObject is not kept in any
        // field. Code that needs the item goes through the block.
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    private static RegistryObject<HorizontalMachineBlock> machine(String id) {
        // Same pairing as block, but builds a HorizontalMachineBlock and adds one more call to the
        // Properties chain. The returned handle is typed to the subclass, so callers reach its
        // methods without casting.
        var block = BLOCKS.register(id, () -> new HorizontalMachineBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_()));
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    private static RegistryObject<TallHorizontalMachineBlock> tallMachine(String id) {
        // Adds a further call to the machine chain and builds a TallHorizontalMachineBlock. The
        // checkout block entity factory below reads this class's HALF property to choose a host
        // for each half.
        var block = BLOCKS.register(id, () -> new TallHorizontalMachineBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_().m_60999_()));
        // An anonymous BlockItem subclass is created on each call. It captures id, so only the
        // registration whose id is checkout gets the extra tooltip lines.
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()) {
            @Override
            public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
                // The superclass runs first, so its lines come before the custom ones in the list.
                super.m_7373_(stack, level, tooltip, flag);
                // Putting the constant first avoids a null check on id. Any other id passed to
                // this helper gets no extra lines.
                if ("checkout".equals(id)) {
                    // Four fixed lines written with Unicode escapes. They are literal text and are
                    // not looked up in language files.
                    tooltip.add(Component.m_237113_("\u00a7dM\u00e1quina de loja \u00a77\u2022 Registrada ao colocar"));
                    tooltip.add(Component.m_237113_("\u00a77Dono: UUID de quem colocou"));
                    tooltip.add(Component.m_237113_("\u00a77Ba\u00fa/barril abaixo ou cabo AE2 (4 canais)"));
                    tooltip.add(Component.m_237113_("\u00a77Ferramenta: picareta de pedra ou superior"));
                }
            }
        });
        return block;
    }

    private static RegistryObject<Item> item(String id) {
        // Plain items with default Properties. Unlike block, nothing is paired here, and the item
        // handle itself is returned.
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    // Blocos de metal
    public static final RegistryObject<Block> SAFIRIUM_BLOCK = block("safirium_block");

    public static final RegistryObject<Block> STELLARIUM_BLOCK = block("stellarium_block");

    public static final RegistryObject<Block> QUANTONIUM_BLOCK = block("quantonium_block");

    public static final RegistryObject<Block> SAFIRITE_7_0_BLOCK = block("safirite_7_0_block");

    public static final RegistryObject<Block> SAFIRITE_8_0_BLOCK = block("safirite_8_0_block");

    public static final RegistryObject<Block> SAFIRITE_11_0_BLOCK = block("safirite_11_0_block");

    public static final RegistryObject<Block> STARMETAL_BLOCK = block("starmetal_block");

    // Minérios
    public static final RegistryObject<Block> QUANTIUM_ORE = block("quantium_ore");

    public static final RegistryObject<Block> SAFIRIUM_ORE = block("safirium_ore");

    public static final RegistryObject<Block> STAR_ORE = block("star_ore");

    public static final RegistryObject<Block> QUANTONIUM_ORE = block("quantonium_ore");

    public static final RegistryObject<Block> SAFIRA_ORE = block("safira_ore");

    // Máquinas
    public static final RegistryObject<HorizontalMachineBlock> STABILIZER = machine("stabilizer");

    /**
     * The only tallMachine registration, so it alone receives the extra tooltip lines. CHECKOUT_BE
     * lists it as its single valid block.
     */
    public static final RegistryObject<TallHorizontalMachineBlock> CHECKOUT = tallMachine("checkout");

    /**
     * Registered by hand instead of through machine because it needs the ProcessorBlock subclass.
     * The Properties chain matches machine's, and the item handle is kept as its own field.
     */
    public static final RegistryObject<ProcessorBlock> PROCESSADOR_DE_DUSTS = BLOCKS.register("processador_de_dusts",
        () -> new ProcessorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_()));
    /**
     * The item shares the id processador_de_dusts, while this block's block entity type is
     * registered under the different id processor.
     */
    public static final RegistryObject<Item> PROCESSADOR_DE_DUSTS_ITEM = ITEMS.register("processador_de_dusts",
        () -> new BlockItem(PROCESSADOR_DE_DUSTS.get(), new Item.Properties()));

    /**
     * The block id is processador_blocos, but its block class and its block entity type both carry
     * the compressor name.
     */
    public static final RegistryObject<CompressorBlock> PROCESSADOR_BLOCOS = BLOCKS.register("processador_blocos",
        () -> new CompressorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_()));
    public static final RegistryObject<Item> PROCESSADOR_BLOCOS_ITEM = ITEMS.register("processador_blocos",
        () -> new BlockItem(PROCESSADOR_BLOCOS.get(), new Item.Properties()));

    // Gerador de Cobblestone — mesmo bloco, tiers diferentes
    public static final RegistryObject<CobblestoneGeneratorBlock> COBBLESTONE_GENERATOR = BLOCKS.register("cobblestone_generator",
        () -> new CobblestoneGeneratorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_(), 1));
    /**
     * All four generator registrations use the same class and differ only in id and the trailing
     * integer: 1, 10, 20 and 50, from the base tier up to diamond.
     */
    public static final RegistryObject<CobblestoneGeneratorBlock> IRON_COBBLESTONE_GENERATOR = BLOCKS.register("iron_cobblestone_generator",
        () -> new CobblestoneGeneratorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_(), 10));
    public static final RegistryObject<CobblestoneGeneratorBlock> GOLD_COBBLESTONE_GENERATOR = BLOCKS.register("gold_cobblestone_generator",
        () -> new CobblestoneGeneratorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_(), 20));
    public static final RegistryObject<CobblestoneGeneratorBlock> DIAMOND_COBBLESTONE_GENERATOR = BLOCKS.register("diamond_cobblestone_generator",
        () -> new CobblestoneGeneratorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_(), 50));

    /**
     * Each generator item is a CobblestoneGeneratorBlockItem bound to its own tier's block rather
     * than a plain BlockItem. The base tier's item id matches its block id, cobblestone_generator.
     */
    public static final RegistryObject<Item> COBBLESTONE_GENERATOR_ITEM = ITEMS.register("cobblestone_generator",
        () -> new CobblestoneGeneratorBlockItem(COBBLESTONE_GENERATOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> IRON_COBBLESTONE_GENERATOR_ITEM = ITEMS.register("iron_cobblestone_generator",
        () -> new CobblestoneGeneratorBlockItem(IRON_COBBLESTONE_GENERATOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> GOLD_COBBLESTONE_GENERATOR_ITEM = ITEMS.register("gold_cobblestone_generator",
        () -> new CobblestoneGeneratorBlockItem(GOLD_COBBLESTONE_GENERATOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> DIAMOND_COBBLESTONE_GENERATOR_ITEM = ITEMS.register("diamond_cobblestone_generator",
        () -> new CobblestoneGeneratorBlockItem(DIAMOND_COBBLESTONE_GENERATOR.get(), new Item.Properties()));

    /**
     * Follows the same pattern of a block and an item registered by hand. COMPOSITOR_BE below
     * lists this block as its only valid block.
     */
    public static final RegistryObject<CompositorBlock> COMPOSITOR = BLOCKS.register("compositor",
        () -> new CompositorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_()));
    public static final RegistryObject<Item> COMPOSITOR_ITEM = ITEMS.register("compositor",
        () -> new BlockItem(COMPOSITOR.get(), new Item.Properties()));

    /**
     * The block id is gerador_de_tokens, while its block entity type is registered under
     * token_generator.
     */
    public static final RegistryObject<TokenGeneratorBlock> GERADOR_DE_TOKENS = BLOCKS.register("gerador_de_tokens",
        () -> new TokenGeneratorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(4f).m_60955_()));
    public static final RegistryObject<Item> GERADOR_DE_TOKENS_ITEM = ITEMS.register("gerador_de_tokens",
        () -> new BlockItem(GERADOR_DE_TOKENS.get(), new Item.Properties()));

    // ==================== Itens ====================

    public static final RegistryObject<Item> SWORD_OF_DEATH = ITEMS.register("sword_of_death",
        () -> new SwordItem(Tiers.NETHERITE, 795, -2.4f, new Item.Properties().m_41486_()));

    /**
     * Skin pickaxes use SkinPickaxeItem with one shared Properties call. pickaxe_safira and
     * pickaxe_starium further down add a second call taking 1.
     */
    public static final RegistryObject<Item> ORIGINS_PICKAXE = ITEMS.register("origins_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> ALVEMEX_PICKAXE_SKIN = ITEMS.register("alvemex_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    /**
     * The essences and the fragment are plain items made by the item helper, with no behaviour
     * defined in this file.
     */
    public static final RegistryObject<Item> EXTRAORDINARY_ESSENCE = item("extraordinary_essence");

    public static final RegistryObject<Item> PRIMAL_ESSENCE = item("primal_essence");

    public static final RegistryObject<Item> PRIMORDIAL_ESSENCE = item("primordial_essence");

    public static final RegistryObject<Item> ORIGIN_FRAGMENT = item("origin_fragment");

    /**
     * Plain item that also serves as the icon of the main AlveMex tab.
     */
    public static final RegistryObject<Item> TOKEN = item("token");

    /**
     * Ten mesh items are built by MeshItem's no-argument constructor, so nothing here separates
     * them except their ids. The mesh enchantments above are registered independently of them.
     */
    public static final RegistryObject<Item> MESH = ITEMS.register("mesh", MeshItem::new);
    public static final RegistryObject<Item> NETHERITE_MESH = ITEMS.register("netherite_mesh", MeshItem::new);
    public static final RegistryObject<Item> GOLD_MESH = ITEMS.register("gold_mesh", MeshItem::new);
    public static final RegistryObject<Item> DIAMOND_MESH = ITEMS.register("diamond_mesh", MeshItem::new);
    public static final RegistryObject<Item> IRON_MESH = ITEMS.register("iron_mesh", MeshItem::new);
    public static final RegistryObject<Item> QUANTONIUM_MESH = ITEMS.register("quantonium_mesh", MeshItem::new);
    public static final RegistryObject<Item> ALLTHEMODIUM_MESH = ITEMS.register("allthemodium_mesh", MeshItem::new);
    public static final RegistryObject<Item> UNOBTAINIUM_MESH = ITEMS.register("unobtainium_mesh", MeshItem::new);
    public static final RegistryObject<Item> VIBRANIUM_MESH = ITEMS.register("vibranium_mesh", MeshItem::new);
    public static final RegistryObject<Item> SAFIRA_MESH = ITEMS.register("safira_mesh", MeshItem::new);

    public static final RegistryObject<Item> STABILIZED_QUANTONIUM = item("stabilized_quantonium");

    public static final RegistryObject<Item> UNSTABLE_QUANTONIUM = item("unstable_quantonium");

    public static final RegistryObject<Item> BB_MATTER = item("bb_matter");

    /**
     * These ore-named entries are plain items from item, not blocks, so they cannot be placed. The
     * placeable ores are the block helper entries above.
     */
    public static final RegistryObject<Item> TIN_ORE_ITEM = item("tin_ore");

    public static final RegistryObject<Item> COPPER_ORE_ITEM = item("copper_ore");

    public static final RegistryObject<Item> GOLD_ORE_ITEM = item("gold_ore");

    public static final RegistryObject<Item> IRON_ORE_ITEM = item("iron_ore");

    public static final RegistryObject<Item> LEAD_ORE_ITEM = item("lead_ore");

    public static final RegistryObject<Item> OSMIUM_ORE_ITEM = item("osmium_ore");

    public static final RegistryObject<Item> BRASS_ALLOY = item("brass_alloy");

    public static final RegistryObject<Item> CARBON_ALLOY = item("carbon_alloy");

    public static final RegistryObject<Item> CARBONE_DUST = item("carbone_dust");

    public static final RegistryObject<Item> INOX_ALLOY = item("inox_alloy");

    public static final RegistryObject<Item> REACTIVE_SAFIRIUM_LOGIC_CHIP = item("reactive_safirium_logic_chip");

    public static final RegistryObject<Item> REINFORCED_MEMORY_SAFIRIUM = item("reinforced_memory_safirium");

    public static final RegistryObject<Item> REINFORCED_SAFIRIUM_LOGIC_CHIP = item("reinforced_safirium_logic_chip");

    public static final RegistryObject<Item> TEMPLATE_UPGRADE = item("template_upgrade");

    public static final RegistryObject<Item> TRANSCENDENT_SAFIRIUM_LOGIC_CHIP = item("transcendent_safirium_logic_chip");

    public static final RegistryObject<Item> ULTIMATE_BB_MATTER = item("ultimate_bb_matter");

    public static final RegistryObject<Item> ULTIMATE_SAFIRIUM_LOGIC_CHIP = item("ultimate_safirium_logic_chip");

    public static final RegistryObject<Item> ADVANCED_ENRICHED_SAFIRIUM = item("advanced_enriched_safirium");

    public static final RegistryObject<Item> ADVANCED_SAFIRIUM_LOGIC_CHIP = item("advanced_safirium_logic_chip");

    public static final RegistryObject<Item> ENRICHED_SAFIRIUM = item("enriched_safirium");

    public static final RegistryObject<Item> LOGIC_CHIP_SAFIRIUM = item("logic_chip_safirium");

    public static final RegistryObject<Item> MEMORY_QUANTIUM = item("memory_quantium");

    public static final RegistryObject<Item> MEMORY_SAFIRIUM = item("memory_safirium");

    public static final RegistryObject<Item> NVME_QUANTIUM = item("nvme_quantium");

    public static final RegistryObject<Item> ORIGIN_SAFIRIUM_LOGIC_CHIP = item("origin_safirium_logic_chip");

    public static final RegistryObject<Item> PROCESSADOR = item("processador");

    public static final RegistryObject<Item> QUANTUM_SAFIRIUM_LOGIC_CHIP = item("quantum_safirium_logic_chip");

    public static final RegistryObject<Item> REACTIVE_BB_MATTER = item("reactive_bb_matter");

    public static final RegistryObject<Item> REACTIVE_ENRICHED_SAFIRIUM = item("reactive_enriched_safirium");

    public static final RegistryObject<Item> MEMORY_SAFIRA = item("memory_safira");

    public static final RegistryObject<Item> NVME_QUARTZO = item("nvme_quartzo");

    public static final RegistryObject<Item> NVME_SAFIRIUM = item("nvme_safirium");

    /**
     * Unlike most skins, this chain adds a call taking 1 before the shared call.
     */
    public static final RegistryObject<Item> PICKAXE_SAFIRA = ITEMS.register("pickaxe_safira",
        () -> new SkinPickaxeItem(new Item.Properties().m_41487_(1).m_41486_()));

    public static final RegistryObject<Item> PICKAXE_STARIUM = ITEMS.register("pickaxe_starium",
        () -> new SkinPickaxeItem(new Item.Properties().m_41487_(1).m_41486_()));

    public static final RegistryObject<Item> POLLYMER_RAW = item("pollymer_raw");

    public static final RegistryObject<Item> POLYMER_ALLOY = item("polymer_alloy");

    public static final RegistryObject<Item> QUANTIUM_DUST = item("quantium_dust");

    public static final RegistryObject<Item> QUANTIUM_RAW = item("quantium_raw");

    public static final RegistryObject<Item> QUANTONIUM_DUST = item("quantonium_dust");

    public static final RegistryObject<Item> QUANTONIUM_INGOT = item("quantonium_ingot");

    public static final RegistryObject<Item> QUANTONIUM_RAW = item("quantonium_raw");

    public static final RegistryObject<Item> QUARTZ_ALLOY = item("quartz_alloy");

    public static final RegistryObject<Item> SAFARIUM_INGOT = item("safarium_ingot");

    public static final RegistryObject<Item> SAFIRITE_0_1_INGOT = item("safirite_0_1_ingot");

    public static final RegistryObject<Item> SAFIRITE_1_1_INGOT = item("safirite_1_1_ingot");

    public static final RegistryObject<Item> SAFIRITE_2_0_INGOT = item("safirite_2_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_3_0_INGOT = item("safirite_3_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_4_0_INGOT = item("safirite_4_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_5_0_INGOT = item("safirite_5_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_6_0_INGOT = item("safirite_6_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_7_0_INGOT = item("safirite_7_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_8_0_INGOT = item("safirite_8_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_9_0_INGOT = item("safirite_9_0_ingot");

    public static final RegistryObject<Item> SAFIRITE_10_0_INGOT = item("safirite_10_0_ingot");

    public static final RegistryObject<Item> SAFIRITITE_INGOT = item("safiritite_ingot");

    public static final RegistryObject<Item> STARMETAL_INGOT = item("starmetal_ingot");

    public static final RegistryObject<Item> QUANTIUM_REACTIVED_INGOT = item("quantium_reactived_ingot");

    public static final RegistryObject<Item> QUANTONITITE_INGOT = item("quantonitite_ingot");

    public static final RegistryObject<Item> SAFIRA_ALLOY = item("safira_alloy");

    public static final RegistryObject<Item> SAFIRA_DUST = item("safira_dust");

    public static final RegistryObject<Item> SAFIRA_RAW = item("safira_raw");

    public static final RegistryObject<Item> SAFIRIUM_DUST = item("safirium_dust");

    public static final RegistryObject<Item> SAFIRIUM_RAW = item("safirium_raw");

    public static final RegistryObject<Item> STAR_DUST = item("star_dust");

    public static final RegistryObject<Item> STAR_RAW = item("star_raw");

    public static final RegistryObject<Item> STARIUM_INGOT = item("starium_ingot");

    /**
     * Models and language entries must match the id stellarium_pickaexe exactly. Changing the id
     * changes the registry name that saved worlds refer to.
     */
    public static final RegistryObject<Item> STELLARIUM_PICKAEXE = ITEMS.register("stellarium_pickaexe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    /**
     * Declared apart from the other safirite ingots. The mineral tab lists it among the alloys.
     */
    public static final RegistryObject<Item> SAFIRITE_11_0_INGOT = item("safirite_11_0_ingot");

    public static final RegistryObject<Item> TITANIUM_ALLOY = item("titanium_alloy");

    public static final RegistryObject<Item> VOID_ALLOY = item("void_alloy");

    // Skins de Picareta
    public static final RegistryObject<Item> ABERRANT_PICKAXE = ITEMS.register("aberrant_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> BONE_PICKAXE = ITEMS.register("bone_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> CANDY_PICKAXE = ITEMS.register("candy_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> GHOST_PICKAXE = ITEMS.register("ghost_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> GOTHIC_PICKAXE = ITEMS.register("gothic_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> GRAFFITI_PICKAXE = ITEMS.register("graffiti_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> OCEAN_PICKAXE = ITEMS.register("ocean_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> PIRATE_PICKAXE = ITEMS.register("pirate_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> QUANTONIUM_PICKAXE = ITEMS.register("quantonium_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> SOLAR_PICKAXE = ITEMS.register("solar_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> STREAMPUNK_PICKAXE = ITEMS.register("streampunk_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> SOUL_PICKAXE = ITEMS.register("soul_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> HALLOWEEN_PICKAXE = ITEMS.register("halloween_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> MAXSTEEL_PICKAXE = ITEMS.register("maxsteel_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> NATURE_PICKAXE = ITEMS.register("nature_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> NETHER_PICKAXE = ITEMS.register("nether_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> PALADIN_PICKAXE = ITEMS.register("paladin_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> ABANDONED_PICKAXE = ITEMS.register("abandoned_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> SPECTRAL_GHOST_PICKAXE = ITEMS.register("spectral_ghost_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> MINE_PICKAXE = ITEMS.register("mine_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    // Skin da staff, não uma picareta.
    public static final RegistryObject<Item> MINE_STAFF_SKIN = ITEMS.register("mine_staff_skin",
        () -> new SkinMineStaffItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> COOKIE_PICKAXE = ITEMS.register("cookie_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> FLORAL_PICKAXE = ITEMS.register("floral_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    /**
     * Uses PickaxeSkinGiftItem, with a single chain call taking 1.
     */
    public static final RegistryObject<Item> PICKAXE_SKIN_GIFT = ITEMS.register("pickaxe_skin_gift",
        () -> new PickaxeSkinGiftItem(new Item.Properties().m_41487_(1)));

    /**
     * Its chain takes 16, where the upgrade items were given 64.
     */
    public static final RegistryObject<Item> SKIN_BRUSH = ITEMS.register("skin_brush",
        () -> new SkinBrushItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> FUTURE_PICKAXE = ITEMS.register("future_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> DRACULE_PICKAXE = ITEMS.register("dracule_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> MOSS_PICKAXE = ITEMS.register("moss_pickaxe",
        () -> new SkinPickaxeItem(new Item.Properties().m_41486_()));

    // ==================== Block Entities e Menus ====================

    public static final RegistryObject<BlockEntityType<CheckoutOwnershipBlockEntity>> CHECKOUT_BE = BLOCK_ENTITIES.register("checkout",
        () -> BlockEntityType.Builder.m_155273_((pos, state) -> {
            // Com AE2 presente, instancia o host AE2 por reflexão (metade superior usa host próprio);
            // sem AE2 ou em falha, cai na entity simples.
            if (ModList.get().isLoaded("ae2")) {
                // The catch covers ReflectiveOperationException, which includes a missing class, a
                // missing constructor, or a constructor that throws (wrapped as
                // InvocationTargetException). It also covers LinkageError, such as
                // NoClassDefFoundError when classes the hosts depend on cannot be linked.
                try {
                    // UPPER selects the upper host, and any other half selects the lower one. The
                    // class names are strings, so neither host class is loaded unless this branch
                    // runs.
                    String host = state.m_61143_(TallHorizontalMachineBlock.HALF) == DoubleBlockHalf.UPPER
                            ? "com.alvemex.content.CheckoutAE2UpperHost" : "com.alvemex.content.CheckoutAE2Host";
                    // getConstructor finds only a public constructor taking exactly (BlockPos,
                    // BlockState). Both host classes must extend CheckoutOwnershipBlockEntity,
                    // because a ClassCastException from this cast is not among the caught types.
                    return (CheckoutOwnershipBlockEntity) Class.forName(host)
                            .getConstructor(BlockPos.class, BlockState.class)
                            .newInstance(pos, state);
                } catch (ReflectiveOperationException | LinkageError ex) {
                    // The error is logged each time a checkout block entity fails to build, so a
                    // faulty setup reports once per instance. Each such instance then falls
                    // through to the plain entity.
                    LoggerFactory.getLogger("AlveMex Checkout")
                            .error("Falha criando host AE2 para " + pos, ex);
                }
            }
            // Reached when AE2 is not loaded or any reflective step failed, so the checkout always
            // gets at least the plain ownership entity.
            return new CheckoutOwnershipBlockEntity(pos, state);
        }, CHECKOUT.get()).m_58966_(null));

    /**
     * One block entity type serves all four generator tiers. A new tier block must be added to
     * this list as well, or the type will not be valid on it.
     */
    public static final RegistryObject<BlockEntityType<CobblestoneGeneratorBlockEntity>> COBBLESTONE_GENERATOR_BE = BLOCK_ENTITIES.register("cobblestone_generator",
        () -> BlockEntityType.Builder.m_155273_(CobblestoneGeneratorBlockEntity::new,
            COBBLESTONE_GENERATOR.get(), IRON_COBBLESTONE_GENERATOR.get(), GOLD_COBBLESTONE_GENERATOR.get(), DIAMOND_COBBLESTONE_GENERATOR.get()).m_58966_(null));

    /**
     * Valid only on the processador_blocos block, even though the type's id is compressor.
     */
    public static final RegistryObject<BlockEntityType<CompressorBlockEntity>> COMPRESSOR_BE = BLOCK_ENTITIES.register("compressor",
        () -> BlockEntityType.Builder.m_155273_(CompressorBlockEntity::new,
            PROCESSADOR_BLOCOS.get()).m_58966_(null));

    /**
     * The id matches the compressor block entity's id. CompressorMenu::new must fit the
     * three-argument Forge factory.
     */
    public static final RegistryObject<MenuType<CompressorMenu>> COMPRESSOR_MENU = MENUS.register("compressor",
        () -> IForgeMenuType.create(CompressorMenu::new));

    /**
     * The checkout's menu type. Its constructor receives the buffer the server writes when opening
     * it.
     */
    public static final RegistryObject<MenuType<CheckoutMenu>> CHECKOUT_MENU = MENUS.register("checkout",
        () -> IForgeMenuType.create(CheckoutMenu::new));

    /**
     * Valid only on the processador_de_dusts block.
     */
    public static final RegistryObject<BlockEntityType<ProcessorBlockEntity>> PROCESSOR_BE = BLOCK_ENTITIES.register("processor",
        () -> BlockEntityType.Builder.m_155273_(ProcessorBlockEntity::new,
            PROCESSADOR_DE_DUSTS.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CompositorBlockEntity>> COMPOSITOR_BE = BLOCK_ENTITIES.register("compositor",
        () -> BlockEntityType.Builder.m_155273_(CompositorBlockEntity::new,
            COMPOSITOR.get()).m_58966_(null));

    public static final RegistryObject<MenuType<CompositorMenu>> COMPOSITOR_MENU = MENUS.register("compositor",
        () -> IForgeMenuType.create(CompositorMenu::new));

    public static final RegistryObject<MenuType<ProcessorMenu>> PROCESSOR_MENU = MENUS.register("processor",
        () -> IForgeMenuType.create(ProcessorMenu::new));

    /**
     * A second processor menu type with its own id. Opening the configuration screen uses this
     * handle, not PROCESSOR_MENU.
     */
    public static final RegistryObject<MenuType<ProcessorConfigMenu>> PROCESSOR_CONFIG_MENU = MENUS.register("processor_config",
        () -> IForgeMenuType.create(ProcessorConfigMenu::new));

    /**
     * The registered id is token_generator, while the block it serves uses gerador_de_tokens.
     */
    public static final RegistryObject<BlockEntityType<TokenGeneratorBlockEntity>> TOKEN_GENERATOR_BE = BLOCK_ENTITIES.register("token_generator",
        () -> BlockEntityType.Builder.m_155273_(TokenGeneratorBlockEntity::new, GERADOR_DE_TOKENS.get()).m_58966_(null));

    public static final RegistryObject<MenuType<TokenGeneratorMenu>> TOKEN_GENERATOR_MENU = MENUS.register("token_generator",
        () -> IForgeMenuType.create(TokenGeneratorMenu::new));

    /**
     * The registered id ends in the plural token_generator_upgrades, unlike the other token
     * generator ids.
     */
    public static final RegistryObject<MenuType<TokenGeneratorUpgradeMenu>> TOKEN_GENERATOR_UPGRADE_MENU = MENUS.register("token_generator_upgrades",
        () -> IForgeMenuType.create(TokenGeneratorUpgradeMenu::new));

    /**
     * The third token generator menu type, alongside the main menu and the upgrades menu.
     */
    public static final RegistryObject<MenuType<TokenGeneratorConfigMenu>> TOKEN_GENERATOR_CONFIG_MENU = MENUS.register("token_generator_config",
        () -> IForgeMenuType.create(TokenGeneratorConfigMenu::new));

    // ==================== Creative Tabs ====================

    private static CreativeModeTab tab(String title,
                                       Supplier<ItemStack> icon,
                                       Consumer<CreativeModeTab.Output> fill) {
        // Every tab built here passes its title through the same Component call. The fill callback
        // receives only the output, because the lambda drops the parameters argument. The final
        // builder call produces the tab.
        return CreativeModeTab.builder()
            .m_257941_(Component.m_237113_(title))
            .m_257737_(icon)
            .m_257501_((parameters, output) -> fill.accept(output))
            .m_257652_();
    }

    /**
     * The icon supplier runs lazily, so its ItemStack is made only after items exist. The three
     * upgrades, memory_safira and both NVMe items listed here also appear in the components tab,
     * and an item may sit in more than one tab.
     */
    public static final RegistryObject<CreativeModeTab> TAB_INDUSTRIAL = TABS.register("industrial",
        () -> tab("AlveMex: Machines", () -> new ItemStack(PROCESSADOR_DE_DUSTS.get()), output -> {
            // Blocks are passed directly; each has a BlockItem under its id, and entries are
            // listed in the order written.
            output.m_246326_(PROCESSADOR_DE_DUSTS.get());
            output.m_246326_(PROCESSADOR_BLOCOS.get());
            output.m_246326_(COMPOSITOR.get());
            output.m_246326_(STABILIZER.get());
            output.m_246326_(CHECKOUT.get());
            output.m_246326_(GERADOR_DE_TOKENS.get());
            output.m_246326_(COBBLESTONE_GENERATOR.get());
            output.m_246326_(IRON_COBBLESTONE_GENERATOR.get());
            output.m_246326_(GOLD_COBBLESTONE_GENERATOR.get());
            output.m_246326_(DIAMOND_COBBLESTONE_GENERATOR.get());
            output.m_246326_(UPGRADE_POTENCIAL.get());
            output.m_246326_(UPGRADE_GERACAO.get());
            output.m_246326_(UPGRADE_CONSUMO.get());
            output.m_246326_(MESH.get());
            output.m_246326_(NETHERITE_MESH.get());
            output.m_246326_(GOLD_MESH.get());
            output.m_246326_(DIAMOND_MESH.get());
            output.m_246326_(IRON_MESH.get());
            output.m_246326_(QUANTONIUM_MESH.get());
            output.m_246326_(ALLTHEMODIUM_MESH.get());
            output.m_246326_(UNOBTAINIUM_MESH.get());
            output.m_246326_(VIBRANIUM_MESH.get());
            output.m_246326_(SAFIRA_MESH.get());
            output.m_246326_(MEMORY_SAFIRA.get());
            output.m_246326_(NVME_QUARTZO.get());
            output.m_246326_(NVME_SAFIRIUM.get());
            // Only the buckets stand for the caustic fluid here, because the fluid block has no
            // item of its own.
            output.m_246326_(TITANIUM_BUCKET.get());
            output.m_246326_(CAUSTIC_QUANTONIUM_BUCKET.get());
        }));

    /**
     * Built without tab because its title uses a different Component call on a key-shaped string.
     * The base logic chip is used as its icon.
     */
    public static final RegistryObject<CreativeModeTab> TAB_COMPONENTS = TABS.register("components",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.alvemex.components"))
            .m_257737_(() -> new ItemStack(LOGIC_CHIP_SAFIRIUM.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_(TEMPLATE_UPGRADE.get());
                output.m_246326_(PROCESSADOR.get());
                output.m_246326_(ENRICHED_SAFIRIUM.get());
                output.m_246326_(REACTIVE_ENRICHED_SAFIRIUM.get());
                output.m_246326_(ADVANCED_ENRICHED_SAFIRIUM.get());
                // Chips de lógica
                output.m_246326_(LOGIC_CHIP_SAFIRIUM.get());
                output.m_246326_(REINFORCED_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(ADVANCED_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(REACTIVE_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(QUANTUM_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(ORIGIN_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(TRANSCENDENT_SAFIRIUM_LOGIC_CHIP.get());
                output.m_246326_(ULTIMATE_SAFIRIUM_LOGIC_CHIP.get());
                // Memórias e NVMes
                output.m_246326_(MEMORY_SAFIRA.get());
                output.m_246326_(MEMORY_SAFIRIUM.get());
                output.m_246326_(REINFORCED_MEMORY_SAFIRIUM.get());
                output.m_246326_(MEMORY_QUANTIUM.get());
                output.m_246326_(NVME_QUARTZO.get());
                output.m_246326_(NVME_SAFIRIUM.get());
                output.m_246326_(NVME_QUANTIUM.get());
                // bb_matter is also listed in the AlveMex tab.
                output.m_246326_(BB_MATTER.get());
                output.m_246326_(REACTIVE_BB_MATTER.get());
                output.m_246326_(ULTIMATE_BB_MATTER.get());
                // The upgrades repeat here after appearing in the machines tab.
                output.m_246326_(UPGRADE_POTENCIAL.get());
                output.m_246326_(UPGRADE_GERACAO.get());
                output.m_246326_(UPGRADE_CONSUMO.get());
            })
            .m_257652_());

    /**
     * The icon is the safira_ore block's stack, created lazily when the tab is built.
     */
    public static final RegistryObject<CreativeModeTab> TAB_MINERAL = TABS.register("mineral",
        () -> tab("AlveMex: Ore and Metals", () -> new ItemStack(SAFIRA_ORE.get()), output -> {
            output.m_246326_(QUANTIUM_ORE.get());
            output.m_246326_(SAFIRIUM_ORE.get());
            output.m_246326_(STAR_ORE.get());
            output.m_246326_(QUANTONIUM_ORE.get());
            output.m_246326_(SAFIRA_ORE.get());
            // The ore-named plain items follow the placeable ores.
            output.m_246326_(TIN_ORE_ITEM.get());
            output.m_246326_(COPPER_ORE_ITEM.get());
            output.m_246326_(GOLD_ORE_ITEM.get());
            output.m_246326_(IRON_ORE_ITEM.get());
            output.m_246326_(LEAD_ORE_ITEM.get());
            output.m_246326_(OSMIUM_ORE_ITEM.get());
            output.m_246326_(SAFARIUM_INGOT.get());
            output.m_246326_(SAFIRITE_0_1_INGOT.get());
            output.m_246326_(SAFIRITE_1_1_INGOT.get());
            output.m_246326_(SAFIRITE_2_0_INGOT.get());
            output.m_246326_(SAFIRITE_3_0_INGOT.get());
            output.m_246326_(SAFIRITE_4_0_INGOT.get());
            output.m_246326_(SAFIRITE_5_0_INGOT.get());
            output.m_246326_(SAFIRITE_6_0_INGOT.get());
            output.m_246326_(SAFIRITE_7_0_INGOT.get());
            output.m_246326_(SAFIRITE_8_0_INGOT.get());
            output.m_246326_(SAFIRITE_9_0_INGOT.get());
            output.m_246326_(SAFIRITE_10_0_INGOT.get());
            output.m_246326_(SAFIRITITE_INGOT.get());
            output.m_246326_(STARIUM_INGOT.get());
            output.m_246326_(STARMETAL_INGOT.get());
            output.m_246326_(QUANTIUM_REACTIVED_INGOT.get());
            output.m_246326_(QUANTONITITE_INGOT.get());
            output.m_246326_(QUANTONIUM_INGOT.get());
            output.m_246326_(QUANTIUM_RAW.get());
            output.m_246326_(QUANTONIUM_RAW.get());
            output.m_246326_(SAFIRA_RAW.get());
            output.m_246326_(SAFIRIUM_RAW.get());
            output.m_246326_(STAR_RAW.get());
            // Blocos de metal
            output.m_246326_(SAFIRIUM_BLOCK.get());
            output.m_246326_(STELLARIUM_BLOCK.get());
            output.m_246326_(QUANTONIUM_BLOCK.get());
            output.m_246326_(SAFIRITE_7_0_BLOCK.get());
            output.m_246326_(SAFIRITE_8_0_BLOCK.get());
            output.m_246326_(SAFIRITE_11_0_BLOCK.get());
            output.m_246326_(STARMETAL_BLOCK.get());
            // Dusts + Ligas + Alloys
            output.m_246326_(CARBONE_DUST.get());
            output.m_246326_(QUANTIUM_DUST.get());
            output.m_246326_(QUANTONIUM_DUST.get());
            output.m_246326_(SAFIRA_DUST.get());
            output.m_246326_(SAFIRIUM_DUST.get());
            output.m_246326_(STAR_DUST.get());
            output.m_246326_(BRASS_ALLOY.get());
            output.m_246326_(CARBON_ALLOY.get());
            output.m_246326_(INOX_ALLOY.get());
            output.m_246326_(POLLYMER_RAW.get());
            output.m_246326_(POLYMER_ALLOY.get());
            output.m_246326_(QUARTZ_ALLOY.get());
            output.m_246326_(SAFIRA_ALLOY.get());
            // Listed among the alloys rather than with the other safirite ingots above.
            output.m_246326_(SAFIRITE_11_0_INGOT.get());
            output.m_246326_(TITANIUM_ALLOY.get());
            output.m_246326_(VOID_ALLOY.get());
        }));

    /**
     * Besides the pickaxe skins, this tab holds the staff skin and the skin brush.
     */
    public static final RegistryObject<CreativeModeTab> TAB_SKINS = TABS.register("skins",
        () -> tab("AlveMex: Skins", () -> new ItemStack(QUANTONIUM_PICKAXE.get()), output -> {
            output.m_246326_(ABERRANT_PICKAXE.get());
            output.m_246326_(BONE_PICKAXE.get());
            output.m_246326_(CANDY_PICKAXE.get());
            output.m_246326_(GHOST_PICKAXE.get());
            output.m_246326_(GOTHIC_PICKAXE.get());
            output.m_246326_(GRAFFITI_PICKAXE.get());
            output.m_246326_(OCEAN_PICKAXE.get());
            output.m_246326_(PIRATE_PICKAXE.get());
            output.m_246326_(QUANTONIUM_PICKAXE.get());
            output.m_246326_(SOLAR_PICKAXE.get());
            output.m_246326_(STREAMPUNK_PICKAXE.get());
            output.m_246326_(PICKAXE_SAFIRA.get());
            output.m_246326_(PICKAXE_STARIUM.get());
            output.m_246326_(ORIGINS_PICKAXE.get());
            output.m_246326_(ALVEMEX_PICKAXE_SKIN.get());
            output.m_246326_(SOUL_PICKAXE.get());
            output.m_246326_(HALLOWEEN_PICKAXE.get());
            output.m_246326_(MAXSTEEL_PICKAXE.get());
            output.m_246326_(NATURE_PICKAXE.get());
            output.m_246326_(NETHER_PICKAXE.get());
            output.m_246326_(PALADIN_PICKAXE.get());
            output.m_246326_(STELLARIUM_PICKAEXE.get());
            output.m_246326_(ABANDONED_PICKAXE.get());
            output.m_246326_(SPECTRAL_GHOST_PICKAXE.get());
            output.m_246326_(MINE_PICKAXE.get());
            output.m_246326_(MINE_STAFF_SKIN.get());
            output.m_246326_(COOKIE_PICKAXE.get());
            output.m_246326_(FLORAL_PICKAXE.get());
            output.m_246326_(FUTURE_PICKAXE.get());
            output.m_246326_(DRACULE_PICKAXE.get());
            output.m_246326_(MOSS_PICKAXE.get());
            output.m_246326_(SKIN_BRUSH.get());
        }));

    /**
     * Uses the token as its icon. bb_matter here duplicates its entry in the components tab.
     */
    public static final RegistryObject<CreativeModeTab> TAB_ALVEMEX = TABS.register("alvemex",
        () -> tab("AlveMex", () -> new ItemStack(TOKEN.get()), output -> {
            output.m_246326_(SWORD_OF_DEATH.get());
            output.m_246326_(EXTRAORDINARY_ESSENCE.get());
            output.m_246326_(PRIMAL_ESSENCE.get());
            output.m_246326_(PRIMORDIAL_ESSENCE.get());
            output.m_246326_(ORIGIN_FRAGMENT.get());
            output.m_246326_(TOKEN.get());
            output.m_246326_(STABILIZED_QUANTONIUM.get());
            output.m_246326_(UNSTABLE_QUANTONIUM.get());
            output.m_246326_(BB_MATTER.get());
        }));

    // ==================== Registro ====================

    public static void register(IEventBus bus) {
        // Each DeferredRegister attaches its own listener to the mod bus. The order of these calls
        // does not set the order of registration, which Forge fixes per registry. Leaving a
        // register out means its handles never receive a value, and get() on them fails.
        BLOCKS.register(bus);
        FLUIDS.register(bus);
        FLUID_TYPES.register(bus);
        EFFECTS.register(bus);
        ENCHANTMENTS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        RECIPE_SERIALIZERS.register(bus);
        RECIPE_TYPES.register(bus);
        TABS.register(bus);
    }

    /**
     * Blocks instantiation, since every member is static.
     */
    private ModContent() {}
}
