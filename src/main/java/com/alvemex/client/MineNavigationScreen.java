/*
 * Replaces the chest screen of the two mine navigation menus with a custom panel, and forwards
 * clicks on its drawn buttons to the underlying chest menu. The static opening handler swaps the
 * screen in when a three-row-id container opens with one of two exact titles, and that title
 * decides between home mode and list mode. m_7856_ fits the fixed 276×219 panel to the window and
 * stores its origin and scale. Rendering and clicks both map the mouse into panel space and use
 * the same button method, so hover highlights and click targets always agree.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.net.URI;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scale-to-fit replacement for the two mine navigation chests. Clicking a tile forwards the real slot
 * click to the chest menu. Escape or the inventory key closes the panel; hovering and clicking play UI sounds.
 */
@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MineNavigationScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Panel size in unscaled units; every hitbox and draw call below uses coordinates inside this
     * box.
     */
    private static final int W = 276;
    private static final int H = 219;
    /**
     * Titles are compared exactly, including the leading ✦, so any other container title keeps the
     * normal screen.
     */
    private static final String HOME = "✦ Central de Minas";
    private static final String LIST = "✦ Seus Mineradores";
    private static final URI SHOP = URI.create("https://store.example/loja/acessos");
    private static final ResourceLocation MENU =
        new ResourceLocation("alvemex", "textures/gui/mine_navigation/menu.png");
    private static final ResourceLocation BG =
        new ResourceLocation("alvemex", "textures/gui/mine_navigation/background.png");
    private static final int FOOTER_COLOR = 0x677CB5;
    /**
     * True for the miner list, false for the home menu; fixed when the screen is built from the
     * chest title.
     */
    private final boolean list;
    /**
     * Guards the open sound so it plays once per screen instance, even if m_7856_ runs again.
     */
    private boolean opened;
    /**
     * Last button under the mouse, or -1; starting at -1 lets the first hover over a button play a
     * sound.
     */
    private int hoverSlot = -1;
    private int x0;
    private int y0;
    private float scale = 1F;

    private MineNavigationScreen(ChestMenu menu, Inventory inv, Component title, boolean list) {
        super(menu, inv, title);
        this.list = list;
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // Only a ContainerScreen whose menu m_39265_ returns 3 is considered, so a chest with a
        // matching title but another layout is left alone.
        if (event.getNewScreen() instanceof ContainerScreen vanilla && vanilla.m_6262_().m_39265_() == 3) {
            String title = vanilla.m_96636_().getString();
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && (HOME.equals(title) || LIST.equals(title))) {
                event.setNewScreen(new MineNavigationScreen(vanilla.m_6262_(), mc.f_91074_.m_150109_(),
                    vanilla.m_96636_(), LIST.equals(title)));
            }
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (!opened) {
            opened = true;
            MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN);
        }
        // Fits the panel inside the window with 8 units of margin per side, never enlarges it and
        // never shrinks it below 0.28; e.g. a 300×200 window gives min(284/276, 184/219) = 0.840.
        scale = Math.max(0.28F, Math.min(1F, Math.min((f_96543_ - 16) / (float) W, (f_96544_ - 16) / (float) H)));
        // Centres the scaled panel; for that 300×200 example, x0 = round((300 − 231.9)/2) = 34 and
        // y0 = round((200 − 184)/2) = 8.
        x0 = Math.round((f_96543_ - W * scale) / 2F);
        y0 = Math.round((f_96544_ - H * scale) / 2F);
    }

    /**
     * Left and top edges are inclusive and right and bottom edges exclusive, so adjacent boxes
     * never both claim a point.
     */
    private static boolean hit(float mx, float my, int l, int t, int r, int b) {
        return mx >= l && mx < r && my >= t && my < b;
    }

    /**
     * Takes panel-space coordinates and returns the chest slot to click, or -1. E.g. mouse (100,
     * 50) with origin (34, 8) and scale 0.840 maps to (78.6, 50.0), which falls in list row 0 (y
     * 34 to 55), giving slot 10 if that row is shown.
     */
    private int button(float mx, float my) {
        if (list) {
            for (int i = 0; i < 7; i++) {
                // Rows are 21 units tall on a 22-unit pitch, so there is a one-unit gap between
                // them, and the last row ends at 187, above the nav strip at 189. A row only
                // counts when its slot stack fails m_41619_, the same test the draw pass uses to
                // skip it.
                if (hit(mx, my, 25, 34 + i * 22, 251, 55 + i * 22) && !f_97732_.m_38853_(10 + i).m_7993_().m_41619_()) {
                    return 10 + i;
                }
            }
            if (hit(mx, my, 25, 189, 91, 208) && !f_97732_.m_38853_(18).m_7993_().m_41619_()) {
                return 18;
            }
            // The middle nav button is always active, unlike the page buttons on either side.
            if (hit(mx, my, 104, 189, 171, 208)) {
                return 22;
            }
            if (hit(mx, my, 185, 189, 251, 208) && !f_97732_.m_38853_(26).m_7993_().m_41619_()) {
                return 26;
            }
            return -1;
        }
        if (hit(mx, my, 25, 36, 136, 107)) {
            return 11;
        }
        if (hit(mx, my, 140, 36, 251, 107)) {
            return 15;
        }
        if (hit(mx, my, 25, 111, 251, 190)) {
            return 22;
        }
        return -1;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // The mouse is mapped back into panel space by undoing the translate and scale applied
        // below.
        int now = button((mouseX - x0) / scale, (mouseY - y0) / scale);
        if (now != hoverSlot) {
            hoverSlot = now;
            // The sound plays only when entering a button, not when leaving one for empty space.
            if (now >= 0) {
                MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);
            }
        }
        var pose = g.m_280168_();
        pose.m_85836_();
        // The pose push is paired with a pop in finally, so the stack stays balanced even if
        // drawing throws.
        try {
            pose.m_252880_(x0, y0, 0.0F);
            pose.m_85841_(scale, scale, 1F);
            RenderSystem.enableBlend();
            g.m_280163_(list ? BG : MENU, 0, 0, 0, 0, W, H, W, H);
            g.m_280137_(f_96547_, list ? "Seus Mineradores" : "Central de Minas", W / 2, 12, 0xFFFFFF);
            if (list) {
                // Tracks whether any row was drawn, so the empty-list message appears only when
                // all seven slots are skipped.
                boolean any = false;
                for (int i = 0; i < 7; i++) {
                    int slot = 10 + i;
                    int y = 34 + i * 22;
                    ItemStack stack = f_97732_.m_38853_(slot).m_7993_();
                    if (stack.m_41619_()) {
                        continue;
                    }
                    any = true;
                    card(g, 25, y, 251, y + 21, now == slot);
                    g.m_280480_(stack, 31, y + 2);
                    g.m_280056_(f_96547_, f_96547_.m_92834_(stack.m_41786_().getString(), 178), 53, y + 7,
                        0xFFFFFF, false);
                }
                if (!any) {
                    g.m_280137_(f_96547_, "Nenhuma mineradora liberada.", W / 2, 98, 0x333659);
                }
                if (!f_97732_.m_38853_(18).m_7993_().m_41619_()) {
                    nav(g, 25, 91, "Anterior", now == 18);
                }
                nav(g, 104, 171, "Voltar", now == 22);
                if (!f_97732_.m_38853_(26).m_7993_().m_41619_()) {
                    nav(g, 185, 251, "Próxima", now == 26);
                }
            } else {
                tile(g, 25, 36, 136, 107, "Ir Minerar", now == 11);
                tile(g, 140, 36, 251, 107, "Seus Mineradores", now == 15);
                tile(g, 25, 111, 251, 190, "Adquirir Novas Minas", now == 22);
                // The footer text follows the hovered home tile and falls back to a generic prompt
                // when nothing is hovered.
                String status = now == 11 ? "Teleporte de 3 s · fique parado"
                    : now == 15 ? "Escolha uma mina liberada"
                    : now == 22 ? "Abrir loja de acessos no navegador" : "Escolha uma opção";
                // Centred by hand by subtracting half the measured width from the panel midline.
                g.m_280056_(f_96547_, status, W / 2 - f_96547_.m_92895_(status) / 2, 197, FOOTER_COLOR, false);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * A hot tile gets a translucent wash and a border over its whole area. Every tile gets a
     * 18-unit gradient label strip along its bottom edge, with the label drawn 12 units above the
     * bottom.
     */
    private void tile(GuiGraphics g, int l, int t, int r, int b, String label, boolean hot) {
        if (hot) {
            g.m_280509_(l, t, r, b, 0x22FFFFFF);
            g.m_280637_(l, t, r - l, b - t, 0xFFFFE9AC);
        }
        g.m_280024_(l + 1, b - 19, r - 1, b - 1, 0x313452, hot ? 0xF0222440 : 0xE02B2D48);
        g.m_280137_(f_96547_, label, (l + r) / 2, b - 12, hot ? 0xFFE8B4 : 0xFFFFFF);
    }

    private static void card(GuiGraphics g, int l, int t, int r, int b, boolean hot) {
        g.m_280509_(l, t, r, b, hot ? 0xFF595683 : 0xFF424463);
        g.m_280637_(l, t, r - l, b - t, hot ? 0xFFDBD5FF : 0xFF777AA4);
    }

    private void nav(GuiGraphics g, int l, int r, String label, boolean hot) {
        card(g, l, 189, r, 208, hot);
        g.m_280137_(f_96547_, label, (l + r) / 2, 195, 0xFFFFFF);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Other mouse buttons are reported as handled and do nothing, as are clicks that miss
        // every button.
        if (button != 0) {
            return true;
        }
        int menuSlot = button((float) (mouseX - x0) / scale, (float) (mouseY - y0) / scale);
        if (menuSlot < 0) {
            return true;
        }
        MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
        // The home shop tile closes the panel and opens the shop URI instead of sending a slot
        // click. In list mode, slot 22 is forwarded like any other slot.
        if (!list && menuSlot == 22) {
            m_7379_();
            Util.m_137581_().m_137648_(SHOP);
        } else if (f_96541_ != null && f_96541_.f_91072_ != null && f_96541_.f_91074_ != null) {
            // Sent as a PICKUP click with button 0 on the menu's f_38840_, so the chest menu
            // receives a plain left click on the chosen slot.
            f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, menuSlot, 0, ClickType.PICKUP,
                f_96541_.f_91074_);
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW escape key code; any key that matches neither check returns false.
        if (keyCode == 256 || (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode))) {
            m_7379_();
            return true;
        }
        return false;
    }
}
