/*
 * Carries a block position and an item id from the client to the server to set a compositor's
 * filter. encode and decode must keep the same order: position first, then the id.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CompositorFilterPayload(BlockPos pos, ResourceLocation item) {
    public static void encode(CompositorFilterPayload p, FriendlyByteBuf b) {
        b.m_130064_(p.pos);
        b.m_130085_(p.item);
    }

    public static CompositorFilterPayload decode(FriendlyByteBuf b) {
        return new CompositorFilterPayload(b.m_130135_(), b.m_130281_());
    }

    /**
     * The work is queued. Nothing happens if ServerPacketGuard.canUse rejects the sender or the
     * block entity there is not a compositor. Otherwise setFilter toggles, so sending the current
     * id clears the filter.
     */
    public static void handle(CompositorFilterPayload p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context c = s.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (!ServerPacketGuard.canUse(sp, p.pos, CompositorBlockEntity.class)) {
                return;
            }
            if (sp.m_9236_().m_7702_(p.pos) instanceof CompositorBlockEntity be) {
                be.setFilter(p.item);
            }
        });
        c.setPacketHandled(true);
    }
}
