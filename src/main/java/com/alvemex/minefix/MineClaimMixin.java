/*
 * Hooks the return of the claims mod's ChunkProtection.blockAccessCheck, a class reached only by
 * name through @Pseudo. When a server player's own placing check comes back PROTECT, the claim
 * owner at that position is looked up and MineClaimBridge is asked whether the player may mine
 * there. If it agrees, the result becomes the same enum's ALLOW constant.
 */
package com.alvemex.minefix;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.pac.common.claims.api.SpecialClaimOwners;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.player.config.IPlayerConfig;

/**
 * Turns a PROTECT result for a player's own block access into ALLOW when the
 * mine runtime permits that player to mine the claimed position.
 */
@Pseudo
@Mixin(targets = "xaero.pac.common.server.claims.protection.ChunkProtection", remap = false)
public abstract class MineClaimMixin {
    /**
     * With require = 1, Mixin reports an error if this injection finds no target.
     */
    @Inject(method = "blockAccessCheck(Lnet/minecraft/world/level/block/Block;Lnet/minecraft/resources/ResourceLocation;Lnet/minecraft/core/BlockPos;Lxaero/pac/common/server/player/config/IPlayerConfig;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Ljava/util/UUID;ZZZ)Lxaero/pac/common/server/claims/protection/ChunkProtection$InteractionTargetResult;",
        at = @At("RETURN"), cancellable = true, require = 1, remap = false)
    private void alvemex$allowMineBlockOnly(Block block, ResourceLocation blockId, BlockPos pos,
                                             IPlayerConfig config, Entity interacting, Entity origin,
                                             UUID interactionHand, boolean isMouse, boolean isPlacing,
                                             boolean onlyReloadRelevant, CallbackInfoReturnable<Object> callback) {
        // A check not made directly by a server player acting as its own origin, or one flagged
        // onlyReloadRelevant, keeps its original result.
        if (!isPlacing || onlyReloadRelevant || !(interacting instanceof ServerPlayer player)
                || origin != player || player.m_20194_() == null) return;
        Object result = callback.getReturnValue();
        // The result type is not referenced at compile time, so it is matched by enum constant
        // name.
        if (!(result instanceof Enum<?>) || !((Enum<?>) result).name().equals("PROTECT")) return;
        IPlayerChunkClaimAPI api;
        try {
            api = OpenPACServerAPI.get(player.m_20194_()).getServerClaimsManager().get(blockId, pos);
            if (api == null) return;
            UUID owner = api.getPlayerId();
            // Unclaimed positions and claims owned by the EXPIRED special owner keep their
            // protection.
            if (owner == null || SpecialClaimOwners.EXPIRED.equals(owner)) return;
            if (!MineClaimBridge.allows(player, owner, SpecialClaimOwners.SERVER.equals(owner), pos)) return;
            // ALLOW is found by scanning the same enum's constants; if no constant has that name,
            // PROTECT stays.
            for (Object value : ((Enum<?>) result).getDeclaringClass().getEnumConstants()) {
                if (((Enum<?>) value).name().equals("ALLOW")) {
                    callback.setReturnValue(value);
                    return;
                }
            }
        } catch (RuntimeException | LinkageError ignored) {}
    }
}
