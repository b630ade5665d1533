/*
 * Defines the JEI page that shows Token Generator conversions. TYPE identifies the category, and
 * the icon is built once from the generator item. For each recipe, setRecipe places an item-fuel
 * slot and a fluid-fuel gauge only when that fuel is present, plus the output slot, inside a 160
 * by 70 area. draw paints the translated labels and an arrow on each frame.
 */
package com.alvemex.client;

import com.alvemex.content.ModContent;

import java.util.List;

import mezz.jei.api.forge.ForgeTypes;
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

public final class TokenGeneratorJeiCategory implements IRecipeCategory<TokenGeneratorJeiRecipe> {
	public static final RecipeType<TokenGeneratorJeiRecipe> TYPE =
			RecipeType.create("alvemex", "token_generator", TokenGeneratorJeiRecipe.class);
	private final IDrawable icon;

	public TokenGeneratorJeiCategory(IGuiHelper helper) {
		this.icon = helper.createDrawableItemLike(ModContent.GERADOR_DE_TOKENS_ITEM.get());
	}

	@Override
	public RecipeType<TokenGeneratorJeiRecipe> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.m_237115_("jei.alvemex.token_generator");
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public int getWidth() {
		return 160;
	}

	@Override
	public int getHeight() {
		return 70;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, TokenGeneratorJeiRecipe recipe, IFocusGroup focus) {
		// Empty fuels get no slot, so a recipe can show item fuel, fluid fuel or both.
		if (!recipe.itemFuel().m_41619_()) {
			builder.addSlot(RecipeIngredientRole.INPUT, 22, 28).addItemStack(recipe.itemFuel());
		}
		if (!recipe.fluidFuel().isEmpty()) {
			// The gauge capacity is at least 1000, so smaller amounts show as partly filled; the
			// stack is copied before being handed to JEI.
			builder.addSlot(RecipeIngredientRole.INPUT, 22, 20)
					.setFluidRenderer(Math.max(1000, recipe.fluidFuel().getAmount()), true, 16, 32)
					.addIngredients(ForgeTypes.FLUID_STACK, List.of(recipe.fluidFuel().copy()));
		}
		// The output slot is added whatever the fuels are.
		builder.addSlot(RecipeIngredientRole.OUTPUT, 126, 28).addItemStack(recipe.output());
	}

	@Override
	public void draw(TokenGeneratorJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
		// The client font is looked up on every draw call.
		Font font = Minecraft.m_91087_().f_91062_;
		g.m_280614_(font, Component.m_237115_("jei.alvemex.token.fuel"), 4, 5, 0xff555555, false);
		g.m_280614_(font, Component.m_237115_("jei.alvemex.token.output"), 116, 5, 0xff555555, false);
		g.m_280056_(font, "→", 77, 32, 0xff777777, false);
		g.m_280614_(font, Component.m_237115_("jei.alvemex.token.rate"), 4, 56, 0xff555555, false);
	}

}
