// Stand-in for Minecraft's BlockState: a block with its property values, enough for alvemex.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Block m_60734_() { return f_61112_; }
    public boolean m_60713_(Block block) { return f_61112_ == block; }
    public boolean m_60795_() { return f_61112_.f_60439_.air; }
    public boolean m_247087_() { return f_61112_.f_60439_.replaceable; }
    /**
     * Reads the sound type straight from the block's stored settings, while Minecraft asks the
     * block for it so that a block can override it.
     */
    public SoundType m_60827_() { return f_61112_.f_60439_.soundType; }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(this, level, pos); }
    public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }
    public FluidState m_60819_() { return f_61112_.m_5888_(this); }
    public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(this, rotation); }
    public boolean m_60629_(BlockPlaceContext context) { return f_61112_.m_6864_(this, context); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5940_(this, level, pos, context); }
    public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return f_61112_.m_7417_(this, direction, neighbor, level, pos, neighborPos);
    }
}
