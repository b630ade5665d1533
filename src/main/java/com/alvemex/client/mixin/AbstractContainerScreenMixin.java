/*
 * Wraps a container screen's background and contents in an extra transform. A hook placed just
 * before render calls renderBg pushes the transform through ClientHudAnimations, and a hook at
 * each return of render pops it. A per-screen flag pairs the two calls, so a pop only follows a
 * push made in the same render call.
 */
package com.alvemex.client.mixin;

import com.alvemex.client.ClientHudAnimations;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
    /**
     * Set only after a push. With require = 0 the renderBg hook may never be applied, and this
     * flag then keeps the return hook from popping a transform that was never pushed.
     */
    private boolean alvemex$inventoryTransformActive;

    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;renderBg(Lnet/minecraft/client/gui/GuiGraphics;FII)V",
                    shift = At.Shift.BEFORE
            ),
            require = 0
    )
    private void alvemex$beforeContainer(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo callbackInfo) {
        ClientHudAnimations.pushInventoryTransform(guiGraphics);
        alvemex$inventoryTransformActive = true;
    }

    @Inject(method = "render", at = @At("RETURN"), require = 0)
    private void alvemex$afterContainer(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo callbackInfo) {
        if (alvemex$inventoryTransformActive) {
            ClientHudAnimations.popInventoryTransform(guiGraphics);
            // Cleared so the next render call starts unpaired.
            alvemex$inventoryTransformActive = false;
        }
    }

}
