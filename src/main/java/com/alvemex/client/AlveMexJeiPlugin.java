/*
 * Registers this mod's recipe views with JEI: three categories, their recipes and catalyst items,
 * and screen areas JEI should keep clear. Compositor recipes come from whichever RecipeManager is
 * reachable at registration time, while the token and cobblestone generator recipes are built here
 * as fixed lists. The runtime and config manager JEI hands over are kept in static fields that
 * runtime() and configManager() expose, and both are nulled when the runtime goes away.
 */
package com.alvemex.client;

import com.alvemex.content.ModContent;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.config.IJeiConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.fluids.FluidStack;

@JeiPlugin
public final class AlveMexJeiPlugin implements IModPlugin {
    /**
     * volatile so a value written by a JEI callback is visible to readers on any thread.
     */
    private static volatile IJeiRuntime runtime;
    private static volatile IJeiConfigManager configManager;

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("alvemex", "page_scale");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registry) {
        IGuiHelper helper = registry.getJeiHelpers().getGuiHelper();
        registry.addRecipeCategories(
            new CompositorJeiCategory(helper),
            new TokenGeneratorJeiCategory(helper),
            new CobblestoneGeneratorJeiCategory(helper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registry) {
        Minecraft mc = Minecraft.m_91087_();
        // Prefers the client level's recipe manager, then the connection's; when neither exists no
        // compositor recipes are registered, but the token and cobblestone lists below are still
        // added.
        RecipeManager recipes = mc.f_91073_ != null ? mc.f_91073_.m_7465_() : mc.m_91403_() != null ? mc.m_91403_().m_105141_() : null;
        if (recipes != null) {
            registry.addRecipes(CompositorJeiCategory.TYPE, recipes.m_44013_(ModContent.COMPOSITOR_RECIPE_TYPE.get()));
        }
        // Two fixed recipes, each yielding 3 tokens: one from a single STABILIZED_QUANTONIUM item
        // and one from 5 units of the caustic fluid; the last string marks which input kind
        // applies.
        registry.addRecipes(TokenGeneratorJeiCategory.TYPE, List.of(
            new TokenGeneratorJeiRecipe(new ItemStack(ModContent.STABILIZED_QUANTONIUM.get()), FluidStack.EMPTY, new ItemStack(ModContent.TOKEN.get(), 3), "item"),
            new TokenGeneratorJeiRecipe(ItemStack.f_41583_, new FluidStack(ModContent.CAUSTIC_QUANTONIUM_SOURCE.get(), 5),
            new ItemStack(ModContent.TOKEN.get(), 3), "fluid")));
        List<CobblestoneGeneratorJeiRecipe> cobble = new ArrayList<>();
        // Tier multipliers 1, 10, 20 and 50 each add five rows, so the category holds twenty
        // recipes.
        addGeneratorRecipes(cobble, ModContent.COBBLESTONE_GENERATOR_ITEM.get(), 1);
        addGeneratorRecipes(cobble, ModContent.IRON_COBBLESTONE_GENERATOR_ITEM.get(), 10);
        addGeneratorRecipes(cobble, ModContent.GOLD_COBBLESTONE_GENERATOR_ITEM.get(), 20);
        addGeneratorRecipes(cobble, ModContent.DIAMOND_COBBLESTONE_GENERATOR_ITEM.get(), 50);
        registry.addRecipes(CobblestoneGeneratorJeiCategory.TYPE, cobble);
    }

    /**
     * Every row yields multiplier items. The first row has an empty input and the flag true; the
     * other four take an item input and false. The output of the second row is the input of the
     * fourth, whose output is the input of the fifth.
     */
    private static void addGeneratorRecipes(List<CobblestoneGeneratorJeiRecipe> output, Item generator, int multiplier) {
        output.add(new CobblestoneGeneratorJeiRecipe(new ItemStack(generator), ItemStack.f_41583_,
            new ItemStack(Items.f_42594_, multiplier), multiplier, true));
        output.add(new CobblestoneGeneratorJeiRecipe(new ItemStack(generator), new ItemStack(Items.f_42448_),
            new ItemStack(Items.f_41905_, multiplier), multiplier, false));
        output.add(new CobblestoneGeneratorJeiRecipe(new ItemStack(generator), new ItemStack(Items.f_42447_),
            new ItemStack(Items.f_41999_, multiplier), multiplier, false));
        output.add(new CobblestoneGeneratorJeiRecipe(new ItemStack(generator), new ItemStack(Items.f_41905_),
            new ItemStack(Items.f_42064_, multiplier), multiplier, false));
        output.add(new CobblestoneGeneratorJeiRecipe(new ItemStack(generator), new ItemStack(Items.f_42064_),
            new ItemStack(Items.f_42170_, multiplier), multiplier, false));
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registry) {
        // While the fusion modal is open the whole inventory screen is reported as an extra area;
        // otherwise none is.
        registry.addGuiContainerHandler(InventoryScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(InventoryScreen screen) {
                return MineSkinFusionOverlay.isFusionModalOpen(screen) ? List.of(new Rect2i(0, 0, screen.f_96543_, screen.f_96544_)) : List.of();
            }
        });
        registry.addGuiContainerHandler(CreativeModeInventoryScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(CreativeModeInventoryScreen screen) {
                return MineSkinFusionOverlay.isFusionModalOpen(screen) ? List.of(new Rect2i(0, 0, screen.f_96543_, screen.f_96544_)) : List.of();
            }
        });
        // The checkout screen is always reported as fully covered.
        registry.addGuiContainerHandler(CheckoutScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(CheckoutScreen screen) {
                return List.of(new Rect2i(0, 0, screen.f_96543_, screen.f_96544_));
            }
        });
        // Reports the GUI at 0,0 spanning the full screen size, so JEI treats the whole checkout
        // screen as the GUI.
        registry.addGuiScreenHandler(CheckoutScreen.class, checkout -> new IGuiProperties() {
            @Override public Class<? extends Screen> getScreenClass() { return CheckoutScreen.class; }
            @Override public int getGuiLeft() { return 0; }
            @Override public int getGuiTop() { return 0; }
            @Override public int getGuiXSize() { return checkout.f_96543_; }
            @Override public int getGuiYSize() { return checkout.f_96544_; }
            @Override public int getScreenWidth() { return checkout.f_96543_; }
            @Override public int getScreenHeight() { return checkout.f_96544_; }
        });
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registry) {
        registry.addRecipeCatalyst(new ItemStack(ModContent.COMPOSITOR_ITEM.get()), CompositorJeiCategory.TYPE);
        registry.addRecipeCatalyst(new ItemStack(ModContent.GERADOR_DE_TOKENS_ITEM.get()), TokenGeneratorJeiCategory.TYPE);
        // All four generator tiers act as catalysts for the same cobblestone category.
        registry.addRecipeCatalyst(new ItemStack(ModContent.COBBLESTONE_GENERATOR_ITEM.get()), CobblestoneGeneratorJeiCategory.TYPE);
        registry.addRecipeCatalyst(new ItemStack(ModContent.IRON_COBBLESTONE_GENERATOR_ITEM.get()), CobblestoneGeneratorJeiCategory.TYPE);
        registry.addRecipeCatalyst(new ItemStack(ModContent.GOLD_COBBLESTONE_GENERATOR_ITEM.get()), CobblestoneGeneratorJeiCategory.TYPE);
        registry.addRecipeCatalyst(new ItemStack(ModContent.DIAMOND_COBBLESTONE_GENERATOR_ITEM.get()), CobblestoneGeneratorJeiCategory.TYPE);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Both fields are stored before the saved page-scale state is passed to
        // JeiClientConfigBridge.apply.
        runtime = jeiRuntime;
        configManager = jeiRuntime.getConfigManager();
        JeiClientConfigBridge.apply(JeiPageScaleState.get());
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        configManager = null;
    }

    @Override
    public void onConfigManagerAvailable(IJeiConfigManager manager) {
        // The config manager can arrive through this callback on its own, so configManager() may
        // be set while runtime() is still null.
        configManager = manager;
    }

    static IJeiRuntime runtime() {
        return runtime;
    }

    static IJeiConfigManager configManager() {
        return configManager;
    }
}
