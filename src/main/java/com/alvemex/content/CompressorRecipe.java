/*
 * Holds one compressor recipe: an input ingredient, a tool ingredient, a result stack, a duration
 * and energy per tick. The block entity calls matches with an input slot and the tool slot, while
 * m_5818_ reads container slot 0 as input and slot 1 as tool. The nested serializer builds recipes
 * from JSON with defaults and reads or writes them on a network buffer in one fixed field order.
 */
package com.alvemex.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompressorRecipe implements Recipe<Container> {
  private final ResourceLocation id;
  private final Ingredient input, tool;
  private final ItemStack result;
  private final int time, energy;

  public CompressorRecipe(ResourceLocation id, Ingredient input, Ingredient tool, ItemStack result, int time, int energy) {
    this.id = id;
    this.input = input;
    this.tool = tool;
    this.result = result;
    // Both are clamped to at least 1, so a JSON time of 0 becomes 1.
    this.time = Math.max(1, time);
    this.energy = Math.max(1, energy);
  }

  public Ingredient input() {
    return input;
  }

  public Ingredient tool() {
    return tool;
  }

  public ItemStack result() {
    return result.m_41777_();
  }

  public int time() {
    return time;
  }

  public int energyPerTick() {
    return energy;
  }

  public boolean matches(ItemStack stack, ItemStack toolStack) {
    // Both ingredients must accept their stacks; the order of arguments matters.
    return input.test(stack) && tool.test(toolStack);
  }

  @Override
  public boolean m_5818_(Container container, Level level) {
    // Needs at least two slots so slot 1 can be read as the tool.
    return container.m_6643_() > 1 && matches(container.m_8020_(0), container.m_8020_(1));
  }

  @Override
  public ItemStack m_5874_(Container container, RegistryAccess registries) {
    return result();
  }

  @Override
  public boolean m_8004_(int width, int height) {
    // Returns true for any width and height.
    return true;
  }

  @Override
  public ItemStack m_8043_(RegistryAccess registries) {
    return result();
  }

  @Override
  public ResourceLocation m_6423_() {
    return id;
  }

  @Override
  public RecipeSerializer<?> m_7707_() {
    return ModContent.COMPRESSOR_RECIPE_SERIALIZER.get();
  }

  @Override
  public RecipeType<?> m_6671_() {
    return ModContent.COMPRESSOR_RECIPE_TYPE.get();
  }

  @Override
  public NonNullList<Ingredient> m_7527_() {
    // Lists input first, then tool.
    NonNullList<Ingredient> list = NonNullList.m_122779_();
    list.add(input);
    list.add(tool);
    return list;
  }

  public static final class Serializer implements RecipeSerializer<CompressorRecipe> {
    @Override
    public CompressorRecipe m_6729_(ResourceLocation id, JsonObject json) {
      Ingredient inputIngredient = Ingredient.m_43917_(json.get("input"));
      Ingredient tool = Ingredient.m_43917_(json.get("tool"));
      var resultObject = GsonHelper.m_13930_(json, "result");
      // An unknown result item id stops loading with a JsonSyntaxException; count defaults to 1
      // and is raised to at least 1.
      Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(resultObject, "item")));

      if (item == null) {
        throw new JsonSyntaxException("Unknown compressor result");
      }

      ItemStack r = new ItemStack(item, Math.max(1, GsonHelper.m_13824_(resultObject, "count", 1)));

      // Missing "time" defaults to 100 and missing "energy" to 20, then the constructor clamps
      // both.
      return new CompressorRecipe(id, inputIngredient, tool, r, GsonHelper.m_13824_(json, "time", 100),
                                  GsonHelper.m_13824_(json, "energy", 20));
    }

    @Override
    public CompressorRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
      // Read order must match m_6178_: input, tool, result, time, energy.
      return new CompressorRecipe(id, Ingredient.m_43940_(buffer), Ingredient.m_43940_(buffer), buffer.m_130267_(), buffer.m_130242_(),
                                  buffer.m_130242_());
    }

    @Override
    public void m_6178_(FriendlyByteBuf buffer, CompressorRecipe recipe) {
      // Writes the stored fields directly, already clamped when the recipe was built.
      recipe.input.m_43923_(buffer);
      recipe.tool.m_43923_(buffer);

      buffer.m_130055_(recipe.result);
      buffer.m_130130_(recipe.time);
      buffer.m_130130_(recipe.energy);
    }
  }
}
