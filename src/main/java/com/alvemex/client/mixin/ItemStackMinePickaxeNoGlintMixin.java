/*
 * Makes ItemStack.hasFoil return false for the same pickaxe stacks that
 * ItemRendererMinePickaxeNoGlintMixin matches, checking them at the head of the method. Every
 * other stack falls through to the original result. The matching rules are written out separately
 * in both places, so a change to one must be copied to the other.
 */
package com.alvemex.client.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackMinePickaxeNoGlintMixin {
    @Unique private static boolean alvemex$glintSuppressionConfirmed;

    @Inject(method = "hasFoil()Z", at = @At("HEAD"), cancellable = true)
    private void alvemex$hideMinePickaxeGlint(CallbackInfoReturnable<Boolean> cir) {
        ItemStack stack = (ItemStack) (Object) this;
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag, or one that is not a PickaxeItem, returns at once and keeps
        // vanilla's result.
        if (tag == null) return;
        if (!(stack.m_41720_() instanceof PickaxeItem)) return;

        boolean farmMarker = false;
        if (tag.m_128425_("PublicBukkitValues", 10)) {
            CompoundTag pdc = tag.m_128469_("PublicBukkitValues");
            farmMarker = pdc.m_128445_("starfirafarms:mine_pickaxe") == 1 || pdc.m_128445_("starfiraminas:mine_pickaxe") == 1;
        }
        // cmd is read before the type check but is used only when CustomModelData is of type 3;
        // the range 706900 to 706928 is inclusive.
        int cmd = tag.m_128451_("CustomModelData");
        boolean farmModel = tag.m_128425_("CustomModelData", 3) && (cmd == 706802 || (cmd >= 706900 && cmd <= 706928));
        if (farmMarker || farmModel) {
            cir.setReturnValue(false);
            // Logged once per class load, recording which of the two checks matched on the first
            // hit.
            if (!alvemex$glintSuppressionConfirmed) {
                alvemex$glintSuppressionConfirmed = true;
                LoggerFactory.getLogger("AlveMex-MinePickaxe").info(
                        "[AlveMex Pickaxe Glint] hasFoil retornando false para Picareta da Mina (modelo={}, tag={}).",
                        farmModel, farmMarker);
            }
        }
    }

}
