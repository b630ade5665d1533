/*
 * Describes a compositor recipe as an output stack, a list of fluid requirements, an energy cost
 * and a duration, and reads and writes it as JSON and over the network. The constructor is the
 * single entry point for all three sources, so its clamps apply to every recipe: energy at least
 * 0, time at least 1, fluids copied into an unmodifiable list. The container-based match answers
 * false for every container, and both result methods hand out a fresh copy of the output.
 */
package com.alvemex.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompositorRecipe implements Recipe<Container> {
    private final ResourceLocation id; private final ItemStack output; private final List<FluidReq> fluids; private final int energy; private final int time;
    /**
     * List.copyOf also rejects null elements, so a null FluidReq fails here with an exception.
     */
    public CompositorRecipe(ResourceLocation id, ItemStack output, List<FluidReq> fluids, int energy, int time) { this.id=id; this.output=output; this.fluids=List.copyOf(fluids); this.energy=Math.max(0,energy); this.time=Math.max(1,time); }
    /**
     * A copy is returned so callers cannot change the stored stack.
     */
    public ItemStack output() { return output.m_41777_(); } public List<FluidReq> fluids() { return fluids; } public int energy() { return energy; } public int time() { return time; }
    public boolean m_5818_(Container container, Level level) { return false; }
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) { return output(); }
    public boolean m_8004_(int w, int h) { return true; }
    public ItemStack m_8043_(RegistryAccess registryAccess) { return output(); }
    public ResourceLocation m_6423_() { return id; }
    public RecipeSerializer<?> m_7707_() { return ModContent.COMPOSITOR_RECIPE_SERIALIZER.get(); }
    public RecipeType<?> m_6671_() { return ModContent.COMPOSITOR_RECIPE_TYPE.get(); }
    /**
     * The fluid is held by id only; nothing here checks that it is registered.
     */
    public record FluidReq(ResourceLocation fluid, int amount) {}
    public static final class Serializer implements RecipeSerializer<CompositorRecipe> {
        public CompositorRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonObject out = GsonHelper.m_13930_(json, "output");
            // An unknown item id fails the whole recipe with JsonSyntaxException.
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(out, "item")));
            if (it == null) throw new JsonSyntaxException("Unknown output item");
            // Count defaults to 1 and is raised to 1 if lower, so a count of 0 gives one item.
            ItemStack st = new ItemStack(it, Math.max(1, GsonHelper.m_13824_(out, "count", 1)));
            List<FluidReq> fs = new ArrayList<>();
            // The fluids array is optional, and without it the recipe needs no fluids. Each entry
            // must give a fluid id and an amount, and the amount is raised to at least 1.
            if (json.has("fluids")) for (JsonElement e : GsonHelper.m_13933_(json, "fluids")) {
                JsonObject o = e.getAsJsonObject(); fs.add(new FluidReq(new ResourceLocation(GsonHelper.m_13906_(o, "fluid")), Math.max(1, GsonHelper.m_13927_(o, "amount"))));
            }
            // Energy defaults to 0 and time to 100, and a JSON time of -5 becomes 1.
            return new CompositorRecipe(id, st, fs, Math.max(0, GsonHelper.m_13824_(json, "energy", 0)), Math.max(1, GsonHelper.m_13824_(json, "time", 100)));
        }
        public CompositorRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in exactly the order the write method below emits: output stack, fluid count,
            // that many id and amount pairs, then energy and time. Changing one side alone breaks
            // the stream.
            ItemStack output = buf.m_130267_(); int count = buf.m_130242_(); List<FluidReq> fluids = new ArrayList<>();
            for (int i = 0; i < count; i++) fluids.add(new FluidReq(buf.m_130281_(), buf.m_130242_()));
            return new CompositorRecipe(id, output, fluids, buf.m_130242_(), buf.m_130242_());
        }
        /**
         * Writes the stored fields as they are, so values already clamped by the constructor go
         * out unchanged.
         */
        public void m_6178_(FriendlyByteBuf buf, CompositorRecipe recipe) { buf.m_130055_(recipe.output); buf.m_130130_(recipe.fluids.size()); for (FluidReq req : recipe.fluids) { buf.m_130085_(req.fluid); buf.m_130130_(req.amount); } buf.m_130130_(recipe.energy); buf.m_130130_(recipe.time); }
    }
}
