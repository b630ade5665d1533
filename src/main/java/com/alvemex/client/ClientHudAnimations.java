/*
 * Plays a sound and a scale bounce when a container screen opens, timed from the moment the
 * opening event fires. opening stores the start time. Callers wrap rendering in
 * pushInventoryTransform and popInventoryTransform, which scale about the screen centre by
 * inventoryScale, and they map the mouse back through logicalMouseX and logicalMouseY so clicks
 * land on the unscaled layout. jeiAlpha is a separate 300 ms fade, and every curve reads the
 * shared inventoryOpenedAt, so a new opening restarts all of them.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Menu de inventario com animacao proporcional unica. */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class ClientHudAnimations {
  /**
   * Zero until the first container screen opens; elapsed is then far past every duration, so all
   * curves return 1.0.
   */
  private static long inventoryOpenedAt;
  private static boolean renderTransformActive;

  private ClientHudAnimations() {}

  @SubscribeEvent
  public static void opening(ScreenEvent.Opening event) {
    // Non-container screens, including null when a screen closes, leave the timestamp unchanged.
    if (!animateInventoryScreen(event.getNewScreen())) return;
    inventoryOpenedAt = System.currentTimeMillis();
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ != null) {
      // A failure to play the sound is swallowed so it cannot stop the screen from opening.
      try {
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(AlveMexSounds.INVENTORY_OPEN, 1.0F, 0.88F));
      } catch (Throwable ignored) {}
    }
  }

  /**
   * Pushes a pose and must be paired with popInventoryTransform. Translating to the centre,
   * scaling and translating back makes the scale pivot on the centre, so at 0.72 a point 100 px
   * right of centre draws 72 px right of it.
   */
  public static void pushInventoryTransform(GuiGraphics graphics) {
    float scale = inventoryScale();
    float centerX = graphics.m_280182_() / 2.0F;
    float centerY = graphics.m_280206_() / 2.0F;
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(centerX, centerY, 0.0F);
    graphics.m_280168_().m_85841_(scale, scale, 1.0F);
    graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
  }

  public static void popInventoryTransform(GuiGraphics graphics) {
    graphics.m_280168_().m_85849_();
  }

  /** Compatibilidade com chamadas antigas ja existentes; nao reaplica a animacao. */
  @Deprecated
  public static void beforeScreenBackground(GuiGraphics graphics, Object screen) {}

  @Deprecated
  public static void afterScreenBackground(GuiGraphics graphics, Object screen) {}

  /**
   * Inverse of the render scale: with scale 0.72 and a centre of 200, mouse x 272 maps to 200 + 72
   * / 0.72 = 300.
   */
  public static int logicalMouseX(int mouseX) {
    Minecraft minecraft = Minecraft.m_91087_();
    float scale = inventoryScale();
    // Within 0.0005 of 1 the input is returned unchanged.
    if (Math.abs(scale - 1.0F) < 0.0005F) return mouseX;
    float center = minecraft.m_91268_().m_85445_() / 2.0F;
    return Math.round(center + (mouseX - center) / scale);
  }

  public static int logicalMouseY(int mouseY) {
    Minecraft minecraft = Minecraft.m_91087_();
    float scale = inventoryScale();
    if (Math.abs(scale - 1.0F) < 0.0005F) return mouseY;
    float center = minecraft.m_91268_().m_85446_() / 2.0F;
    return Math.round(center + (mouseY - center) / scale);
  }

  public static float jeiAlpha() {
    long elapsed = System.currentTimeMillis() - inventoryOpenedAt;
    // Negative elapsed time or anything past 300 ms gives full alpha. The smoothstep gives 0.5 at
    // 150 ms, and at 75 ms p = 0.25 gives 0.0625 × 2.5 = 0.15625.
    if (elapsed < 0L || elapsed >= 300L) return 1.0F;
    float p = Mth.m_14036_(elapsed / 300.0F, 0.0F, 1.0F);
    return p * p * (3.0F - (2.0F * p));
  }

  /**
   * Three segments over 360 ms: ease-out from 0.72 to 1.08 until p = 0.58, smoothstep down to
   * 0.985 until p = 0.82, then smoothstep to 1.0. For example, at 104.4 ms p = 0.29, q = 0.5, e =
   * 0.875 and the scale is 0.72 + 0.36 × 0.875 = 1.035.
   */
  public static float inventoryScale() {
    long elapsed = System.currentTimeMillis() - inventoryOpenedAt;
    if (elapsed < 0L || elapsed >= 360L) return 1.0F;
    float p = Mth.m_14036_(elapsed / 360.0F, 0.0F, 1.0F);
    if (p < 0.58F) {
      float q = p / 0.58F;
      float e = 1.0F - ((1.0F - q) * (1.0F - q) * (1.0F - q));
      return Mth.m_14179_(e, 0.72F, 1.08F);
    }
    if (p < 0.82F) {
      float q = (p - 0.58F) / 0.24F;
      float e = q * q * (3.0F - 2.0F * q);
      return Mth.m_14179_(e, 1.08F, 0.985F);
    }
    float q = (p - 0.82F) / 0.18F;
    float e = q * q * (3.0F - 2.0F * q);
    return Mth.m_14179_(e, 0.985F, 1.0F);
  }

  public static boolean animateInventoryScreen(Object screen) {
    return screen instanceof AbstractContainerScreen<?>;
  }
}
