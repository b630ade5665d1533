/*
 * After each GUI render, draws a HUD card for the shop returned by ShopClientBridge.looked, with a
 * right-click hint centered beneath it. Nothing is drawn when looked returns null, when f_91080_
 * is set, or when f_92062_ is true.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** HUD overlay describing the shop the player is looking at. */
@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ShopShowcaseOverlay {
    @SubscribeEvent public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
        ShopClientBridge.ShopData d = ShopClientBridge.looked();
        if (d == null) return;
        GuiGraphics g = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_(), sh = mc.m_91268_().m_85446_();
        // The 196 by 72 card is centered horizontally, with its top 34 px below the middle of the
        // screen. At a scaled height of 240 it spans y 154 to 226, and the hint line sits at 231.
        int w = 196, h = 72, x = (sw - w) / 2, y = sh / 2 + 34;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0x704B2380);
        g.m_280509_(x, y, x + w, y + h, 0xD9121018);
        g.m_280509_(x, y, x + 3, y + h, 0xFFB06CFF);
        g.m_280056_(mc.f_91062_, d.selling() ? "§dLOJA VENDENDO" : "§bLOJA COMPRANDO", x + 10, y + 8, 0xFFFFFF, false);
        g.m_280056_(mc.f_91062_, "§f" + d.item(), x + 10, y + 23, 0xFFFFFF, false);
        g.m_280056_(mc.f_91062_, "§7Pacote: §f×" + d.bundle() + "  §7Valor: §a" + d.packagePrice(), x + 10, y + 38, 0xFFFFFF, false);
        g.m_280056_(mc.f_91062_, "§7Unidade: §a" + d.unitPrice() + "  §8•  §7" + d.seller(), x + 10, y + 51, 0xFFFFFF, false);
        g.m_280137_(mc.f_91062_, "§8[ §fClique direito para abrir a loja §8]", sw / 2, y + h + 5, 0xFFFFFF);
    }
}
