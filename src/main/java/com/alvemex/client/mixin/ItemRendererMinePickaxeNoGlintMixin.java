/*
 * Changes only how the mine pickaxe is drawn. Before ItemRenderer.render runs, a matching stack
 * that carries Enchantments or StoredEnchantments is swapped for visualOnly, whose tag has both
 * keys removed, so no glint is drawn. The model lookup result is separately replaced for stacks
 * that SolarMineFx.charged accepts. alvemex$isMinePickaxe decides which stacks match, and it
 * repeats the rules in ItemStackMinePickaxeNoGlintMixin, so the two must be changed together.
 */
package com.alvemex.client.mixin;

import com.alvemex.client.SolarItem;
import com.alvemex.client.SolarMineFx;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Variante só de renderização com encantamento escondido.
 * O ItemStack real não é alterado: durante a renderização a Picareta da Mina
 * é trocada por uma cópia temporária sem Enchantments/StoredEnchantments,
 * para que o glint não seja desenhado.
 */
@Mixin(ItemRenderer.class)
public abstract class ItemRendererMinePickaxeNoGlintMixin {
    /**
     * Static, so the confirmation line is logged only the first time any stack is stripped after
     * the class loads.
     */
    @Unique
    private static boolean alvemex$renderLogOnce;

    /**
     * With argsOnly and ordinal 0 this targets the first ItemStack parameter of render, and the
     * value returned here replaces it for the rest of that method.
     */
    @ModifyVariable(
            method = "render(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/resources/model/BakedModel;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0)
    private net.minecraft.world.item.ItemStack alvemex$stripMineGlintFromRenderOnly(net.minecraft.world.item.ItemStack original) {
        if (original == null || original.m_41619_() || !alvemex$isMinePickaxe(original)) {
            return original;
        }
        // A stack with no tag, or with neither key passing the type 9 check, is returned as it is,
        // and m_41777_ is never called for it.
        CompoundTag originalTag = original.m_41783_();
        if (originalTag == null || (!originalTag.m_128425_("Enchantments", 9) && !originalTag.m_128425_("StoredEnchantments", 9))) {
            return original;
        }

        ItemStack visualOnly = original.m_41777_();
        CompoundTag visualTag = visualOnly.m_41783_();
        if (visualTag != null) {
            // Keys are removed from visualTag only; originalTag is never written.
            visualTag.m_128473_("Enchantments");
            visualTag.m_128473_("StoredEnchantments");
        }

        if (!alvemex$renderLogOnce) {
            alvemex$renderLogOnce = true;
            LoggerFactory.getLogger("AlveMex-MinePickaxe").info("[AlveMex] Renderizador da Picareta da Mina sem glint ativado (somente copia visual).");
        }
        return visualOnly;
    }

    @Unique
    private static boolean alvemex$isMinePickaxe(ItemStack stack) {
        // Needs a PickaxeItem that has a tag. Either marker byte in the type 10 PublicBukkitValues
        // compound equal to 1 is enough. Otherwise CustomModelData of type 3 must be 706802 or lie
        // in 706900 to 706928 inclusive, so 706915 passes while 706929 and 706801 fail.
        if (!(stack.m_41720_() instanceof PickaxeItem)) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        if (tag.m_128425_("PublicBukkitValues", 10)) {
            CompoundTag bukkit = tag.m_128469_("PublicBukkitValues");
            if (bukkit.m_128445_("starfirafarms:mine_pickaxe") == 1 || bukkit.m_128445_("starfiraminas:mine_pickaxe") == 1) {
                return true;
            }
        }
        return tag.m_128425_("CustomModelData", 3) &&
                (tag.m_128451_("CustomModelData") == 706802 || (tag.m_128451_("CustomModelData") >= 706900 && tag.m_128451_("CustomModelData") <= 706928));
    }

    /**
     * Both the m_174264_ and getModel names are listed with remap = false, so the hook matches
     * whichever name the class has. With require = 0 it can match neither without raising an
     * error.
     */
    @Inject(
            method = {"m_174264_(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)Lnet/minecraft/client/resources/model/BakedModel;", "getModel(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)Lnet/minecraft/client/resources/model/BakedModel;"},
            at = @At("RETURN"),
            remap = false,
            cancellable = true,
            require = 0)
    private void alvemex$solarModel(ItemStack stack,
                                     Level level,
                                     LivingEntity entity,
                                     int seed,
                                     CallbackInfoReturnable<BakedModel> cir) {
        // An uncharged stack keeps the model the original method returned; a charged one gets the
        // result of SolarItem.apply built from that model.
        if (!SolarMineFx.charged(stack)) return;
        cir.setReturnValue(SolarItem.apply(stack, cir.getReturnValue()));
    }
}
