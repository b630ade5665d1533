/*
 * Static server-side checks on a player and a block position. Both methods reject a null player or
 * position. They also require m_6084_ to be true and m_5833_ to be false, the position to pass
 * m_46805_ on the player's level, and m_20238_ to the block centre to be at most 64.0. A block
 * entity of the expected class must be there. canUse also requires the open menu f_36096_ to pass
 * m_6875_ and to be a ProcessorMenu, CompositorMenu or TokenGeneratorMenu bound to that same
 * position; nearby skips the menu check.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class ServerPacketGuard {
    private ServerPacketGuard() {
    }

    public static boolean canUse(ServerPlayer player, BlockPos pos, Class<? extends BlockEntity> expectedBlockEntity) {
        if (player == null || pos == null || !player.m_6084_() || player.m_5833_()) return false;
        if (!player.m_9236_().m_46805_(pos)) return false;
        // Rejecting above 64.0 mirrors nearby's <= 64.0, so both methods accept exactly the same
        // distances.
        if (player.m_20238_(Vec3.m_82512_(pos)) > 64.0) return false;
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        // isInstance is false for a null block entity, so a position with no block entity is
        // rejected.
        if (!expectedBlockEntity.isInstance(blockEntity)) return false;

        AbstractContainerMenu menu = player.f_36096_;
        return menu != null && menu.m_6875_(player) && (
                menu instanceof ProcessorMenu processorMenu && processorMenu.machinePos().equals(pos)
                        || menu instanceof CompositorMenu compositorMenu && compositorMenu.machinePos().equals(pos)
                        || menu instanceof TokenGeneratorMenu tokenMenu && tokenMenu.machinePos().equals(pos));
    }

    public static boolean nearby(ServerPlayer player, BlockPos pos, Class<? extends BlockEntity> expectedBlockEntity) {
        return player != null && pos != null && player.m_6084_() && !player.m_5833_()
                && player.m_9236_().m_46805_(pos) && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0
                && expectedBlockEntity.isInstance(player.m_9236_().m_7702_(pos));
    }
}
