/*
 * Describes a JEI page for the cobblestone generator. Each CobblestoneGeneratorJeiRecipe becomes a
 * 170 by 76 panel with the generator as catalyst on the left, the block below in the middle and
 * the output on the right. setRecipe places the slots and draw adds labels and arrows at matching
 * x positions, so moving a slot means moving its label too.
 */
package com.alvemex.client;

import com.alvemex.content.ModContent;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CobblestoneGeneratorJeiCategory implements IRecipeCategory<CobblestoneGeneratorJeiRecipe> {
    public static final RecipeType<CobblestoneGeneratorJeiRecipe> TYPE = RecipeType.create("alvemex", "cobblestone_generators", CobblestoneGeneratorJeiRecipe.class);
    private final IDrawable icon;
    /**
     * The icon is built once per category instance from the generator item.
     */
    public CobblestoneGeneratorJeiCategory(IGuiHelper helper) { this.icon = helper.createDrawableItemLike(ModContent.COBBLESTONE_GENERATOR_ITEM.get()); }
    @Override public RecipeType<CobblestoneGeneratorJeiRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("jei.alvemex.cobblestone_generators"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 170; }
    @Override public int getHeight() { return 76; }
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CobblestoneGeneratorJeiRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CATALYST, 14, 32).addItemStack(recipe.generator());
        // When noBlock is set the middle slot is left out, and draw swaps its label to the
        // nothing-below key.
        if (!recipe.noBlock()) builder.addSlot(RecipeIngredientRole.INPUT, 76, 32).addItemStack(recipe.blockBelow());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 138, 32).addItemStack(recipe.output());
    }
    @Override
    public void draw(CobblestoneGeneratorJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280614_(font, Component.m_237115_("jei.alvemex.generator.machine"), 4, 4, 0xFF555555, false);
        graphics.m_280614_(font, Component.m_237115_(recipe.noBlock() ? "jei.alvemex.generator.nothing_below" : "jei.alvemex.generator.block_below"), 58, 4, 0xFF555555, false);
        graphics.m_280614_(font, Component.m_237115_("jei.alvemex.generator.output"), 132, 4, 0xFF555555, false);
        // The rate line sits under the slots at y 58 and passes amount as the translation
        // argument.
        graphics.m_280614_(font, Component.m_237110_("jei.alvemex.generator.rate", recipe.amount()), 4, 58, 0xFF555555, false);
        // The arrows at x 48 and 110 sit between the slot columns at 14, 76 and 138.
        graphics.m_280056_(font, "→", 48, 36, 0xFF777777, false);
        graphics.m_280056_(font, "→", 110, 36, 0xFF777777, false);
    }
}
