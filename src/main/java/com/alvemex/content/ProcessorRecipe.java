/*
 * Defines the processor's recipe: an input ingredient, a mesh ingredient, a duration, an energy
 * cost per tick and up to 12 outputs, each with a chance. The nested Serializer loads recipes from
 * JSON and sends them over the network in the same field order it reads them back. Container-based
 * matching expects the input in slot 0 and the mesh in slot 1.
 */
package com.alvemex.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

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

public final class ProcessorRecipe implements Recipe<Container> {
    private final ResourceLocation id; private final Ingredient input, mesh; private final int time, energyPerTick; private final List<Output> outputs;
    public ProcessorRecipe(ResourceLocation id, Ingredient input, Ingredient mesh, int time, int energyPerTick, List<Output> outputs) {
        // Time and energy per tick are raised to at least 1, so a zero or negative value from JSON
        // or the network becomes 1. Outputs are held in an unmodifiable copy.
        this.id = id; this.input = input; this.mesh = mesh; this.time = Math.max(1, time); this.energyPerTick = Math.max(1, energyPerTick); this.outputs = List.copyOf(outputs);
    }
    public Ingredient input() { return input; } public Ingredient mesh() { return mesh; } public int time() { return time; } public int energyPerTick() { return energyPerTick; } public List<Output> outputs() { return outputs; }
    public boolean matches(ItemStack in, ItemStack meshStack) { return input.test(in) && mesh.test(meshStack); }
    @Override public boolean m_5818_(Container container, Level level) { return container.m_6643_() >= 2 && matches(container.m_8020_(0), container.m_8020_(1)); }
    /**
     * Only the first output's stack is reported, as a copy, and its chance is ignored. An empty
     * output list yields an empty stack.
     */
    @Override public ItemStack m_5874_(Container container, RegistryAccess registryAccess) { return outputs.isEmpty() ? ItemStack.f_41583_ : outputs.get(0).stack.m_41777_(); }
    @Override public boolean m_8004_(int width, int height) { return true; }
    @Override public ItemStack m_8043_(RegistryAccess registryAccess) { return outputs.isEmpty() ? ItemStack.f_41583_ : outputs.get(0).stack.m_41777_(); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return ModContent.PROCESSOR_RECIPE_SERIALIZER.get(); }
    @Override public RecipeType<?> m_6671_() { return ModContent.PROCESSOR_RECIPE_TYPE.get(); }
    @Override public NonNullList<Ingredient> m_7527_() { NonNullList<Ingredient> list = NonNullList.m_122779_(); list.add(input); list.add(mesh); return list; }
    /**
     * The JSON path clamps chance to 0–1 and count to at least 1.
     */
    public record Output(ItemStack stack, float chance) {}
    public static final class Serializer implements RecipeSerializer<ProcessorRecipe> {
        @Override public ProcessorRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient in = Ingredient.m_43917_(json.get("input")); Ingredient mesh = Ingredient.m_43917_(json.get("mesh"));
            // A missing time defaults to 100, and a missing energy defaults to
            // ProcessorBlockEntity.DEFAULT_ENERGY_PER_TICK.
            int time = GsonHelper.m_13824_(json, "time", 100); int energy = GsonHelper.m_13824_(json, "energy", ProcessorBlockEntity.DEFAULT_ENERGY_PER_TICK);
            JsonArray results = GsonHelper.m_13933_(json, "results"); List<Output> out = new ArrayList<>();
            for (JsonElement element : results) {
                // Results naming unknown items are skipped.
                JsonObject o = element.getAsJsonObject(); ResourceLocation rid = new ResourceLocation(GsonHelper.m_13906_(o, "item")); Item item = ForgeRegistries.ITEMS.getValue(rid); if (item == null) continue;
                // Counts below 1 become 1 and chance is clamped to 0–1, so 1.5 becomes 1 and -0.2
                // becomes 0.
                int count = Math.max(1, GsonHelper.m_13824_(o, "count", 1)); float chance = Math.max(0f, Math.min(1f, GsonHelper.m_13820_(o, "chance", 1f))); out.add(new Output(new ItemStack(item, count), chance));
            }
            // The limit is counted after unknown items are dropped, and it matches the menu's
            // twelve output slots.
            if (out.size() > 12) throw new JsonSyntaxException("AlveMex processor recipes support at most 12 results");
            return new ProcessorRecipe(id, in, mesh, time, energy, out);
        }
        @Override public ProcessorRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            Ingredient in = Ingredient.m_43940_(buffer); Ingredient mesh = Ingredient.m_43940_(buffer);
            // Reads in exactly the order m_6178_ writes: input, mesh, time, energy, output count,
            // then one stack and one chance per output.
            int time = buffer.m_130242_(), energy = buffer.m_130242_(), count = buffer.m_130242_(); List<Output> out = new ArrayList<>();
            for (int i = 0; i < count; i++) out.add(new Output(buffer.m_130267_(), buffer.readFloat()));
            return new ProcessorRecipe(id, in, mesh, time, energy, out);
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, ProcessorRecipe recipe) {
            recipe.input.m_43923_(buffer); recipe.mesh.m_43923_(buffer); buffer.m_130130_(recipe.time); buffer.m_130130_(recipe.energyPerTick); buffer.m_130130_(recipe.outputs.size());
            for (Output output : recipe.outputs) { buffer.m_130055_(output.stack); buffer.writeFloat(output.chance); }
        }
    }
}
