/*
 * Carries a filter change for a processor from client to server, either toggling one item id in
 * its filter or clearing the whole filter.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ProcessorFilterPayload(BlockPos pos, ResourceLocation item, boolean clear) {
    /**
     * The item id is written only when clear is false, and decode reads in the same order, so
     * clear packets decode with a null item.
     */
    public static void encode(ProcessorFilterPayload p, FriendlyByteBuf b) { b.m_130064_(p.pos); b.writeBoolean(p.clear); if(!p.clear)b.m_130085_(p.item); }
    public static ProcessorFilterPayload decode(FriendlyByteBuf b) { BlockPos p=b.m_130135_(); boolean c=b.readBoolean(); return new ProcessorFilterPayload(p,c?null:b.m_130281_(),c); }
    public static void handle(ProcessorFilterPayload p, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer sp=c.getSender(); if(!ServerPacketGuard.canUse(sp,p.pos,ProcessorBlockEntity.class))return; if(sp.m_9236_().m_7702_(p.pos) instanceof ProcessorBlockEntity proc){ if(p.clear)proc.clearFilters(); else proc.toggleFilter(p.item); }}); c.setPacketHandled(true); }
}
