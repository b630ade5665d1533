/*
 * Carries a block position to the server, where the handler opens the upgrade menu of the token
 * generator at that spot if the sender passes the nearby check.
 */
package com.alvemex.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public record OpenTokenUpgradesPayload(BlockPos pos) {
    public static void encode(OpenTokenUpgradesPayload payload, FriendlyByteBuf buf) { buf.m_130064_(payload.pos); }
    public static OpenTokenUpgradesPayload decode(FriendlyByteBuf buf) { return new OpenTokenUpgradesPayload(buf.m_130135_()); }
    public static void handle(OpenTokenUpgradesPayload payload, Supplier<NetworkEvent.Context> supplier) {
        var ctx = supplier.get();
        // The work runs later on the main server thread, while setPacketHandled below marks the
        // packet handled at once.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (!ServerPacketGuard.nearby(sp, payload.pos, TokenGeneratorBlockEntity.class)) return;
            if (sp.m_9236_().m_7702_(payload.pos) instanceof TokenGeneratorBlockEntity be) {
                // The position is written to the opening buffer so the client can build its menu
                // for the same block.
                NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() { return Component.m_237113_("Melhorias"); }
                    // The server-side menu is built from the live block entity found above.
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return new TokenGeneratorUpgradeMenu(id, inv, be); }
                }, buf -> buf.m_130064_(payload.pos));
            }
        });
        ctx.setPacketHandled(true);
    }
}
