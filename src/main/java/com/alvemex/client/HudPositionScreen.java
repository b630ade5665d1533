/*
 * Lets the player move and resize the HUD panel with the mouse and step the chat window and chat
 * text scales with buttons. Each frame shows the parent screen if there is one, the live panel via
 * HudOverlay, a corner resize handle and, when open, a two-entry menu. A press sets the dragging,
 * resizing or menu state that later drag events act on until a release clears it. Every change
 * goes straight to HudState or ChatDisplaySettings.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Editor cliente-only do scoreboard, posicionado sobre o próprio HUD. */
public final class HudPositionScreen extends Screen {
    private final Screen parent;
    private boolean dragging;
    private boolean resizing;
    /**
     * Offset from the panel origin to the grab point, so the panel keeps its place under the
     * pointer while dragged.
     */
    private int dx;
    private int dy;
    private boolean menu;
    private int menuX;
    private int menuY;
    /**
     * Pointer distance from the panel origin and the panel scale, both taken when a resize starts.
     */
    private double resizeStartDistance;
    private float resizeStartScale;
    private Button chatValue;
    private Button textValue;

    public HudPositionScreen() { this(null); }

    public HudPositionScreen(Screen parent) { super(Component.m_237113_("Editar interface AlveMex")); this.parent = parent; }

    @Override protected void m_7856_() {
        // The scale controls form a column 226 px in from the right edge, never left of x=5, with
        // rows at y=45 and y=88.
        int px = Math.max(5, this.f_96543_ - 226);
        int firstY = 45;
        this.m_142416_(Button.m_253074_(Component.m_237113_("−"), b -> updateChat(-0.1F)).m_252987_(px, firstY, 22, 19).m_253136_());
        // The middle buttons do nothing when pressed and only show the percentages that
        // updateLabels refreshes.
        chatValue = this.m_142416_(Button.m_253074_(Component.m_237113_(""), b -> {}).m_252987_(px + 25, firstY, 116, 19).m_253136_());
        chatValue.f_93623_ = false;
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> updateChat(0.1F)).m_252987_(px + 144, firstY, 22, 19).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("−"), b -> updateText(-0.1F)).m_252987_(px, firstY + 43, 22, 19).m_253136_());
        textValue = this.m_142416_(Button.m_253074_(Component.m_237113_(""), b -> {}).m_252987_(px + 25, firstY + 43, 116, 19).m_253136_());
        textValue.f_93623_ = false;
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> updateText(0.1F)).m_252987_(px + 144, firstY + 43, 22, 19).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Restaurar chat"), b -> { ChatDisplaySettings.reset(); updateLabels(); }).m_252987_(px, firstY + 68, 166, 20).m_253136_());
        updateLabels();
        this.m_142416_(Button.m_253074_(Component.m_237113_("Redefinir scoreboard"), b -> HudState.resetEditor())
                .m_252987_(Math.max(164, this.f_96543_ - 165), this.f_96544_ - 44, 155, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Concluir"), b -> m_7379_()).m_252987_(this.f_96543_ / 2 - 40, this.f_96544_ - 22, 80, 18).m_253136_());
    }

    /**
     * Adds the step and rounds to one decimal so float error does not build up: 1.0 + 0.1, times
     * 10, rounds to 11, which is stored as 1.1 and shown as 110%.
     */
    private void updateChat(float delta) { ChatDisplaySettings.setChatScale(Math.round((ChatDisplaySettings.chatScale() + delta) * 10F) / 10F); updateLabels(); }
    private void updateText(float delta) { ChatDisplaySettings.setTextScale(Math.round((ChatDisplaySettings.textScale() + delta) * 10F) / 10F); updateLabels(); }
    private void updateLabels() {
        if (chatValue != null) chatValue.m_93666_(Component.m_237113_("Chat " + Math.round(ChatDisplaySettings.chatScale() * 100F) + "%"));
        if (textValue != null) textValue.m_93666_(Component.m_237113_("Texto " + Math.round(ChatDisplaySettings.textScale() * 100F) + "%"));
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Desenha a tela anterior por trás, com ela como tela atual durante o próprio render.
        if (parent != null) {
            Minecraft mc = Minecraft.m_91087_(); Screen old = mc.f_91080_; mc.f_91080_ = parent;
            try { parent.m_88315_(g, mx, my, pt); } finally { mc.f_91080_ = old; }
        } else this.m_280273_(g);
        // Drawing order sets layering: parent, panel, hints, widgets, then the handle and the menu
        // on top.
        HudOverlay.renderPanels(g, this.f_96547_, this.f_96543_, this.f_96544_);
        g.m_280137_(this.f_96547_, "Arraste o scoreboard para mover • puxe o canto roxo para redimensionar", this.f_96543_ / 2, 8, 0xFFFFFFFF);
        int cfgX = Math.max(5, this.f_96543_ - 226); g.m_280056_(this.f_96547_, "Tamanho da janela do chat", cfgX, 34, 0xFFDDD8FF, false); g.m_280056_(this.f_96547_, "Tamanho do texto do chat", cfgX, 77, 0xFFDDD8FF, false);
        super.m_88315_(g, mx, my, pt);
        int hx = HudOverlay.boundX() + HudOverlay.boundW() - 7, hy = HudOverlay.boundY() + HudOverlay.boundH() - 7;
        g.m_280509_(hx - 1, hy - 1, hx + 8, hy + 8, 0xCC000000); g.m_280509_(hx, hy, hx + 7, hy + 7, 0xFFD39CFF);
        if (menu) drawMenu(g, mx, my);
    }

    private void drawMenu(GuiGraphics g, int mx, int my) {
        // The menu is shifted 800 in depth so it covers earlier drawing, and the shift is popped
        // afterwards so later drawing is not offset.
        int w = 102, h = 39; g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0.0F, 0.0F, 800.0F);
        g.m_280509_(menuX, menuY, menuX + w, menuY + h, 0xF0121017);
        String[] labels = {"Definir Default", "Mudar Formato"};
        for (int i = 0; i < 2; i++) { int yy = menuY + 2 + i * 18; boolean over = mx >= menuX + 2 && mx < menuX + w - 2 && my >= yy && my < yy + 17; if (over) g.m_280509_(menuX + 2, yy, menuX + w - 2, yy + 17, 0x884B176D); g.m_280056_(this.f_96547_, labels[i], menuX + 7, yy + 5, 0xFFFFFFFF, false); }
        g.m_280168_().m_85849_();
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        // While the menu is open, every press is consumed and closes it; only a left press inside
        // the 102×39 box also runs an action.
        if (menu) {
            if (button == 0 && mx >= menuX && mx < menuX + 102 && my >= menuY && my < menuY + 39) {
                // The row comes from integer division with the same 2 px start and 18 px pitch
                // used for drawing. A press 20 px below menuY gives (20-2)/18 = 1, while 38 px
                // gives row 2, which does nothing.
                int row = ((int) my - menuY - 2) / 18;
                // Row 0 resets the panel; row 1 cycles the format from DEFAULT to BORDERLESS to
                // SQUARE and back to DEFAULT.
                if (row == 0) HudState.resetEditor();
                else if (row == 1) { HudState.PanelFormat f = HudState.format(); HudState.setFormat(f == HudState.PanelFormat.DEFAULT ? HudState.PanelFormat.BORDERLESS : f == HudState.PanelFormat.BORDERLESS ? HudState.PanelFormat.SQUARE : HudState.PanelFormat.DEFAULT); }
                menu = false; return true;
            }
            menu = false; return true;
        }
        // The menu origin is pulled left or up so a 104×41 area fits on screen.
        if (button == 1 && HudOverlay.hit(mx, my)) { menu = true; menuX = Math.min((int) mx, this.f_96543_ - 104); menuY = Math.min((int) my, this.f_96544_ - 41); return true; }
        // The handle's 16 px hit area starts 11 px inside the bottom-right bound, so it is wider
        // than the drawn square. It is tested before the panel hit so that a press on the corner
        // resizes instead of dragging.
        int hx = HudOverlay.boundX() + HudOverlay.boundW() - 11, hy = HudOverlay.boundY() + HudOverlay.boundH() - 11;
        if (button == 0 && mx >= hx && my >= hy && mx <= hx + 16 && my <= hy + 16) { resizing = true; resizeStartScale = HudState.scale(); resizeStartDistance = Math.max(24D, Math.hypot(mx - HudOverlay.boundX(), my - HudOverlay.boundY())); return true; }
        if (button == 0 && HudOverlay.hit(mx, my)) { dragging = true; dx = (int) mx - HudOverlay.boundX(); dy = (int) my - HudOverlay.boundY(); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override public boolean m_7979_(double mx, double my, int button, double ddx, double ddy) {
        if (resizing) {
            // The new scale is the start scale times the distance ratio. Scale 1.0 at distance
            // 100, dragged to 150, asks for 1.5; HudState clamps the result to 0.6–1.6.
            double distance = Math.max(12D, Math.hypot(mx - HudOverlay.boundX(), my - HudOverlay.boundY()));
            HudState.setScale((float) (resizeStartScale * (distance / resizeStartDistance)));
            return true;
        }
        if (dragging) {
            int x = (int) mx - dx;
            int y = (int) my - dy;
            HudState.setPosition(x, y);
            return true;
        }
        return super.m_7979_(mx, my, button, ddx, ddy);
    }
    @Override public boolean m_6348_(double mx, double my, int button) { dragging = false; resizing = false; return super.m_6348_(mx, my, button); }
    @Override public void m_7379_() { if (parent != null) this.f_96541_.m_91152_(parent); else super.m_7379_(); }
    @Override public boolean m_7043_() { return false; }
}
