/*
 * Client screen for setting what each of the token generator's five non-front faces does, and for
 * setting its auto-transfer mode. Each face tile is tinted by the mode the menu reports for it,
 * and shows the block next to that face. Clicks are sent as numeric button ids through the game's
 * container-click call, and the menu handles the change. A pin toggle lets the panel be dragged.
 * The dragged position is written to MachineWindowState and read back on init, so the panel
 * reopens where it was left.
 */
package com.alvemex.content;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class TokenGeneratorConfigScreen extends AbstractContainerScreen<TokenGeneratorConfigMenu> {
    private static ResourceLocation rl(String p) { return new ResourceLocation("alvemex", p); }
    private static final ResourceLocation BG = rl("textures/gui/machines/backgrounds/machine_config.png");
    private static final ResourceLocation CLOSE = rl("textures/gui/machines/icons/close.png");
    private static final ResourceLocation CLOSE_H = rl("textures/gui/machines/icons/close_hover.png");
    private static final ResourceLocation PIN = rl("textures/gui/machines/icons/pin.png");
    private static final ResourceLocation CLEAR = rl("textures/gui/machines/icons/clear_config.png");
    private static final ResourceLocation EJECT = rl("textures/gui/machines/icons/auto_eject.png");
    private static final ResourceLocation EJECT_H = rl("textures/gui/machines/icons/auto_eject_hover.png");
    private static final int TEXT = 0xFF80C6FF;
    private static final int SHADOW = 0xFF15578D;
    /**
     * Flipped by the pin icon. It gates dragging and draws an underline below the pin.
     */
    private boolean movable;
    /**
     * True from a press inside the panel while movable until the next mouse release.
     */
    private boolean drag;
    /**
     * Offset of the press from the panel origin, so the panel keeps the same point under the
     * cursor instead of jumping to it.
     */
    private double dragX;
    private double dragY;
    // Face slot positions: top, left, right, bottom, back
    private static final int[][] XY = {{54,24},{37,42},{71,42},{37,60},{54,60}};

    /**
     * Panel size 128 by 115 matches the background blit and the bounds used to start a drag.
     */
    public TokenGeneratorConfigScreen(TokenGeneratorConfigMenu m, Inventory i, Component t) {
        super(m, i, t);
        f_97726_ = 128;
        f_97727_ = 115;
    }

    @Override
    protected void m_7856_() {
        // Runs after super, so a saved position replaces whatever position the superclass set.
        super.m_7856_();
        if (MachineWindowState.hasToken()) {
            f_97735_ = MachineWindowState.tokenX();
            f_97736_ = MachineWindowState.tokenY();
        }
    }

    private Direction front() {
        // Reads the block entity on the client level. If it is not a generator, NORTH is used so
        // the faces still resolve.
        BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(f_97732_.pos());
        return be instanceof TokenGeneratorBlockEntity generator ? generator.front() : Direction.NORTH;
    }

    private Direction[] faces() {
        // Element k pairs with XY[k]: top, left, right, bottom, back, all relative to the front.
        // The front itself is never offered.
        Direction f = front();
        return new Direction[]{Direction.UP, f.m_122428_(), f.m_122427_(), Direction.DOWN, f.m_122424_()};
    }

    /**
     * Mode 1 and mode 2 get their own colours. Mode 3 and disabled share the default colour.
     */
    private int col(int m) { return m == 1 ? 0xFF9863E7 : m == 2 ? 0xFFE43A96 : 0xFFB6BBDD; }

    private String faceName(Direction d) {
        // Uses the same relative mapping as faces(). Any direction not matched is reported as
        // Front.
        Direction f = front();
        if (d == Direction.UP) return "Top";
        if (d == Direction.DOWN) return "Bottom";
        if (d == f.m_122428_()) return "Left";
        if (d == f.m_122427_()) return "Right";
        if (d == f.m_122424_()) return "Back";
        return "Front";
    }

    private String modeName(int m) {
        // Mode codes: 1 item input, 2 item output, 3 energy input, anything else disabled.
        return m == 3 ? "Entrada de Energia" : m == 1 ? "Entrada de Itens" : m == 2 ? "Saída de Itens" : "Desativado";
    }

    private String modeHelp(int m) {
        return m == 3 ? "Recebe RF/FE pela face configurada."
                : m == 1 ? "Aceita itens válidos pela face configurada."
                : m == 2 ? "Permite retirar itens e o Auto Eject empurrá-los."
                : "Esta face não transfere itens ou energia.";
    }

    private boolean hit(double mx, double my, int x, int y, int w, int h) {
        // x and y are relative to the panel origin, and the ranges are half-open. Example: with
        // the panel at 100, x=116 and w=8 match mx from 216 up to but not including 224.
        return mx >= f_97735_ + x && mx < f_97735_ + x + w && my >= f_97736_ + y && my < f_97736_ + y + h;
    }

    private String autoLabel() {
        // Modes 1 and 2 are eject and push, 3 is both, and any other value is shown as off.
        return switch (f_97732_.autoMode()) {
            case 1 -> "Auto: Eject";
            case 2 -> "Auto: Push";
            case 3 -> "Auto: Eject and Push";
            default -> "Auto: Null";
        };
    }

    private String autoHelp() {
        return switch (f_97732_.autoMode()) {
            case 1 -> "Ejeta itens automaticamente pelas faces de saida.";
            case 2 -> "Puxa itens automaticamente pelas faces de entrada.";
            case 3 -> "Puxa entradas e ejeta saidas automaticamente.";
            default -> "Automacao de itens desativada.";
        };
    }

    private void renderNeighbor(GuiGraphics g, Direction d, int x, int y) {
        BlockState st = Minecraft.m_91087_().f_91073_.m_8055_(f_97732_.pos().m_121945_(d));
        Block b = st.m_60734_();
        // Skips air, and blocks whose item form has an empty default stack, so only blocks with a
        // real item icon are drawn.
        if (!st.m_60795_() && !b.m_5456_().m_7968_().m_41619_())
            g.m_280480_(new ItemStack(b.m_5456_()), x, y);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float p, int mx, int my) {
        g.m_280163_(BG, f_97735_, f_97736_, 0, 0, 128, 115, 128, 115);
        Direction[] fs = faces();
        for (int k = 0; k < 5; k++) {
            int x = f_97735_ + XY[k][0], y = f_97736_ + XY[k][1], m = f_97732_.mode(fs[k]);
            // Keeps the mode colour's RGB and forces alpha to 0x52 so the neighbour icon stays
            // visible. Example: mode 1 gives 0x529863E7.
            g.m_280509_(x, y, x + 16, y + 16, 0x52000000 | (col(m) & 0x00FFFFFF));
            renderNeighbor(g, fs[k], x, y);
        }
        // Machine icon in the middle, at 54,42, between the four surrounding face tiles.
        g.m_280480_(new ItemStack(ModContent.GERADOR_DE_TOKENS.get()), f_97735_ + 54, f_97736_ + 42);
        boolean hc = hit(mx, my, 116, 4, 8, 8), he = hit(mx, my, 116, 99, 8, 8);
        g.m_280163_(hc ? CLOSE_H : CLOSE, f_97735_ + 116, f_97736_ + 4, 0, 0, 8, 8, 8, 8);
        g.m_280163_(PIN, f_97735_ + 104, f_97736_ + 4, 0, 0, 8, 8, 8, 8);
        g.m_280163_(CLEAR, f_97735_ + 104, f_97736_ + 99, 0, 0, 8, 8, 8, 8);
        g.m_280163_(he ? EJECT_H : EJECT, f_97735_ + 116, f_97736_ + 99, 0, 0, 8, 8, 8, 8);
        if (movable) g.m_280509_(f_97735_ + 104, f_97736_ + 13, f_97735_ + 112, f_97736_ + 14, 0xFF80C6FF);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int x, int y) {}

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float p) {
        // Dims the world first, then super draws the panel and slots, then tooltips go on top.
        m_280273_(g);
        super.m_88315_(g, mx, my, p);
        Direction[] fs = faces();
        // Only the first hovered face gets a tooltip, and the return stops the auto tooltip from
        // also drawing.
        for (int k = 0; k < 5; k++) if (hit(mx, my, XY[k][0], XY[k][1], 16, 16)) {
            int m = f_97732_.mode(fs[k]);
            MachineTooltip.draw(g, f_96547_, List.of(Component.m_237113_(faceName(fs[k]) + " - " + modeName(m)),
                    Component.m_237113_(modeHelp(m))), mx, my, f_96543_, f_96544_);
            return;
        }
        if (hit(mx, my, 116, 99, 8, 8)) MachineTooltip.draw(g, f_96547_,
                List.of(Component.m_237113_(autoLabel()), Component.m_237113_(autoHelp())), mx, my, f_96543_, f_96544_);
    }

    // Button ids sent to the menu: 100 close, 11 clear config, 10 cycle auto mode, face ordinal cycles that face
    @Override
    public boolean m_6375_(double mx, double my, int b) {
        // Only the left button is handled here. Icons are tested before faces and dragging, so
        // clicking an icon never starts a drag.
        if (b != 0) return super.m_6375_(mx, my, b);
        if (hit(mx, my, 116, 4, 8, 8)) { Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, 100); return true; }
        if (hit(mx, my, 104, 4, 8, 8)) { movable = !movable; return true; }
        if (hit(mx, my, 104, 99, 8, 8)) { Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, 11); return true; }
        if (hit(mx, my, 116, 99, 8, 8)) { Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, 10); return true; }
        Direction[] fs = faces();
        for (int k = 0; k < 5; k++) if (hit(mx, my, XY[k][0], XY[k][1], 16, 16)) {
            // Sends the absolute Direction ordinal (0 to 5), not the tile index. These ids do not
            // overlap 10, 11 or 100.
            Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, fs[k].ordinal());
            return true;
        }
        if (movable && mx >= f_97735_ && mx < f_97735_ + f_97726_ && my >= f_97736_ && my < f_97736_ + f_97727_) {
            // Example: a press at 150,130 with the panel at 100,100 stores an offset of 50,30.
            drag = true; dragX = mx - f_97735_; dragY = my - f_97736_; return true;
        }
        return super.m_6375_(mx, my, b);
    }

    @Override
    public boolean m_7979_(double mx, double my, int b, double dx, double dy) {
        if (drag && movable) {
            // Continuing the example, a cursor at 200,180 puts the panel at 150,150. Each step is
            // saved.
            f_97735_ = (int)(mx - dragX); f_97736_ = (int)(my - dragY);
            MachineWindowState.token(f_97735_, f_97736_);
            return true;
        }
        return super.m_7979_(mx, my, b, dx, dy);
    }

    @Override
    public boolean m_6348_(double x, double y, int b) { drag = false; return super.m_6348_(x, y, b); }
}
