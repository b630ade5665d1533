/*
 * Runs at the end of HumanoidModel.copyPropertiesTo, so ArticulatedJump.armor gets both the source
 * model and the target after vanilla has finished copying.
 */
package com.alvemex.flight.mixin;

import com.alvemex.flight.client.ArticulatedJump;

import net.minecraft.client.model.HumanoidModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the copied model to ArticulatedJump once vanilla has copied its properties. */
@Mixin(HumanoidModel.class)
abstract class JumpArmorModelMixin {
    /**
     * Because of require = 0, Mixin does not fail when this method is not found; the hook is
     * simply left out.
     */
    @Inject(method = "copyPropertiesTo(Lnet/minecraft/client/model/HumanoidModel;)V", at = @At("TAIL"), require = 0)
    private void alvemex$copyJumpGeometry(HumanoidModel<?> target, CallbackInfo ci) {
        ArticulatedJump.armor((HumanoidModel<?>) (Object) this, target);
    }
}
