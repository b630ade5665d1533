/*
 * Wraps Player.getFlyingSpeed at its return. The vanilla value goes through
 * CreativeFlight.horizontalSpeed, and that method's answer becomes the result.
 */
package com.alvemex.flight.mixin;

import com.alvemex.flight.CreativeFlight;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets CreativeFlight replace the player's flying speed. */
@Mixin(Player.class)
public abstract class PlayerFlightSpeedMixin {
    @Inject(method = "getFlyingSpeed()F", at = @At("RETURN"), cancellable = true)
    private void alvemex$creativeFlightSpeed(CallbackInfoReturnable<Float> callback) {
        float vanillaSpeed = callback.getReturnValueF();
        float configuredSpeed = CreativeFlight.horizontalSpeed((Player) (Object) this, vanillaSpeed);
        // The return value is replaced only when it differs, so the callback is left untouched
        // when CreativeFlight returns the vanilla speed unchanged.
        if (configuredSpeed != vanillaSpeed) {
            callback.setReturnValue(configuredSpeed);
        }
    }
}
