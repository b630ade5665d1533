/*
 * Hooks ModelPart.compile at its head. It passes the part, its private cube list, the pose, the
 * consumer, and the light, overlay and colour arguments to ArticulatedJump.draw. When draw returns
 * true, the vanilla compile is cancelled.
 */
package com.alvemex.flight.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvemex.flight.client.ArticulatedJump;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets ArticulatedJump draw a part's cubes itself, skipping the vanilla compile when it does. */
@Mixin(ModelPart.class)
abstract class JumpModelPartMixin {
    /**
     * Mixin generates this accessor to read the private cubes field, which ArticulatedJump.draw
     * needs.
     */
    @Accessor("cubes")
    protected abstract List<ModelPart.Cube> alvemex$getCubes();

    @Inject(method = "compile(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void alvemex$jointGeometry(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha, CallbackInfo ci) {
        if (ArticulatedJump.draw((ModelPart) (Object) this, alvemex$getCubes(), pose, consumer, light, overlay,
                red, green, blue, alpha)) {
            // Cancelling at HEAD keeps vanilla from emitting the same cubes a second time.
            ci.cancel();
        }
    }
}
