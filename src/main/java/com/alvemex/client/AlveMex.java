/*
 * Mod entry point that does all its wiring in the constructor. It registers content and
 * networking, then puts a server bridge class and two content listeners on the Forge bus. On the
 * physical client only, it also adds a resource-pack finder, client setup, a reload hook and the
 * client overlay and effect handler classes. Mod-bus listeners receive lifecycle and registration
 * events, while classes registered on the Forge bus receive game events through their annotated
 * static methods.
 */
package com.alvemex.client;

import com.alvemex.content.ContentClientEvents;
import com.alvemex.content.ContentEvents;
import com.alvemex.content.ModContent;
import com.alvemex.content.PlayerStoresServerBridge;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("alvemex")
public final class AlveMex {

	public static final String MOD_ID = "alvemex";

	public AlveMex() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		ModContent.register(modBus);
		AlveMexNetwork.register();
		MinecraftForge.EVENT_BUS.register(PlayerStoresServerBridge.class);

		// Listeners globais do conteúdo: migração de itens removidos e ataque da Espada da Morte.
		MinecraftForge.EVENT_BUS.addListener(ContentEvents::migrateRemovedItems);
		MinecraftForge.EVENT_BUS.addListener(ContentEvents::swordOfDeathAttack);

		// The dist check keeps every client-only listener and handler class off a dedicated
		// server, so a server run gets only the registrations above.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			modBus.addListener(AlveMexProtectedTextures::addPackFinder);
			modBus.addListener(ContentClientEvents::clientSetup);
			// Reset the floating-gains font warmup after resource reloads.
			modBus.addListener(AlveMex::registerMineFxReload);
			MinecraftForge.EVENT_BUS.register(HudOverlay.class);
			MinecraftForge.EVENT_BUS.register(DynamicUiBridge.class);
			MinecraftForge.EVENT_BUS.register(ClientInfoBar.class);
			MinecraftForge.EVENT_BUS.register(ClientShopShowcaseRenderer.class);
			MinecraftForge.EVENT_BUS.register(MineFloatingGains.class);
			MinecraftForge.EVENT_BUS.register(MineQuakeWave.class);
			MinecraftForge.EVENT_BUS.register(MineMeteorEffect.class);
			MinecraftForge.EVENT_BUS.register(MineFreezingEffect.class);
			MinecraftForge.EVENT_BUS.register(MineCorruptionEffect.class);
			MinecraftForge.EVENT_BUS.register(MineSkinPassiveEffects.class);
			MinecraftForge.EVENT_BUS.register(MineSkinSpecialVisuals.class);
		}
	}

	/**
	 * Hooked into the client reload-listener registration event, so the listener runs after every
	 * resource reload. The preparation step loads nothing and returns null, and the apply step
	 * only resets the font warmup.
	 */
	private static void registerMineFxReload(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener(new SimplePreparableReloadListener<Void>() {
			@Override protected Void m_5944_(ResourceManager resources, ProfilerFiller profiler) {
				return null;
			}

			@Override protected void m_5787_(Void prepared, ResourceManager resources, ProfilerFiller profiler) {
				MineFloatingGains.resetFontWarmup();
			}
		});
	}
}
