/*
 * Hooks the return of PlayerModel.setupAnim so that ClientFlight.poseLimbs can adjust players'
 * limbs after vanilla has posed them. The yaw and pitch arguments are not passed on.
 */
package com.alvemex.flight.mixin;

import com.alvemex.flight.client.ClientFlight;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs after the model's vanilla setup and lets ClientFlight pose the player's limbs.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerFlightModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void alvemex$soaringPose(LivingEntity entity, float walkPosition, float walkSpeed, float ageTicks,
            float yaw, float pitch, CallbackInfo ci) {
        // setupAnim accepts any LivingEntity, so a non-player entity drawn with a PlayerModel
        // keeps the vanilla pose.
        if (entity instanceof Player player) {
            ClientFlight.poseLimbs((PlayerModel<?>) (Object) this, player, walkPosition, walkSpeed, ageTicks);
        }
    }
}
