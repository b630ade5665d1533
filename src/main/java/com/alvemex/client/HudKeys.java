/*
 * Registers a HUD key mapping on the mod event bus and handles raw G presses on the Forge bus.
 * With Ctrl held and no screen open, G opens HudPositionScreen. Without Ctrl it toggles HUD
 * visibility. While any screen is open it does nothing.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

public final class HudKeys {
    public static final KeyMapping HUD_KEY = new KeyMapping(
            "key.alvemex.hud",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.alvemex");

    private HudKeys() {
    }

    @Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            e.register(HUD_KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void key(InputEvent.Key e) {
            // This tests the physical G key, not HUD_KEY, so rebinding the mapping does not change
            // this handler. Releases and repeats are ignored.
            if (e.getKey() != GLFW.GLFW_KEY_G || e.getAction() != GLFW.GLFW_PRESS) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            long w = mc.m_91268_().m_85439_();
            // Both Control keys are polled on the window handle at the moment of the press.
            boolean ctrl = InputConstants.m_84830_(w, GLFW.GLFW_KEY_LEFT_CONTROL)
                    || InputConstants.m_84830_(w, GLFW.GLFW_KEY_RIGHT_CONTROL);

            // Ctrl+G opens the position editor, plain G toggles the HUD
            if (ctrl && mc.f_91080_ == null) {
                mc.m_91152_(new HudPositionScreen());
                return;
            }

            if (mc.f_91080_ != null) {
                return;
            }

            HudState.toggleVisible();
        }
    }
}
