// Stand-in for Forge's NetworkHooks: opens a menu on the server and its screen on the (same-JVM) client with the extra data, enough for alvemex.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.server.ServerLifecycleHooks;

import standin.Trace;

/**
 * Opens a server menu and, for the local client's player, builds the client menu from a copy of
 * the extra data, shows its screen and copies server slot, carried-item and data changes into it
 * directly; unlike Forge, no packet is sent, one id counter serves every player, the old container
 * is not closed and the extra data size is not checked.
 */
public class NetworkHooks {
    private static ServerPlayer localPlayer;
    private static int containerCounter;

    // The server-side player of the local client (set by the host; else found by the client player's UUID).
    public static void setLocalPlayer(ServerPlayer player) { localPlayer = player; }

    public static ServerPlayer getLocalPlayer() {
        if (localPlayer != null) return localPlayer;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = Minecraft.m_91087_();
        if (server == null || mc == null || mc.f_91074_ == null) return null;
        return server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extra);
        byte[] bytes = new byte[extra.readableBytes()];
        extra.getBytes(extra.readerIndex(), bytes);
        player.f_36096_ = menu;
        Component title = containerSupplier.m_5446_();
        MenuType<?> type = menu.m_6772_();
        Trace.add("packet", "S->C open_screen #" + id + " " + menu.getClass().getSimpleName() + " \"" + title.getString() + "\" (" + bytes.length + " bytes extra)");
        if (player != getLocalPlayer()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (type == null || mc == null || mc.f_91074_ == null) return;
        AbstractContainerMenu clientMenu = type.create(id, mc.f_91074_.m_150109_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
        MenuScreens.getScreenFactory((MenuType) type, mc, id, title).ifPresent(f -> {
            Screen screen = (Screen) ((MenuScreens.ScreenConstructor) f).m_96214_(clientMenu, mc.f_91074_.m_150109_(), title);
            mc.f_91074_.f_36096_ = clientMenu;
            menu.m_150416_(new net.minecraft.world.inventory.ContainerSynchronizer() {
                @Override public void m_142589_(AbstractContainerMenu m, java.util.List<net.minecraft.world.item.ItemStack> items, net.minecraft.world.item.ItemStack carried, int[] data) {
                    clientMenu.m_182410_(0, items, carried);
                    for (int i = 0; i < data.length; i++) clientMenu.m_7511_(i, data[i]);
                }
                @Override public void m_142074_(AbstractContainerMenu m, int slot, net.minecraft.world.item.ItemStack stack) { clientMenu.m_182406_(slot, 0, stack); }
                @Override public void m_142529_(AbstractContainerMenu m, net.minecraft.world.item.ItemStack carried) { clientMenu.m_142503_(carried); }
                @Override public void m_142145_(AbstractContainerMenu m, int id, int value) { clientMenu.m_7511_(id, value); }
            });
            mc.m_91152_(screen);
        });
    }
}
