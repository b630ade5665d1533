// Stand-in for Minecraft's BlockEntity (with Forge's capability and sync hooks): data at a block position, enough for alvemex.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.f_58858_ = pos.m_7949_(); this.blockState = state; }

    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { this.f_58857_ = level; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { this.blockState = state; }
    public BlockEntityType<?> m_58903_() { return type; }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; invalidateCaps(); }
    public void m_6339_() { f_58859_ = false; }
    /**
     * Does nothing here; Minecraft's version, once a level is set, marks the chunk as changed so
     * it is saved, and updates neighbouring comparators.
     */
    public void m_6596_() {}

    public void m_142466_(CompoundTag tag) {}
    protected void m_183515_(CompoundTag tag) {}
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public void onLoad() {}
    public void requestModelDataUpdate() {}
    public void onChunkUnloaded() {}
    public void invalidateCaps() {}
    /**
     * Always empty here; Forge's version also answers from capabilities that other mods attach.
     */
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) { CompoundTag tag = packet.m_131708_(); if (tag != null) m_142466_(tag); }
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
}
