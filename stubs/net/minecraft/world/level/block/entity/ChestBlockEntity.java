// Stand-in for Minecraft's ChestBlockEntity: 27 item slots, saved as Items, offered to pipes as Forge's item handler, enough for alvemex.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;

public class ChestBlockEntity extends BlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.f_50087_), null);
    private final SimpleContainer items = new SimpleContainer(27) { @Override public void m_6596_() { super.m_6596_(); ChestBlockEntity.this.m_6596_(); } };

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public SimpleContainer items() { return items; }

    /**
     * Covers only this block's 27 slots; Minecraft's chest, when part of a double chest, offers
     * both halves as one item handler.
     */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return cap == ForgeCapabilities.ITEM_HANDLER ? LazyOptional.of(() -> new InvWrapper(items)).cast() : super.getCapability(cap, side);
    }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Items", items.m_7927_()); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); items.m_7797_(tag.m_128437_("Items", 10)); }
}
