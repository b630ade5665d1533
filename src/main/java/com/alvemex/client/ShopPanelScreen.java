/*
 * Shows one shop's listing as a centered panel with three action buttons, built from the
 * ShopClientBridge.ShopData passed to the constructor. Each button sends its action string and the
 * shop id through ShopClientBridge.action, then calls m_7379_. The render method paints the panel
 * and its text before the superclass render pass.
 */
package com.alvemex.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Panel for buying from or selling to a single shop. */
public final class ShopPanelScreen extends Screen {
    private final ShopClientBridge.ShopData data;

    ShopPanelScreen(ShopClientBridge.ShopData data) { super(Component.m_237113_("Loja")); this.data = data; }

    @Override protected void m_7856_() {
        int x = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 35;
        // The buttons sit in one row 35 px below screen center, 5 px apart: 66 px wide from x-104,
        // 66 px from x-33 and 78 px from x+38, so the row spans x-104 to x+116.
        this.m_142416_(Button.m_253074_(Component.m_237113_(data.selling() ? "Comprar 1" : "Vender 1"), b -> act("ONE")).m_252987_(x - 104, y, 66, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(data.selling() ? "Pacote" : "Pacote"), b -> act("PACK")).m_252987_(x - 33, y, 66, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(data.selling() ? "Comprar tudo" : "Vender tudo"), b -> act("ALL")).m_252987_(x + 38, y, 78, 20).m_253136_());
    }

    private void act(String action) { ShopClientBridge.action(data.id(), action); m_7379_(); }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // The 250 by 128 panel is centered. On a 480 by 270 screen x is 115 and y is 71. A frame 2
        // px wide is drawn around the panel and a strip 4 px wide along its left edge.
        int w = 250, h = 128, x = (this.f_96543_ - w) / 2, y = (this.f_96544_ - h) / 2;
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0x805E2A91);
        g.m_280509_(x, y, x + w, y + h, 0xF014111B);
        g.m_280509_(x, y, x + 4, y + h, 0xFFB66CFF);
        g.m_280137_(this.f_96547_, data.selling() ? "§d§lLOJA VENDENDO" : "§b§lLOJA COMPRANDO", this.f_96543_ / 2, y + 13, 0xFFFFFF);
        g.m_280137_(this.f_96547_, "§f" + data.item(), this.f_96543_ / 2, y + 34, 0xFFFFFF);
        g.m_280137_(this.f_96547_, "§7" + data.itemId(), this.f_96543_ / 2, y + 47, 0xAAAAAA);
        g.m_280056_(this.f_96547_, "§7Pacote §f×" + data.bundle() + " §8• §a" + data.packagePrice(), x + 18, y + 65, 0xFFFFFF, false);
        g.m_280056_(this.f_96547_, "§7Unidade §a" + data.unitPrice(), x + 18, y + 78, 0xFFFFFF, false);
        if (!data.stock().isEmpty()) g.m_280056_(this.f_96547_, "§7Estoque §f" + data.stock(), x + 145, y + 78, 0xFFFFFF, false);
        // The superclass pass runs after the panel and text, so whatever it draws lands on top of
        // them.
        super.m_88315_(g, mx, my, pt);
    }
}
