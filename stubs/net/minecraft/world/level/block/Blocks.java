// Stand-in for Minecraft's Blocks: the vanilla blocks alvemex names, registered under their real ids, enough for alvemex.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_280170_().m_60910_().m_222994_().m_60996_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50228_ = register("diorite", new Block(Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50334_ = register("andesite", new Block(Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_284310_().m_60999_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.f_76193_, Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F).m_222994_()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(() -> Fluids.f_76195_, Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F).m_222994_()));
    public static final Block f_50080_ = register("obsidian", new Block(Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F)));
    /**
     * Diamond ore is a plain block here and drops no experience when mined, unlike the game.
     */
    public static final Block f_50089_ = register("diamond_ore", new Block(Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block f_50090_ = register("diamond_block", new Block(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)));
    /**
     * Ice, packed ice and blue ice keep the default friction here, not the slippery values the
     * game gives them.
     */
    public static final Block f_50126_ = register("ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50134_ = register("netherrack", new Block(Properties.m_284310_().m_60999_().m_60978_(0.4F)));
    public static final Block f_50147_ = register("white_stained_glass", new Block(Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56744_)));
    /**
     * Magma is a plain block here; it neither glows nor hurts entities standing on it as in the
     * game.
     */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60999_().m_60978_(0.5F)));
    public static final Block f_50568_ = register("blue_ice", new Block(Properties.m_284310_().m_60978_(2.8F).m_60918_(SoundType.f_56744_)));
    public static final Block f_152490_ = register("amethyst_block", new Block(Properties.m_284310_().m_60999_().m_60978_(1.5F)));

    private Blocks() {}

    private static Block register(String id, Block block) { return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(id), block); }
}
