// Stand-in for Minecraft's BlockPlaceContext: where a block being placed goes (the clicked block if replaceable, else its neighbour), enough for alvemex.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean f_43628_ = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(player.m_9236_(), player, hand, stack, hit);
        this.relativePos = hit.m_82425_().m_121945_(hit.m_82434_());
        this.f_43628_ = player.m_9236_().m_8055_(hit.m_82425_()).m_60795_();
    }
    public BlockPlaceContext(UseOnContext context) { this(context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_()); }

    @Override public BlockPos m_8083_() { return f_43628_ ? super.m_8083_() : relativePos; }
}
