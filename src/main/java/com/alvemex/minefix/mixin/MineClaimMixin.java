/*
 * Hooks the return of the claim-protection block access check so that a player breaking a block in
 * a claimed chunk can be let through when MineClaimBridge allows it. The check's result enum is
 * handled by name only: a PROTECT result is replaced with the ALLOW constant of that same enum.
 * The claim owner is read from the server claims manager and passed to the bridge, together with
 * whether it is the server owner. If the target class is absent, @Pseudo and require = 0 leave the
 * check untouched, and runtime or linkage failures keep the original result.
 */
package com.alvemex.minefix.mixin;

import com.alvemex.minefix.MineClaimBridge;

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

@Pseudo
@Mixin(targets = "xaero.pac.common.server.claims.protection.ChunkProtection", remap = false)
public abstract class MineClaimMixin {
    // Turns a PROTECT result into ALLOW when the bridge permits the player to mine this claim.
    @Inject(method = "blockAccessCheck(Lnet/minecraft/world/level/block/Block;Lnet/minecraft/resources/ResourceLocation;"
                    + "Lnet/minecraft/core/BlockPos;Lxaero/pac/common/server/player/config/IPlayerConfig;"
                    + "Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Ljava/util/UUID;ZZZ)"
                    + "Lxaero/pac/common/server/claims/protection/ChunkProtection$InteractionTargetResult;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void alvemex$allowMineBlockOnly(Block block, ResourceLocation dimension, BlockPos pos,
            IPlayerConfig config, Entity sourceEntity, Entity targetEntity, UUID targetBlockEntityOwner,
            boolean emptyHand, boolean breaking, boolean directAccess,
            CallbackInfoReturnable<Object> cir) {
        // Acts only when a player breaks a block without direct access, the player is both source
        // and target, a server is present and the result is PROTECT; every other case keeps the
        // original answer.
        if (!breaking || directAccess || !(sourceEntity instanceof ServerPlayer player)
                || targetEntity != player || player.m_20194_() == null
                || !alvemex$isMineResult(cir.getReturnValue())) {
            return;
        }
        // A changed claims API or a failed cast ends in the catch below, so the unchanged result
        // is returned instead of the check failing.
        try {
            IPlayerChunkClaimAPI metadata = OpenPACServerAPI.get(player.m_20194_()).getServerClaimsManager()
                    .get(dimension, pos);
            if (metadata == null) return;
            UUID ownerUuid = metadata.getPlayerId();
            // Unowned and expired claims stay protected, while server-owned claims reach the
            // bridge flagged true.
            if (ownerUuid == null || SpecialClaimOwners.EXPIRED.equals(ownerUuid)) return;
            if (!MineClaimBridge.allows(player, ownerUuid,
                    SpecialClaimOwners.SERVER.equals(ownerUuid), pos)) return;
            // ALLOW is looked up in the same enum as the returned PROTECT, so the replacement has
            // the type the caller expects; if no ALLOW constant exists, nothing changes.
            Enum<?> result = (Enum<?>) cir.getReturnValue();
            for (Object value : result.getDeclaringClass().getEnumConstants()) {
                if (alvemex$isName(value, "ALLOW")) {
                    cir.setReturnValue(value);
                    return;
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Null and non-enum values give false.
     */
    private static boolean alvemex$isMineResult(Object value) {
        return value instanceof Enum<?> e && alvemex$isName(e, "PROTECT");
    }

    private static boolean alvemex$isName(Object value, String name) {
        return value instanceof Enum<?> e && e.name().equals(name);
    }
}
