/*
 * Makes the world block for a custom fluid. It keeps the parent liquid behaviour and, in the
 * per-entity callback it overrides, also gives living entities the quantonium poisoning effect
 * registered in ModContent.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraftforge.registries.RegistryObject;

/** Bloco físico do fluido custom. */
public final class CausticQuantoniumBlock extends LiquidBlock {

    public CausticQuantoniumBlock(RegistryObject<FlowingFluid> fluid, BlockBehaviour.Properties p) {
        super(fluid, p);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The parent behaviour runs first, so the effect is applied on top of normal liquid
        // handling and never replaces it.
        super.m_7892_(state, level, pos, entity);

        // Intoxicação de 12000 ticks aplicada a cada contato, apenas no servidor.
        if (!level.f_46443_ && entity instanceof LivingEntity living) {
            // Amplifier 0 is the lowest level, and the three flags are ambient (off), particles
            // (on) and icon (on); repeated contact keeps resetting the same effect rather than
            // raising its level.
            living.m_7292_(new MobEffectInstance(ModContent.QUANTONIUM_POISONING.get(), 12000, 0, false, true, true));
        }
    }
}
