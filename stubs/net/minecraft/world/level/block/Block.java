// Stand-in for Minecraft's Block: a registered block kind with its states and placement hooks, enough for alvemex.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        synchronized (STATE_IDS) { STATE_IDS.addAll(f_49792_.m_61056_()); }
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultBlockState = state; }
    public final BlockState m_49966_() { return defaultBlockState; }

    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /**
     * Only the break effect event is sent, without the player argument and without the
     * block-destroy game event or piglin anger of the real method.
     */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { level.m_46796_(2001, pos, m_49956_(state)); }
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    @Override public Item m_5456_() { return BuiltInRegistries.f_257033_.m_7745_(BuiltInRegistries.f_256975_.m_7981_(this)); }

    public static int m_49956_(BlockState state) { synchronized (STATE_IDS) { return state == null ? 0 : Math.max(0, STATE_IDS.indexOf(state)); } }
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        double x = pos.m_123341_() + 0.25 + level.f_46441_.m_188500_() * 0.5, y = pos.m_123342_() + 0.25 + level.f_46441_.m_188500_() * 0.5, z = pos.m_123343_() + 0.25 + level.f_46441_.m_188500_() * 0.5;
        // The doTileDrops game rule is not checked here, unlike the real method.
        if (!level.f_46443_ && !stack.m_41619_()) level.dropItem(x, y, z, stack);
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id != null && BuiltInRegistries.f_256975_.m_7745_(id) == this ? id : getClass().getSimpleName()) + "}";
    }
}
