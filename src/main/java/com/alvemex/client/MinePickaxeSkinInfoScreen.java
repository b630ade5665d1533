/*
 * Draws a fixed 276x219 panel that describes the skin applied to the held item and offers a way
 * back to the parent screen. Each tick the held stack and resolved skin name are refreshed through
 * MineSkinCatalog, so the render pass reads current pickaxe and skinName fields. Rendering lays
 * text out top-down with a running cursor shifted by scrollOffset. The final cursor sets
 * maxScroll, which the wheel handler then clamps against. Hover state from one frame is compared
 * with the next, so a hover cue plays only when the pointed-at button changes.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class MinePickaxeSkinInfoScreen extends Screen {
    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fundo.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar.png");
    private static final ResourceLocation CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar-hover.png");
    private static final ResourceLocation BACK = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar.png");
    private static final ResourceLocation BACK_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar-hover.png");
    /**
     * Panel size in pixels; x and y center it, and every hit box below is an offset from that
     * corner.
     */
    private static final int W = 276;
    private static final int H = 219;
    private static final int CARD_W = 224;
    private static final int CARD_H = 141;
    private static final int TEXT = 0xFF342C58;
    private static final int SUBTLE = 0xFF726C88;
    /**
     * maxScroll is only known after a render pass, so wheel input before the first frame does
     * nothing. hoverReady keeps the first frame after layout from playing a hover cue for a button
     * already under the pointer.
     */
    private final Screen parent; private ItemStack pickaxe; private String skinName; private int x, y, scrollOffset, maxScroll; private boolean opened, hoverReady; private String hovered = "";

    public MinePickaxeSkinInfoScreen(Screen parent, ItemStack stack, String skinName) { super(Component.m_237113_("Informações da Skin"));
        // A null stack is replaced with ItemStack.f_41583_, so later calls on pickaxe never
        // receive null.
        this.parent = parent; this.pickaxe = stack == null ? ItemStack.f_41583_ : stack.m_41777_(); this.skinName = skinName; }
    /**
     * Recenters the panel from f_96543_ and f_96544_ on every call; a 427-wide screen gives x =
     * (427 - 276) / 2 = 75. The opened flag limits the open cue to one play even when this runs
     * again, and the hover reset makes the next frame a silent baseline.
     */
    @Override protected void m_7856_() { super.m_7856_(); x = (f_96543_ - W) / 2; y = (f_96544_ - H) / 2; if (!opened) { opened = true; MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN); } hoverReady = false; hovered = ""; }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_86600_() { super.m_86600_(); Minecraft mc = Minecraft.m_91087_();
        // Without f_91074_, or when its m_21205_ stack fails MineSkinCatalog.minePickaxe, this
        // passes null to m_91152_ and returns before refreshing any field.
        if (mc.f_91074_ == null || !MineSkinCatalog.minePickaxe(mc.f_91074_.m_21205_())) { mc.m_91152_(null); return; }
        pickaxe = mc.f_91074_.m_21205_().m_41777_();
        skinName = MineSkinCatalog.appliedSkinName(pickaxe, skinName);
    }
    /**
     * Close button hit box: 13x13 pixels at offset (243, 9), with half-open bounds.
     */
    private boolean closeAt(double mx, double my) { return mx >= x + 243 && mx < x + 256 && my >= y + 9 && my < y + 22; }
    private boolean backAt(double mx, double my) { return mx >= x + 24 && mx < x + 42 && my >= y + 184 && my < y + 202; }
    /**
     * Wheel area uses inclusive bounds over the 224x141 card at offset (26, 36).
     */
    private boolean contentAt(double mx, double my) { return mx >= x + 26 && mx <= x + 250 && my >= y + 36 && my <= y + 177; }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB4000000); texture(g, BG, x, y, W, H); texture(g, closeAt(mouseX, mouseY) ? CLOSE_HOVER : CLOSE, x, y, W, H);
        g.m_280137_(f_96547_, "INFORMAÇÕES DA SKIN", x + W / 2, y + 11, 0xFFF5F5FF);
        int cx = x + 26, cy = y + 36, cw = CARD_W, ch = CARD_H; g.m_280509_(cx, cy, cx + cw, cy + ch, 0xFFF5F5FF);
        g.m_280509_(cx, cy, cx + cw, cy + 1, 0xFFC7C5EA); g.m_280509_(cx, cy + ch - 1, cx + cw, cy + ch, 0xFFC7C5EA); g.m_280509_(cx, cy, cx + 1, cy + ch, 0xFFC7C5EA); g.m_280509_(cx + cw - 1, cy, cx + cw, cy + ch, 0xFFC7C5EA);
        // Resolves the skin again at draw time; skin may be null, in which case the title,
        // description and abilities fall back to catalog info or fixed text.
        String currentSkin = MineSkinCatalog.appliedSkinName(pickaxe, skinName); var skin = MineSkinPowers.skin(pickaxe, currentSkin);
        // cursor starts 9 pixels into the card minus scrollOffset, so scrolling moves all content
        // up together; contentWidth keeps 26 pixels for margins and the scroll bar.
        boolean standard = MineSkinCatalog.isDefaultSkinName(currentSkin); int textX = cx + 9, contentWidth = cw - 26, cursor = cy + 9 - scrollOffset;
        // The region set by m_280588_ is the card inset by 4 pixels and stays in force until
        // m_280618_ after the abilities.
        g.m_280588_(cx + 4, cy + 4, cx + cw - 5, cy + ch - 4); g.m_280056_(f_96547_, "SKIN APLICADA", textX, cursor, SUBTLE, false); cursor += 13;
        Component title = skin != null ? skin.title() : Component.m_237113_(currentSkin);
        // The title is drawn at 1.28x scale inside an m_85836_/m_85849_ pair, so cursor advances
        // 21 instead of the usual 13.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(textX, cursor, 0.0F); g.m_280168_().m_85841_(1.28F, 1.28F, 1F); g.m_280614_(f_96547_, title, 0, 0, TEXT, false); g.m_280168_().m_85849_(); cursor += 21;
        g.m_280509_(textX, cursor, cx + cw - 11, cursor + 1, 0xFFD5D1ED); cursor += 8;
        g.m_280056_(f_96547_, "DESCRIÇÃO", textX, cursor, TEXT, false); cursor += 13;
        String description = MineSkinCatalog.skinInfo(pickaxe, "panel_skin_description");
        // A resolved skin's description wins over catalog text. Only without a skin does a blank
        // catalog value fall back to one of two fixed sentences, chosen by standard.
        if (skin != null) description = skin.description; else if (description.isBlank()) description = standard ? "Visual original da Picareta da Mina." : "Visual personalizado aplicado à Picareta da Mina.";
        cursor = drawParagraph(g, description, textX, cursor, contentWidth, SUBTLE) + 8; g.m_280509_(textX, cursor, cx + cw - 11, cursor + 1, 0xFFD5D1ED); cursor += 8;
        g.m_280056_(f_96547_, "HABILIDADES DA SKIN", textX, cursor, TEXT, false); cursor += 16;
        if (skin != null) { CompoundTag config = MineSkinPowers.values(pickaxe);
            for (MineSkinPowers.Entry entry : MineSkinPowers.available(skin, pickaxe)) {
                // Timing text from the config tag is appended after a space only when it is
                // non-empty.
                String time = entry.timing(config); String details = entry.details() + (time.isEmpty() ? "" : " " + time);
                cursor = drawAbility(g, entry.name(), details, textX, cursor, contentWidth);
            }
        } else { String details = MineSkinCatalog.skinInfo(pickaxe, "panel_skin_abilities");
            if (details.isBlank()) details = standard ? "A skin padrão não possui habilidades especiais." : "Nenhuma habilidade especial cadastrada para esta skin.";
            cursor = drawParagraph(g, details, textX, cursor, contentWidth, SUBTLE);
        }
        // maxScroll is how far the unscrolled content end, cursor + scrollOffset plus 8 pixels of
        // padding, runs past the card's inner bottom at cy + ch - 5. Content ending at cy + 160
        // unscrolled gives 160 + 8 - 136 = 32. scrollOffset is clamped here in case the content
        // shrank, since the wheel handler clamps only on wheel input.
        g.m_280618_(); maxScroll = Math.max(0, cursor + scrollOffset + 8 - (cy + ch - 5)); if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (maxScroll > 0) drawScrollBar(g, cx + cw - 7, cy + 5, ch - 10);
        // The 16x16 back icon is scaled by 1.125 to about 18 pixels, matching the 18x18 backAt
        // box.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x + 24, y + 184, 0.0F); g.m_280168_().m_85841_(1.125F, 1.125F, 1F); RenderSystem.enableBlend();
        g.m_280163_(backAt(mouseX, mouseY) ? BACK_HOVER : BACK, 0, 0, 0, 0, 16, 16, 16, 16); RenderSystem.disableBlend(); g.m_280168_().m_85849_();
        // Close wins over back; a cue plays only when the hovered target changes to a non-empty
        // one after the first frame.
        String now = closeAt(mouseX, mouseY) ? "close" : backAt(mouseX, mouseY) ? "back" : "";
        if (hoverReady && !now.equals(hovered) && !now.isEmpty()) MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);
        hovered = now; hoverReady = true; super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    private int drawAbility(GuiGraphics g, String name, String details, int atX, int atY, int maxWidth) {
        g.m_280056_(f_96547_, name, atX, atY, 0xFF278C88, false); atY += 12; atY = drawParagraph(g, details, atX, atY, maxWidth, SUBTLE); return atY + 8;
    }
    private int drawParagraph(GuiGraphics g, String value, int atX, int atY, int maxWidth, int color) {
        // Wraps at maxWidth / 0.84 so lines drawn at 0.84 scale fit maxWidth; 198 / 0.84 gives 235
        // unscaled pixels. Each line advances 10, and the returned cursor sits below the last
        // line.
        float scale = 0.84F; int splitWidth = (int) (maxWidth / scale); List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(value), splitWidth);
        for (FormattedCharSequence line : lines) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(atX, atY, 0.0F); g.m_280168_().m_85841_(scale, scale, 1F); g.m_280649_(f_96547_, line, 0, 0, color, false); g.m_280168_().m_85849_(); atY += 10; }
        return atY;
    }
    /**
     * Thumb height is proportional to the visible share but at least 18; a height of 131 with
     * maxScroll 32 gives 131 * 131 / 163 = 105. offset maps scrollOffset 0..maxScroll onto
     * 0..height - thumb, and Math.max(1, maxScroll) keeps the divisor non-zero.
     */
    private void drawScrollBar(GuiGraphics g, int atX, int atY, int height) { g.m_280509_(atX, atY, atX + 3, atY + height, 0xFFDCD8EB); int thumb = Math.max(18, height * height / (height + maxScroll)); int offset = scrollOffset * (height - thumb) / Math.max(1, maxScroll); g.m_280509_(atX, atY + offset, atX + 3, atY + offset + thumb, 0xFF6C69A5); }
    private static void texture(GuiGraphics g, ResourceLocation id, int x, int y, int w, int h) { RenderSystem.enableBlend(); g.m_280163_(id, x, y, 0, 0, w, h, w, h); RenderSystem.disableBlend(); }
    /**
     * Each wheel step moves 16 pixels against the sign of delta, so a positive delta scrolls
     * toward the top, and the result is clamped to 0..maxScroll. Input outside the card, or with
     * nothing to scroll, goes to super.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) { if (contentAt(mx, my) && maxScroll > 0) { scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(delta) * 16)); return true; } return super.m_6050_(mx, my, delta); }
    /**
     * A left click on back or close plays the press cue and then does the same thing for both, via
     * m_7379_.
     */
    @Override public boolean m_6375_(double mx, double my, int button) { if (button == 0 && (backAt(mx, my) || closeAt(mx, my))) { MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS); m_7379_(); return true; } return super.m_6375_(mx, my, button); }
    /**
     * Hands control to parent rather than passing null, so both buttons return to the previous
     * screen.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
