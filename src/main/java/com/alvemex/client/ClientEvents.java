/*
 * Routes client chat, login, tick and input events to the mod's client modules. The chat handlers
 * at HIGHEST priority with receiveCanceled run first, even on already-canceled events, and cancel
 * any message a module claims. routeChatMessage runs at LOWEST and only sees what is left, passing
 * it through checkout, player store and HUD bridge before AlveMexChatHud. On login, module state
 * is reset on the client thread before the shop and market handshakes begin, and each END client
 * tick then advances those handshakes and the text-panel permission poll. The use-key and
 * right-click handlers intercept main-hand use for the skin brush, the mine pickaxe panel,
 * checkout blocks and looked-at shops.
 */
package com.alvemex.client;

import com.alvemex.content.ModContent;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/**
 * Subscribed on the Forge bus for the client dist only, so the static handlers below are picked up
 * without manual registration.
 */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
  private ClientEvents() {}

  /**
   * Each chat hook passes the plain message string to one module, and a true return means that
   * module consumed it, so the event is canceled.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$enchantmentPacket(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineEnchantmentVisuals.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$corruptionPacket(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineCorruptionEffect.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$freezingPacket(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineFreezingEffect.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$levelActivationVanillaFallback(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineLevelActivation.acceptVanillaMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$meteorPacket(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineMeteorEffect.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$quakeWavePacket(ClientChatReceivedEvent event) {
    if (com.alvemex.client.MineQuakeWave.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$mineFxVanillaFallback(ClientChatReceivedEvent event) {
    // Short-circuit order matters: once one of the three accepts the message, the later ones are
    // not asked, so each message reaches at most one of them.
    if (com.alvemex.client.MineFloatingGains.acceptVanillaMessage(event.getMessage().getString())
        || com.alvemex.client.MineSkinSpecialVisuals.acceptMessage(event.getMessage().getString())
        || com.alvemex.client.MineModControl.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$textPermissionResponse(ClientChatReceivedEvent event) {
    // Player chat events are skipped, so only other kinds of chat events reach the permission and
    // chat-wire parsers.
    if (event instanceof ClientChatReceivedEvent.Player) {
      return;
    }
    if (AlveMexTextPanelAccess.receiveSystemPermission(event.getMessage().getString())
        || AlveMexChatWire.consume(event.getMessage().getString())) {
      event.setCanceled(true);
    }
  }

  /**
   * Without receiveCanceled this runs only for messages that no earlier handler canceled.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void routeChatMessage(ClientChatReceivedEvent event) {
    // Overlay system messages are left alone and never routed.
    if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) {
      return;
    }
    // These two receivers get the whole event; a true return only ends routing here, and this
    // handler does not cancel the event on their behalf.
    if (CheckoutClient.receive(event)) {
      return;
    }
    if (PlayerStoresClient.receive(event)) {
      return;
    }
    if (HudPluginBridge.acceptMessage(event.getMessage().getString())) {
      event.setCanceled(true);
      return;
    }
    AlveMexChatHud.accept(event);
  }

  @SubscribeEvent
  public static void alvemex$shopLogin(ClientPlayerNetworkEvent.LoggingIn in) {
    // The work is posted to the client executor so the resets run on that thread, and they run
    // before the hello handshakes so those start from cleared state.
    Minecraft.m_91087_().execute(() -> {
      com.alvemex.client.MineModControl.reset();
      com.alvemex.client.MineQuakeWave.reset();
      com.alvemex.client.MineMeteorEffect.reset();
      com.alvemex.client.MineFreezingEffect.reset();
      com.alvemex.client.MineEnchantmentVisuals.reset();
      com.alvemex.client.MineFloatingGains.resetSession();
      com.alvemex.client.MineSkinPassiveEffects.reset();
      com.alvemex.client.MineSkinSpecialVisuals.reset();
      com.alvemex.client.MineLevelActivation.reset();
      CheckoutClient.reset();
      ShopClientBridge.beginHello();
      MarketClientBridge.beginHello();
      LoggerFactory.getLogger("AlveMex-MineFX")
          .info("[MineFX V3] Cliente conectado: receptor de mensagens de sistema carregado");
    });
  }

  @SubscribeEvent
  public static void alvemex$shopHandshakeTick(TickEvent.ClientTickEvent event) {
    // Only the END phase is used, so each tick runs this work once rather than twice.
    if (event.phase == TickEvent.Phase.END) {
      ShopClientBridge.clientTick();
      MarketClientBridge.tick();
      AlveMexTextPanel.pollPermission();
    }
  }

  @SubscribeEvent
  public static void alvemex$shopUse(InputEvent.InteractionKeyMappingTriggered event) {
    // SolarMineFx sees every interaction key first, and a true return skips all shop handling
    // below.
    if (SolarMineFx.input(event)) return;
    if (event.isUseItem()) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ != null && minecraft.f_91080_ == null && event.getHand() == InteractionHand.MAIN_HAND) {
        ItemStack heldItem = minecraft.f_91074_.m_21205_();
        ItemStack offHandItem = minecraft.f_91074_.m_21206_();
        // A skin brush in either hand with a mine pickaxe in the other sends the skinremover
        // command instead of using either item, with no hand swing.
        if ((heldItem.m_150930_(ModContent.SKIN_BRUSH.get())
            && MineSkinCatalog.minePickaxe(offHandItem))
            || (offHandItem.m_150930_(ModContent.SKIN_BRUSH.get())
            && MineSkinCatalog.minePickaxe(heldItem))) {
          if (minecraft.f_91074_.f_108617_ != null) {
            minecraft.f_91074_.f_108617_.m_246623_("starfarm skinremover");
          }
          event.setCanceled(true);
          event.setSwingHand(false);
          return;
        }
        if (MineSkinCatalog.minePickaxe(heldItem)) {
          HitResult target = minecraft.f_91077_;
          if (minecraft.f_91073_ != null && target instanceof BlockHitResult blockHit
              && minecraft.f_91073_.m_8055_(blockHit.m_82425_()).m_60713_(Blocks.f_50087_)) {
            // Targeted block handles the use itself; leave it to vanilla.
            return;
          }
          // Any other use of a mine pickaxe opens its panel and cancels the vanilla use without a
          // swing.
          minecraft.m_91152_(new MinePickaxePanelScreen(heldItem.m_41777_()));
          event.setCanceled(true);
          event.setSwingHand(false);
          return;
        }
      }
      // Checkout blocks open through CheckoutClient, and here the hand still swings.
      if (Minecraft.m_91087_().f_91077_ instanceof BlockHitResult hit) {
        if (minecraft.f_91073_ != null && minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60713_(ModContent.CHECKOUT.get())) {
          CheckoutClient.requestOpen(hit.m_82425_());
          event.setCanceled(true);
          event.setSwingHand(true);
          return;
        }
      }
      // Last resort: if a shop is looked at, an OPEN action is sent; a null result leaves the
      // vanilla use untouched.
      ShopClientBridge.ShopData data = ShopClientBridge.looked();
      if (data != null) {
        ShopClientBridge.action(data.id(), "OPEN");
        event.setCanceled(true);
        event.setSwingHand(true);
      }
    }
  }

  /**
   * Because it receives canceled events, the checkout open request is still sent when another
   * handler blocked the interaction; this handler never cancels the event itself.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
  public static void alvemex$checkoutRightClick(PlayerInteractEvent.RightClickBlock event) {
    if (!event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) return;
    if (!event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.CHECKOUT.get())) return;
    CheckoutClient.requestOpen(event.getPos());
  }
}
