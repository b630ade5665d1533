/*
 * Replaces the vanilla Tab player list with AlveMexTabScreen on the client. The vanilla overlay is
 * cancelled at highest priority, pressing Tab opens the custom screen and releasing it closes the
 * screen.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlveMexTab {
    private AlveMexTab() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideVanilla(RenderGuiOverlayEvent.Pre e) {
        // Compares overlay ids so only the player-list overlay is cancelled, and the other HUD
        // elements still draw.
        if (e.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id())) e.setCanceled(true);
    }

    // Shows the custom player list while Tab is held
    @SubscribeEvent
    public static void key(InputEvent.Key e) {
        if (e.getKey() != GLFW.GLFW_KEY_TAB) return;
        Minecraft mc = Minecraft.m_91087_();
        // Opens only when no screen is already showing and the other two client fields are set.
        // Key-repeat events match neither branch, so holding Tab changes nothing.
        if (e.getAction() == GLFW.GLFW_PRESS && mc.f_91080_ == null && mc.f_91073_ != null && mc.f_91074_ != null)
            mc.m_91152_(new AlveMexTabScreen());
        else if (e.getAction() == GLFW.GLFW_RELEASE && mc.f_91080_ instanceof AlveMexTabScreen)
            mc.m_91152_(null);
    }
}
