/*
 * Binds each of eight menu types to a factory that builds its client screen, deferring the
 * registrations through the setup event's enqueueWork. The class only holds this static handler.
 */
package com.alvemex.content;

import com.alvemex.client.CheckoutScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ContentClientEvents {
    @SuppressWarnings("unused")
    public static void clientSetup(FMLClientSetupEvent e) {
        // Each lambda receives the menu, the player inventory and the title, and hands them
        // unchanged to the matching screen constructor; adding a machine screen means adding one
        // more line here for its menu type.
        e.enqueueWork(() -> {
            MenuScreens.m_96206_(ModContent.TOKEN_GENERATOR_MENU.get(), (menu, inventory, title) -> new TokenGeneratorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.PROCESSOR_MENU.get(), (menu, inventory, title) -> new ProcessorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.COMPOSITOR_MENU.get(), (menu, inventory, title) -> new CompositorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.COMPRESSOR_MENU.get(), (menu, inventory, title) -> new CompressorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.CHECKOUT_MENU.get(), (menu, inventory, title) -> new CheckoutScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.PROCESSOR_CONFIG_MENU.get(), (menu, inventory, title) -> new ProcessorConfigScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.TOKEN_GENERATOR_UPGRADE_MENU.get(), (menu, inventory, title) -> new TokenGeneratorUpgradeScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModContent.TOKEN_GENERATOR_CONFIG_MENU.get(), (menu, inventory, title) -> new TokenGeneratorConfigScreen(menu, inventory, title));
        });
    }
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ContentClientEvents() {}
}
