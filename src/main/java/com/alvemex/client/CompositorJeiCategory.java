/*
 * Shows each CompositorRecipe in JEI as a 150 by 78 panel. Fluid gauges, up to one per
 * requirement, run along the left, with the output item at the right and energy and time text
 * underneath. setRecipe looks each fluid up in the Forge fluid registry and lays the gauges out
 * left to right, and draw writes the two text lines.
 */
package com.alvemex.client;

import com.alvemex.content.CompositorRecipe;
import com.alvemex.content.ModContent;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.forge.ForgeTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompositorJeiCategory implements IRecipeCategory<CompositorRecipe> {
    public static final RecipeType<CompositorRecipe> TYPE = RecipeType.create("alvemex", "compositor", CompositorRecipe.class);
    private final IDrawable icon;
    public CompositorJeiCategory(IGuiHelper helper) { icon = helper.createDrawableItemLike(ModContent.COMPOSITOR.get()); }
    @Override public RecipeType<CompositorRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237113_("Compositor"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 150; }
    @Override public int getHeight() { return 78; }
    @Override
    public void setRecipe(IRecipeLayoutBuilder b, CompositorRecipe r, IFocusGroup f) {
        int x = 2;
        // x advances 22 per requirement even when the fluid id does not resolve, so an unknown
        // fluid leaves an empty gap instead of shifting later gauges.
        for (CompositorRecipe.FluidReq req : r.fluids()) {
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(req.fluid());
            if (fluid != null) {
                // Gauge capacity is at least 1000, so 250 fills a quarter of its gauge while 4000
                // fills its own full gauge.
                b.addInputSlot(x, 18).setFluidRenderer(Math.max(1000, req.amount()), true, 16, 32)
                        .addIngredients(ForgeTypes.FLUID_STACK, List.of(new FluidStack(fluid, req.amount())));
            }
            x += 22;
        }
        b.addOutputSlot(125, 25).setOutputSlotBackground().addItemStack(r.output());
    }
    @Override
    public void draw(CompositorRecipe r, IRecipeSlotsView v, GuiGraphics g, double mx, double my) {
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280614_(font, Component.m_237110_("jei.alvemex.compositor.energy", r.energy()), 2, 56, 0xFF555555, false);
        // time is divided by 20 and printed with one decimal under Locale.ROOT, so the separator
        // is always a dot; e.g. 30 gives "1.5".
        g.m_280614_(font, Component.m_237110_("jei.alvemex.compositor.time", String.format(Locale.ROOT, "%.1f", r.time() / 20.0D)), 2, 67, 0xFF555555, false);
    }
}
