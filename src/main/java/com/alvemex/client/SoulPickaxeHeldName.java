/*
 * Replaces the item name that appears when the player switches items with a decorated title
 * whenever the held mine pickaxe has a skin. At highest priority, suppressVanillaName cancels the
 * vanilla ITEM_NAME overlay, and after the GUI is drawn, renderName paints the custom title. Both
 * use the same visibility check, so the vanilla name is hidden only in the cases where the custom
 * one is drawn.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SoulPickaxeHeldName {
    private SoulPickaxeHeldName() {}

    private static boolean isVisibleAnimatedSkin(Minecraft mc) {
        // Refuses when the TITLES control is off, there is no player, the f_92062_ option is set
        // or a f_91080_ is open.
        if (!MineModControl.allows(MineModControl.TITLES) || mc == null || mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return false;
        ItemStack tool = mc.f_91074_.m_21205_();
        return MineSkinCatalog.minePickaxe(tool) && MineSkinPowers.skin(tool, "") != null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suppressVanillaName(RenderGuiOverlayEvent.Pre event) {
        // Other overlays pass through untouched.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.ITEM_NAME.id())) return;
        if (isVisibleAnimatedSkin(Minecraft.m_91087_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void renderName(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!isVisibleAnimatedSkin(mc)) return;
        // skin cannot be null here because isVisibleAnimatedSkin just checked MineSkinPowers.skin
        // for the same stack.
        ItemStack tool = mc.f_91074_.m_21205_();
        MineSkinPowers.Skin skin = MineSkinPowers.skin(tool, "");
        Component title = skin.decoratedTitle(tool.m_41786_().getString(), true);
        int x = event.getGuiGraphics().m_280182_() / 2;
        // x is half the GUI width and y sits 59 pixels above the bottom edge; 0xFFFFFFFF is opaque
        // white in ARGB.
        int y = event.getGuiGraphics().m_280206_() - 59;
        event.getGuiGraphics().m_280653_(mc.f_91062_, title, x, y, 0xFFFFFFFF);
    }
}
