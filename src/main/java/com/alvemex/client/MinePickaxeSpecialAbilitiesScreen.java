/*
 * Shows the special abilities of the held item's applied skin as a vertical stack of fixed-height
 * cards, each with an item icon, two short text lines and a passive or automatic tag, plus a back
 * button to the parent screen. Each tick re-reads the held stack the same way the skin info screen
 * does. It also returns to the parent when the resolved skin name is the default one. The ability
 * list is fetched again from MineSkinPowers on every render and every click, so drawing and hit
 * testing share the index layout computed by cardAt. Hover tracking covers close, back and each
 * card.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MinePickaxeSpecialAbilitiesScreen extends Screen {
    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fundo.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar.png");
    private static final ResourceLocation CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar-hover.png");
    private static final ResourceLocation BACK = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar.png");
    private static final ResourceLocation BACK_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar-hover.png");
    private static final int W = 276;
    private static final int H = 219;
    private static final int CARD_W = 224;
    /**
     * Cards are 42 high with a 6-pixel gap, so card i starts at y + 38 + 48i; the third card (i =
     * 2) starts at y + 134.
     */
    private static final int CARD_H = 42;
    private static final int GAP = 6;
    private static final int TEXT = 0xFF342C58;
    private static final int SUBTLE = 0xFF736D8C;
    /**
     * Icon stacks are cached per Item, so a card does not build a new ItemStack on every frame.
     * Entries are never removed.
     */
    private final Map<Item, ItemStack> icons = new HashMap<>();
    private final Screen parent; private ItemStack pickaxe; private String skinName; private int x, y; private boolean opened, hoverReady;
    private String hovered = "";
    public MinePickaxeSpecialAbilitiesScreen(Screen parent, ItemStack pickaxe, String skinName) { super(Component.m_237113_("Habilidades Especiais")); this.parent = parent; this.pickaxe = pickaxe == null ? ItemStack.f_41583_ : pickaxe.m_41777_(); this.skinName = skinName; }
    @Override protected void m_7856_() { super.m_7856_(); x = (f_96543_ - W) / 2; y = (f_96544_ - H) / 2; if (!opened) { opened = true; MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN); } hoverReady = false; hovered = ""; }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_86600_() {
        super.m_86600_();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !MineSkinCatalog.minePickaxe(mc.f_91074_.m_21205_())) { mc.m_91152_(null); return; }
        pickaxe = mc.f_91074_.m_21205_().m_41777_();
        skinName = MineSkinCatalog.appliedSkinName(pickaxe, skinName);
        // Unlike the info screen, a default skin name sends the player back to parent.
        if (MineSkinCatalog.isDefaultSkinName(skinName)) mc.m_91152_(parent);
    }
    private boolean closeAt(double mx, double my) { return mx >= x + 243 && mx < x + 256 && my >= y + 9 && my < y + 22; }
    private boolean backAt(double mx, double my) { return mx >= x + 24 && mx < x + 42 && my >= y + 184 && my < y + 202; }
    private boolean cardAt(double mx, double my, int i) { int sx = x + 26, sy = y + 38 + i * (CARD_H + GAP); return mx >= sx && mx < sx + CARD_W && my >= sy && my < sy + CARD_H; }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { m_280273_(g); g.m_280509_(0, 0, f_96543_, f_96544_, 0xB4000000); texture(g, BG, x, y, W, H); texture(g, closeAt(mouseX, mouseY) ? CLOSE_HOVER : CLOSE, x, y, W, H);
        g.m_280137_(f_96547_, "HABILIDADES ESPECIAIS", x + W / 2, y + 11, 0xFFF5F5FF);
        // skin may be null; available is called with it anyway, and title() is read only when the
        // list is non-empty.
        var skin = MineSkinPowers.skin(pickaxe, skinName); List<MineSkinPowers.Entry> values = MineSkinPowers.available(skin, pickaxe);
        if (!values.isEmpty()) {
            g.m_280653_(f_96547_, skin.title(), x + W / 2, y + 25, 0xFFFFFFFF);
            for (int i = 0; i < values.size(); i++) drawCard(g, mouseX, mouseY, i, values.get(i));
        } else g.m_280137_(f_96547_, "Nenhuma habilidade especial disponível", x + W / 2, y + 94, SUBTLE);
        renderBack(g, backAt(mouseX, mouseY));
        String current = closeAt(mouseX, mouseY) ? "close" : backAt(mouseX, mouseY) ? "back" : "";
        // Cards are checked only when no button is hovered; the first card containing the pointer
        // gives a key such as card-0.
        if (current.isEmpty() && !values.isEmpty()) for (int i = 0; i < values.size(); i++) if (cardAt(mouseX, mouseY, i)) { current = "card-" + i; break; }
        if (hoverReady && !current.equals(hovered) && !current.isEmpty()) MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);
        hovered = current; hoverReady = true; super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    private void drawCard(GuiGraphics g, int mx, int my, int i, MineSkinPowers.Entry ability) { int sx = x + 26, sy = y + 38 + i * (CARD_H + GAP); boolean hover = cardAt(mx, my, i);
        g.m_280509_(sx, sy, sx + CARD_W, sy + CARD_H, hover ? 0xFFE8E5FA : 0xFFF5F5FF); g.m_280509_(sx, sy, sx + CARD_W, sy + 1, 0xFFC7C5EA); g.m_280509_(sx, sy + CARD_H - 1, sx + CARD_W, sy + CARD_H, 0xFFC7C5EA); g.m_280509_(sx, sy, sx + 1, sy + CARD_H, 0xFFC7C5EA); g.m_280509_(sx + CARD_W - 1, sy, sx + CARD_W, sy + CARD_H, 0xFFC7C5EA);
        g.m_280480_(icons.computeIfAbsent(ability.icon(), ItemStack::new), sx + 7, sy + 12); g.m_280056_(f_96547_, ability.name(), sx + 27, sy + 5, TEXT, false);
        // Both lines are cut by m_92834_ to 230 unscaled pixels, which at 0.79 scale is about 182
        // pixels and fits right of the 27-pixel icon column.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(sx + 27, sy + 18, 0.0F); g.m_280168_().m_85841_(0.79F, 0.79F, 1F); g.m_280056_(f_96547_, f_96547_.m_92834_(ability.first(), 230), 0, 0, SUBTLE, false); g.m_280056_(f_96547_, f_96547_.m_92834_(ability.second(), 230), 0, 12, SUBTLE, false); g.m_280168_().m_85849_();
        // An empty key marks a passive ability. The tag is right-aligned 7 pixels from the card
        // edge by taking its unscaled width times the 0.62 draw scale.
        String status = ability.key().isEmpty() ? "PASSIVA" : "AUTOMÁTICA"; g.m_280168_().m_85836_(); g.m_280168_().m_252880_(sx + CARD_W - 7 - f_96547_.m_92895_(status) * 0.62F, sy + 7, 0.0F); g.m_280168_().m_85841_(0.62F, 0.62F, 1F); g.m_280056_(f_96547_, status, 0, 0, 0xFF318D8E, false); g.m_280168_().m_85849_();
    }
    private void renderBack(GuiGraphics g, boolean hover) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x + 24, y + 184, 0.0F); g.m_280168_().m_85841_(1.125F, 1.125F, 1F); RenderSystem.enableBlend(); g.m_280163_(hover ? BACK_HOVER : BACK, 0, 0, 0, 0, 16, 16, 16, 16); RenderSystem.disableBlend(); g.m_280168_().m_85849_(); }
    private static void texture(GuiGraphics g, ResourceLocation id, int x, int y, int w, int h) { RenderSystem.enableBlend(); g.m_280163_(id, x, y, 0, 0, w, h, w, h); RenderSystem.disableBlend(); }
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (button == 0 && (backAt(mx, my) || closeAt(mx, my))) { MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS); m_7379_(); return true; }
        // A left click on a card is consumed without any action, so it does not reach super.
        if (button == 0) { List<MineSkinPowers.Entry> values = MineSkinPowers.available(MineSkinPowers.skin(pickaxe, skinName), pickaxe); for (int i = 0; i < values.size(); i++) if (cardAt(mx, my, i)) return true; }
        return super.m_6375_(mx, my, button);
    }
    /**
     * Hands control to parent, so close and back both return to the previous screen.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
