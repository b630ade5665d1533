/*
 * Registers an extra item model and caches its baked form once baking completes. apply then
 * returns that model instead of the base one for stacks that SolarMineFx.charged accepts.
 */
package com.alvemex.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Swaps in the lit model for charged solar items. */
@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SolarItem {
    private static final ResourceLocation ID = new ResourceLocation("alvemex", "item/origins_solar");
    private static BakedModel lit;

    private SolarItem() {}

    @SubscribeEvent public static void register(ModelEvent.RegisterAdditional event) { event.register(ID); }
    @SubscribeEvent public static void baked(ModelEvent.BakingCompleted event) { lit = event.getModels().get(ID); }

    public static BakedModel apply(ItemStack stack, BakedModel base) {
        // Until baking has stored a model, lit is null and every stack keeps its base model.
        return lit != null && SolarMineFx.charged(stack) ? lit : base;
    }
}
