// Stand-in for Minecraft's Items: the vanilla items the mod names, registered into BuiltInRegistries.ITEM under their real ids, enough for alvemex.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Items {
    public static final Item f_41852_ = item("air", new Item(new Item.Properties()));
    public static final Item f_41905_ = block("stone", Blocks.f_50069_);
    public static final Item f_42064_ = block("diorite", Blocks.f_50228_);
    public static final Item f_42170_ = block("andesite", Blocks.f_50334_);
    public static final Item f_42594_ = block("cobblestone", Blocks.f_50652_);
    public static final Item f_41999_ = block("obsidian", Blocks.f_50080_);
    /**
     * Sugar cane, bamboo, the tripwire hook and the barrier are plain items here, not block items
     * as in the game, so they place nothing and keep item rather than block description ids.
     */
    public static final Item f_41909_ = item("sugar_cane", new Item(new Item.Properties()));
    public static final Item f_41911_ = item("bamboo", new Item(new Item.Properties()));
    public static final Item f_42109_ = item("tripwire_hook", new Item(new Item.Properties()));
    public static final Item f_42127_ = item("barrier", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final Item f_42415_ = item("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = item("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42422_ = item("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42427_ = item("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42432_ = item("golden_pickaxe", new PickaxeItem(Tiers.GOLD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42385_ = item("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42390_ = item("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42395_ = item("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties().m_41486_()));
    public static final Item f_42446_ = item("bucket", new BucketItem(() -> Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = item("water_bucket", new BucketItem(() -> Fluids.f_76193_, new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42448_ = item("lava_bucket", new BucketItem(() -> Fluids.f_76195_, new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42516_ = item("paper", new Item(new Item.Properties()));
    public static final Item f_42517_ = item("book", new Item(new Item.Properties()));
    public static final Item f_42545_ = item("ender_eye", new Item(new Item.Properties()));
    public static final Item f_42584_ = item("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42586_ = item("ghast_tear", new Item(new Item.Properties()));
    public static final Item f_42593_ = item("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42612_ = item("experience_bottle", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * Carrot, potato and beetroot seeds are plain items here; in the game they plant crops, and
     * carrot and potato are food.
     */
    public static final Item f_42619_ = item("carrot", new Item(new Item.Properties()));
    public static final Item f_42620_ = item("potato", new Item(new Item.Properties()));
    public static final Item f_42686_ = item("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42715_ = item("nautilus_shell", new Item(new Item.Properties()));
    public static final Item f_42716_ = item("heart_of_the_sea", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42733_ = item("beetroot_seeds", new Item(new Item.Properties()));
    /**
     * The splash potion is a plain item here, with none of the throwing or potion behaviour of the
     * game's item.
     */
    public static final Item f_42736_ = item("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42747_ = item("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_151049_ = item("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_220211_ = item("recovery_compass", new Item(new Item.Properties()));
    public static final Item f_220224_ = item("echo_shard", new Item(new Item.Properties()));

    private static Item item(String id, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), item); }
    private static Item block(String id, Block block) { return item(id, new BlockItem(block, new Item.Properties())); }
}
