/*
 * Menu behind the checkout screen, with no slots; it holds only the base position, which the
 * client-side constructor reads from the buffer the opener writes.
 */
package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public final class CheckoutMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;

    public CheckoutMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.m_130135_());
    }

    public CheckoutMenu(int containerId, Inventory inventory, BlockPos blockPos) {
        super(ModContent.CHECKOUT_MENU.get(), containerId);
        this.blockPos = blockPos.m_7949_();
    }

    public BlockPos blockPos() { return blockPos; }

    /**
     * Returns ItemStack.f_41583_ for every slot, since the menu holds none.
     */
    @Override
    public ItemStack m_7648_(Player player, int slotId) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) {
        if (player.m_9236_() == null || !player.m_9236_().m_46749_(blockPos)) return false;
        BlockState state = player.m_9236_().m_8055_(blockPos);
        return state.m_60713_(ModContent.CHECKOUT.get())
                && state.m_61143_(TallHorizontalMachineBlock.HALF) == DoubleBlockHalf.LOWER
                && player.m_20238_(Vec3.m_82512_(blockPos)) <= 64.0D;
    }
}
