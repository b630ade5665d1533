/*
 * Client screen that shows a held pickaxe's stats and offers navigation, sale and mine-panel
 * actions. On construction and on each tick, the displayed stack is turned into an immutable
 * PanelData snapshot. The snapshot is read from the stack's PublicBukkitValues tag, with tooltip
 * text as a fallback. m_7856_ centers the frame at leftPos/topPos and rebuilds the four
 * PanelButtons; rendering and click handling then hit-test every control against that origin. A
 * context menu above the small button beside the model, and an embedded MineSessionPanelScreen
 * delivered through acceptMinePage, each take over input while active.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class MinePickaxePanelScreen extends Screen {

    /**
     * Each layer texture is drawn at the panel origin with the full GUI_W by GUI_H size, so where
     * its artwork sits comes from the image itself.
     */
    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fundo.png");
    private static final ResourceLocation AREA_PICKAXE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/area-picareta.png");
    private static final ResourceLocation AREA_BUTTONS = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/area-botoes.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar.png");
    private static final ResourceLocation CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar-hover.png");

    private static final ResourceLocation ICON_ABILITIES = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/icon_abilities.png");
    private static final ResourceLocation ICON_ENCHANTMENTS = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/icon_enchantments.png");
    private static final ResourceLocation ICON_MONITOR = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/icon_monitor.png");
    private static final ResourceLocation ICON_SELL = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/icon_sell.png");
    private static final ResourceLocation ICON_RENT = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/icon_rent.png");
    private static final ResourceLocation PICK_CONTEXT = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/effect-button.png");
    private static final ResourceLocation PICK_CONTEXT_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/effect-button-hover.png");

    /**
     * Panel size in pixels; leftPos and topPos center this rectangle, and every other offset below
     * is relative to them.
     */
    private static final int GUI_W = 276;
    private static final int GUI_H = 219;

    private static final int PICK_X = 25;
    private static final int PICK_Y = 35;
    private static final int PICK_W = 88;
    private static final int PICK_H = 143;

    private static final int BUTTONS_X = 119;
    private static final int BUTTONS_Y = 35;
    private static final int BUTTONS_W = 132;

    /**
     * Buttons are 18 high and placed 22 apart in m_7856_, which leaves a 4 pixel gap between them.
     */
    private static final int BUTTON_W = 118;
    private static final int BUTTON_H = 18;

    /**
     * ARGB colors with full alpha.
     */
    private static final int ACCENT = 0xFF6F68EC;
    private static final int TEXT = 0xFF2F2944;
    private static final int SUBTLE = 0xFF6F6B86;
    private static final int MUTED = 0xFF8D89A1;
    private static final int BUTTON_BG = 0xFFF5F5FF;
    private static final int BUTTON_HOVER = 0xFFDADAFF;
    private static final int BUTTON_BORDER = 0xFFC7C5EA;
    private static final int STAT_BG = 0xFFD7D7FD;
    private static final int STAT_HOVER = 0xFFA3A3FF;
    /**
     * Stat rows start at offset (126, 132) and step 17 down, giving rows at y offsets 132, 149 and
     * 166, each 14 high with 3 pixels between.
     */
    private static final int STAT_W = 118;
    private static final int STAT_H = 14;
    private static final int STAT_X = 126;
    private static final int STAT_Y = 132;
    private static final int STAT_SPACING = 17;
    /**
     * Sell icon size; sellButtonX places it 4 pixels in from the right edge of a stat row.
     */
    private static final int SELL_SIZE = 12;
    private static final int CONTEXT_BUTTON_SIZE = 14;
    /**
     * The context menu opens upward from the button at (96, 160); its height comes from
     * contextMenuHeight using the pad, row height and gap below.
     */
    private static final int CONTEXT_BUTTON_X = 96;
    private static final int CONTEXT_BUTTON_Y = 160;
    private static final int CONTEXT_MENU_W = 153;
    private static final int CONTEXT_MENU_PAD = 4;
    private static final int CONTEXT_MENU_ROW_H = 19;
    private static final int CONTEXT_MENU_GAP = 3;

    /**
     * Groups digits with Brazilian Portuguese symbols, which use a period as separator, so 1234567
     * formats as 1.234.567.
     */
    private static final DecimalFormat NUMBER = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));

    /**
     * Rebuilt each time m_7856_ runs; click and hover code scan it in order, so the first match
     * wins.
     */
    private final List<PanelButton> buttons = new ArrayList<>();
    /**
     * Stack being displayed; the tick method replaces it whenever the current stack differs.
     */
    private ItemStack displayedStack;
    /**
     * Values parsed from displayedStack; always reassigned together with it so the two stay in
     * step.
     */
    private PanelData data;
    private int leftPos;
    private int topPos;
    /**
     * Limits the open sound to once per screen instance even when m_7856_ runs more than once.
     */
    private boolean openSoundPlayed;
    /**
     * Key of the control under the cursor at the last hover check; hoverReady is false until the
     * first check after layout.
     */
    private String hoveredControl = "";
    private boolean hoverReady;
    private boolean contextMenuOpen;
    /**
     * Non-null while the mine page replaces the main panel in rendering and input.
     */
    private MineSessionPanelScreen minePage;
    /**
     * Set by openMinePageFromCommand; the tick method then skips the held-item checks, and close
     * and escape on the mine page try back() first.
     */
    private boolean commandMinePanel;
    /**
     * Millisecond deadline before which a full mine page message may create a new page; while it
     * is 0 such messages are ignored.
     */
    private long mineRequestedUntil;

    /**
     * Entry point for mine page data. Update-only messages refresh an existing page and are
     * dropped otherwise; a full message creates the page when needed, closes the context menu and
     * loads the fields.
     */
    void acceptMinePage(String[] fields, boolean updateOnly) {
        if (updateOnly) {
            if (minePage != null) minePage.read(fields);
            return;
        }
        // A new mine page is only opened while a request is still pending.
        if (minePage == null && System.currentTimeMillis() > mineRequestedUntil) return;
        // The constructor receives the inverse of commandMinePanel.
        if (minePage == null) minePage = new MineSessionPanelScreen(!commandMinePanel);
        // Closed so that a menu left open does not reappear over the main panel after leaving the
        // mine page.
        contextMenuOpen = false;
        minePage.read(fields);
    }

    /**
     * Marks the panel as command driven and opens a 4000 ms window, so the full-message path in
     * acceptMinePage does not discard these fields.
     */
    void openMinePageFromCommand(String[] fields) {
        commandMinePanel = true;
        mineRequestedUntil = System.currentTimeMillis() + 4000L;
        acceptMinePage(fields, false);
    }

    /**
     * When back() returns false, the page is dropped and the main panel draws again.
     */
    private void backFromMinePage() {
        MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
        if (minePage != null && !minePage.back()) minePage = null;
    }

    /**
     * A null stack becomes ItemStack.f_41583_; otherwise the m_41777_ result is stored, and
     * PanelData is read from whichever stack is stored.
     */
    public MinePickaxePanelScreen(ItemStack stack) {
        super(Component.m_237113_("Painel da Picareta"));
        this.displayedStack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        this.data = PanelData.from(displayedStack);
    }

    /**
     * Centers the frame from f_96543_ and f_96544_ and rebuilds the buttons, because their
     * absolute positions depend on leftPos and topPos. It resets hover state so the first frame
     * records a baseline without a sound, and it closes the context menu.
     */
    protected void m_7856_() {
        super.m_7856_();
        this.leftPos = (this.f_96543_ - GUI_W) / 2;
        this.topPos = (this.f_96544_ - GUI_H) / 2;
        if (!openSoundPlayed) {
            openSoundPlayed = true;
            MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN);
        }
        hoverReady = false;
        hoveredControl = "";
        contextMenuOpen = false;

        buttons.clear();
        // Buttons start 7 right and 9 down inside the button area and then step 22 down, putting
        // the rows at y offsets 44, 66, 88 and 110 from topPos.
        int x = leftPos + BUTTONS_X + 7;
        int y = topPos + BUTTONS_Y + 9;
        // Sub-screens receive this screen and the m_41777_ result of displayedStack.
        buttons.add(new PanelButton(x, y, BUTTON_W, BUTTON_H, ICON_ABILITIES, "Habilidades", () ->
                Minecraft.m_91087_().m_91152_(new MinePickaxeAbilitiesScreen(this, displayedStack.m_41777_()))));
        buttons.add(new PanelButton(x, y + 22, BUTTON_W, BUTTON_H, ICON_ENCHANTMENTS, "Encantamentos", () ->
                Minecraft.m_91087_().m_91152_(new MinePickaxeEnchantmentsScreen(this, displayedStack.m_41777_()))));
        // Only sends the request; the page appears later, if acceptMinePage receives a reply
        // within the window.
        buttons.add(new PanelButton(x, y + 44, BUTTON_W, BUTTON_H, ICON_MONITOR, "Painel Mina", this::requestMinePanel));
        buttons.add(new PanelButton(x, y + 66, BUTTON_W, BUTTON_H, ICON_RENT, "Alugar Picareta", () ->
                toast("Aluguel de picareta em breve.")));
    }

    public boolean m_7043_() {
        return false;
    }

    /**
     * Ties the panel to the stack returned by m_21205_. It calls m_7379_ when f_91074_ is null or
     * the stack fails MineSkinCatalog.minePickaxe, and refreshes displayedStack and data when
     * MinePanelRender.sameStack reports a change.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            m_7379_();
            return;
        }
        // A command-driven panel stays open whatever is held.
        if (commandMinePanel) return;

        ItemStack current = minecraft.f_91074_.m_21205_();
        if (!MineSkinCatalog.minePickaxe(current)) {
            m_7379_();
            return;
        }
        if (MinePanelRender.sameStack(displayedStack, current)) return;

        // Both fields change together, so rendering never pairs one stack with another stack's
        // data.
        displayedStack = current.m_41777_();
        data = PanelData.from(current);
    }

    /**
     * While a mine page exists, it draws everything inside the background and close button.
     * Otherwise the layers, model, context button, buttons and stats are drawn, with the context
     * menu last so it covers them. The hover check runs after drawing, and super rendering comes
     * before the context button tooltip.
     */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Translucent black over the whole screen; alpha 0xB4 is 180 of 255.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB4000000);

        if (minePage != null) {
            drawTexture(graphics, BG, leftPos, topPos, GUI_W, GUI_H);
            drawTexture(graphics, hoveredClose(mouseX, mouseY) ? CLOSE_HOVER : CLOSE, leftPos, topPos, GUI_W, GUI_H);
            minePage.render(graphics, this.f_96547_, leftPos, topPos, mouseX, mouseY);
            return;
        }

        drawTexture(graphics, BG, leftPos, topPos, GUI_W, GUI_H);
        drawTexture(graphics, AREA_PICKAXE, leftPos, topPos, GUI_W, GUI_H);
        drawTexture(graphics, AREA_BUTTONS, leftPos, topPos, GUI_W, GUI_H);
        drawTexture(graphics, hoveredClose(mouseX, mouseY) ? CLOSE_HOVER : CLOSE, leftPos, topPos, GUI_W, GUI_H);

        Font font = this.f_96547_;
        graphics.m_280137_(font, "PAINEL DA PICARETA", leftPos + GUI_W / 2, topPos + 11, BUTTON_BG);

        // The model is centered horizontally in the pickaxe area, 69 pixels below its top, at
        // scale 56.
        renderModel(graphics, displayedStack, leftPos + PICK_X + PICK_W / 2, topPos + PICK_Y + 69, 56.0F);
        renderPickaxeContextButton(graphics, mouseX, mouseY);

        for (PanelButton button : buttons) renderButton(graphics, mouseX, mouseY, button);

        int sx = leftPos + STAT_X;
        int sy = topPos + STAT_Y;
        // Each value is formatted with NUMBER and drawn in its own row, STAT_SPACING apart.
        renderStat(graphics, mouseX, mouseY, sx, sy, NUMBER.format(data.points) + " Pontos", StatType.POINTS);
        renderStat(graphics, mouseX, mouseY, sx, sy + STAT_SPACING, NUMBER.format(data.fragments) + " Fragmentos", StatType.FRAGMENTS);
        renderStat(graphics, mouseX, mouseY, sx, sy + STAT_SPACING * 2, NUMBER.format(data.blocks) + " Blocos", StatType.BLOCKS);

        if (contextMenuOpen) renderPickaxeContextMenu(graphics, mouseX, mouseY);

        checkHoverSound(mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // No tooltip while the menu is open, since the menu is then on screen.
        if (contextButtonAt(mouseX, mouseY) && !contextMenuOpen)
            graphics.m_280557_(font, Component.m_237113_("Menu da Picareta"), mouseX, mouseY);
    }

    /**
     * Draws the fill, then four one-pixel border strips on top, then the icon and clipped label.
     * With an icon, the label starts 24 in and may use w - 30 pixels, which is 88 for the 118 wide
     * buttons; without one, it starts at 8 with w - 14.
     */
    private void renderButton(GuiGraphics graphics, int mouseX, int mouseY, PanelButton button) {
        boolean hovered = button.inside(mouseX, mouseY);
        int fill = hovered ? BUTTON_HOVER : BUTTON_BG;
        graphics.m_280509_(button.x, button.y, button.x + button.w, button.y + button.h, fill);
        graphics.m_280509_(button.x, button.y, button.x + button.w, button.y + 1, BUTTON_BORDER);
        graphics.m_280509_(button.x, button.y + button.h - 1, button.x + button.w, button.y + button.h, BUTTON_BORDER);
        graphics.m_280509_(button.x, button.y, button.x + 1, button.y + button.h, BUTTON_BORDER);
        graphics.m_280509_(button.x + button.w - 1, button.y, button.x + button.w, button.y + button.h, BUTTON_BORDER);

        if (button.icon != null) drawIcon(graphics, button.icon, button.x + 4, button.y + 1);
        int textX = button.x + (button.icon == null ? 8 : 24);
        graphics.m_280056_(f_96547_, clip(button.label, button.w - (button.icon == null ? 14 : 30)), textX, button.y + 5, TEXT, false);
    }

    private boolean contextButtonAt(double mouseX, double mouseY) {
        return inside(mouseX, mouseY, leftPos + CONTEXT_BUTTON_X, topPos + CONTEXT_BUTTON_Y, CONTEXT_BUTTON_SIZE, CONTEXT_BUTTON_SIZE);
    }

    /**
     * True when MineSkinPowers finds an entry for the stack and skin name, which adds the
     * "Habilidades Especiais" row as row 0.
     */
    private boolean hasSpecialSkinAbilities() {
        return MineSkinPowers.skin(displayedStack, data.skinName) != null;
    }

    private int contextMenuRowCount() {
        return hasSpecialSkinAbilities() ? 2 : 1;
    }

    /**
     * Adds the top and bottom pad, the rows and the gaps between rows: one row gives 8 + 19 = 27,
     * and two rows give 8 + 38 + 3 = 49.
     */
    private int contextMenuHeight() {
        return CONTEXT_MENU_PAD * 2 + contextMenuRowCount() * CONTEXT_MENU_ROW_H + (contextMenuRowCount() - 1) * CONTEXT_MENU_GAP;
    }

    private int contextMenuX() {
        return leftPos + CONTEXT_BUTTON_X;
    }

    /**
     * The menu bottom sits 4 pixels above the button, so with two rows its top is 160 - 49 - 4 =
     * 107 below topPos.
     */
    private int contextMenuY() {
        return topPos + CONTEXT_BUTTON_Y - contextMenuHeight() - 4;
    }

    /**
     * Row 0 starts after the pad; row 1 is 22 lower, the row height plus the gap.
     */
    private int contextItemY(int row) {
        return contextMenuY() + CONTEXT_MENU_PAD + row * (CONTEXT_MENU_ROW_H + CONTEXT_MENU_GAP);
    }

    /**
     * Returns the row index under the cursor, or -1; hit areas exclude the menu pad, and nothing
     * matches while the menu is closed.
     */
    private int hoveredContextItem(double mouseX, double mouseY) {
        if (!contextMenuOpen) return -1;
        for (int row = 0; row < contextMenuRowCount(); ++row) {
            if (inside(mouseX, mouseY, contextMenuX() + CONTEXT_MENU_PAD, contextItemY(row),
                    CONTEXT_MENU_W - CONTEXT_MENU_PAD * 2, CONTEXT_MENU_ROW_H)) return row;
        }
        return -1;
    }

    /**
     * Scales the 8 by 8 texture by 1.75 to fill the 14 pixel button and translates it to z 490.
     * The highlight and hover texture also stay on while the menu is open.
     */
    private void renderPickaxeContextButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + CONTEXT_BUTTON_X;
        int y = topPos + CONTEXT_BUTTON_Y;
        boolean hovered = contextButtonAt(mouseX, mouseY) || contextMenuOpen;
        if (hovered) graphics.m_280509_(x - 1, y - 1, x + CONTEXT_BUTTON_SIZE + 1, y + CONTEXT_BUTTON_SIZE + 1, 0x77FFFFFF);
        RenderSystem.enableBlend();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 490.0F);
        graphics.m_280168_().m_85841_(1.75F, 1.75F, 1.0F);
        graphics.m_280163_(hovered ? PICK_CONTEXT_HOVER : PICK_CONTEXT, 0, 0, 0.0F, 0.0F, 8, 8, 8, 8);
        graphics.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }

    /**
     * Drawn at z 520, above the context button's 490, with an offset shadow, border strips and one
     * strip per row; row labels are clipped to 153 - 18 = 135 pixels.
     */
    private void renderPickaxeContextMenu(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = contextMenuX();
        int y = contextMenuY();
        int h = contextMenuHeight();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 520.0F);
        graphics.m_280509_(x + 2, y + 3, x + CONTEXT_MENU_W + 3, y + h + 3, 0x650E0D21);
        graphics.m_280509_(x, y, x + CONTEXT_MENU_W, y + h, 0xFFF5F4FF);
        graphics.m_280509_(x, y, x + CONTEXT_MENU_W, y + 1, 0xFF9893D9);
        graphics.m_280509_(x, y + h - 1, x + CONTEXT_MENU_W, y + h, 0xFF9893D9);
        graphics.m_280509_(x, y, x + 1, y + h, 0xFF9893D9);
        graphics.m_280509_(x + CONTEXT_MENU_W - 1, y, x + CONTEXT_MENU_W, y + h, 0xFF9893D9);

        for (int row = 0; row < contextMenuRowCount(); ++row) {
            int itemY = contextItemY(row);
            boolean hovered = hoveredContextItem(mouseX, mouseY) == row;
            int itemX = x + CONTEXT_MENU_PAD;
            int itemW = CONTEXT_MENU_W - CONTEXT_MENU_PAD * 2;
            graphics.m_280509_(itemX, itemY, itemX + itemW, itemY + CONTEXT_MENU_ROW_H, hovered ? 0xFFD8D5FF : 0xFFEAE9FB);
            graphics.m_280509_(itemX, itemY + CONTEXT_MENU_ROW_H - 1, itemX + itemW, itemY + CONTEXT_MENU_ROW_H, hovered ? 0xFF9991EC : 0xFFD3D0EF);
            // With special abilities, row 0 is the abilities entry and row 1 the skin name;
            // without them, the single row shows the skin name.
            String label = hasSpecialSkinAbilities() && row == 0 ? "Habilidades Especiais" : data.skinName;
            graphics.m_280056_(f_96547_, clip(label, CONTEXT_MENU_W - 18), itemX + 7, itemY + 6, 0xFF332A58, false);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Captures the skin name before closing the menu. It opens the special abilities screen for
     * row 0 when that row exists, and the skin info screen for any other row.
     */
    private void selectContextItem(int row) {
        String skinName = data.skinName;
        contextMenuOpen = false;
        if (hasSpecialSkinAbilities() && row == 0) {
            Minecraft.m_91087_().m_91152_(new MinePickaxeSpecialAbilitiesScreen(this, displayedStack.m_41777_(), skinName));
        } else {
            Minecraft.m_91087_().m_91152_(new MinePickaxeSkinInfoScreen(this, displayedStack.m_41777_(), skinName));
        }
    }

    /**
     * Ties each stat row to the MineCurrencyText entry that supplies its icon and text drawing.
     */
    private enum StatType {
        POINTS(MineCurrencyText.POINTS),
        FRAGMENTS(MineCurrencyText.FRAGMENTS),
        BLOCKS(MineCurrencyText.BLOCKS);

        final MineCurrencyText style;

        StatType(MineCurrencyText style) { this.style = style; }
    }

    /**
     * Draws one stat row. Text is scaled into 96 pixels, or 82 when the sell icon shows, and
     * clamped to the range 0.41 to 0.68. A 120 pixel string at 96 gives 0.8, clamped to 0.68; a
     * 200 pixel one gives 0.48.
     */
    private void renderStat(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, String text, StatType type) {
        boolean hovered = inside(mouseX, mouseY, x, y, STAT_W, STAT_H);
        graphics.m_280509_(x, y, x + STAT_W, y + STAT_H, hovered ? STAT_HOVER : STAT_BG);

        drawIconScaled(graphics, type.style.icon, x + 3, y + 2, 10, 10);

        // Only points and fragments get a sell button; blocks never do.
        boolean sellable = type != StatType.BLOCKS;
        int textWidth = sellable && hovered ? 82 : 96;
        // Math.max(1, ...) avoids dividing by zero for an empty string.
        float scale = Math.max(0.41F, Math.min(0.68F, (float) textWidth / Math.max(1, f_96547_.m_92895_(text))));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 17, y + 4, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        type.style.draw(graphics, f_96547_, text);
        graphics.m_280168_().m_85849_();

        // The sell icon starts at x + 102, past the 82 pixel text area that begins at x + 17.
        if (sellable && hovered) {
            int bx = sellButtonX(x);
            int by = y + 1;
            if (inside(mouseX, mouseY, bx, by, SELL_SIZE, SELL_SIZE))
                graphics.m_280509_(bx - 1, by - 1, bx + SELL_SIZE + 1, by + SELL_SIZE + 1, 0x55FFFFFF);
            drawIconScaled(graphics, ICON_SELL, bx, by, SELL_SIZE, SELL_SIZE);
            if (inside(mouseX, mouseY, bx, by, SELL_SIZE, SELL_SIZE))
                graphics.m_280557_(f_96547_, Component.m_237113_(type == StatType.POINTS ? "Vender seus pontos por SafiraCoins" : "Vender seus fragmentos por SafiraCoins"), mouseX, mouseY);
        }

        // Shows the full-text tooltip only when the scaled text still overflows, and not while the
        // sell tooltip shows. That needs the 0.41 floor, for example a string over about 234
        // pixels at width 96.
        if (hovered && f_96547_.m_92895_(text) * scale > textWidth && !hoveredSellButton(mouseX, mouseY, type))
            graphics.m_280557_(f_96547_, Component.m_237113_(text), mouseX, mouseY);
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static int sellButtonX(int statX) {
        return statX + STAT_W - SELL_SIZE - 4;
    }

    /**
     * Recomputes the row position from the stat type, with fragments as the second row, so hover
     * and click code can test sell buttons outside rendering. The row test is required because the
     * icon only appears while its row is hovered.
     */
    private boolean hoveredSellButton(double mouseX, double mouseY, StatType type) {
        if (type == StatType.BLOCKS) return false;
        int sx = leftPos + STAT_X;
        int sy = topPos + STAT_Y + (type == StatType.POINTS ? 0 : STAT_SPACING);
        return inside(mouseX, mouseY, sx, sy, STAT_W, STAT_H)
                && inside(mouseX, mouseY, sellButtonX(sx), sy + 1, SELL_SIZE, SELL_SIZE);
    }

    /**
     * Sends a chat command chosen by stat type; nothing happens when f_91074_ or its f_108617_ is
     * null.
     */
    private void requestSale(StatType type) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) return;
        minecraft.f_91074_.f_108617_.m_246623_(type == StatType.POINTS ? "starfarm vender pontos" : "starfarm vender fragmentos");
    }

    /**
     * Scales a 16 by 16 texture into w by h; a size of 10 gives the factor 0.625.
     */
    private void drawIconScaled(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h) {
        RenderSystem.enableBlend();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(w / 16.0F, h / 16.0F, 1.0F);
        graphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }

    /**
     * Draws the texture at its own size, one texture pixel per screen pixel.
     */
    private void drawTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h) {
        RenderSystem.enableBlend();
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, w, h, w, h);
        RenderSystem.disableBlend();
    }

    private void drawIcon(GuiGraphics graphics, ResourceLocation texture, int x, int y) {
        drawIconSized(graphics, texture, x, y, 16, 16);
    }

    private void drawIconSized(GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h) {
        RenderSystem.enableBlend();
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, w, h, w, h);
        RenderSystem.disableBlend();
    }

    /**
     * 13 by 13 close hit area at (243, 9) from the panel origin, used both by the main panel and
     * while the mine page is shown.
     */
    private boolean hoveredClose(double mouseX, double mouseY) {
        int x = leftPos + 243;
        int y = topPos + 9;
        return mouseX >= x && mouseX < x + 13 && mouseY >= y && mouseY < y + 13;
    }

    /**
     * Finds a key for the control under the cursor, in the same priority order that clicks use. It
     * plays the hover cue when the key changes to a non-empty one; moving onto empty space updates
     * the key silently.
     */
    private void checkHoverSound(int mouseX, int mouseY) {
        String control;
        // While the menu is open, only menu rows and the context button count, matching clicks,
        // which close the menu anywhere else.
        if (contextMenuOpen && hoveredContextItem(mouseX, mouseY) >= 0) control = "context-item-" + hoveredContextItem(mouseX, mouseY);
        else if (contextButtonAt(mouseX, mouseY)) control = "context-button";
        else if (contextMenuOpen) control = "";
        else if (hoveredClose(mouseX, mouseY)) control = "close";
        else if (hoveredSellButton(mouseX, mouseY, StatType.POINTS)) control = "sell-points";
        else if (hoveredSellButton(mouseX, mouseY, StatType.FRAGMENTS)) control = "sell-fragments";
        else {
            control = "";
            for (int index = 0; index < buttons.size(); ++index) {
                if (buttons.get(index).inside(mouseX, mouseY)) {
                    control = "button-" + index;
                    break;
                }
            }
        }
        // The first call after layout only stores a baseline, so opening or re-laying out with the
        // cursor over a control is silent.
        if (!hoverReady) {
            hoverReady = true;
            hoveredControl = control;
            return;
        }
        if (!control.equals(hoveredControl)) {
            hoveredControl = control;
            if (!control.isEmpty()) MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);
        }
    }

    /**
     * The order of checks sets priority: mine page, context button, open menu, close, sell
     * buttons, then panel buttons. Each handled click returns true, so later checks never see it.
     */
    public boolean m_6375_(double mouseX, double mouseY, int mouseButton) {
        if (minePage != null) {
            if (mouseButton == 0 && hoveredClose(mouseX, mouseY)) {
                // A command-driven page tries back() first and only calls m_7379_ when that
                // returns false; otherwise the close button calls it directly.
                if (!commandMinePanel || !minePage.back()) m_7379_();
            } else if (!minePage.click(mouseX, mouseY, mouseButton)) {
                // A click the page does not handle counts as a back step.
                backFromMinePage();
            }
            return true;
        }
        // Checked before the open-menu branch, so clicking the button again closes the menu.
        if (mouseButton == 0 && contextButtonAt(mouseX, mouseY)) {
            MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
            contextMenuOpen = !contextMenuOpen;
            return true;
        }
        if (contextMenuOpen) {
            if (mouseButton == 0) {
                int row = hoveredContextItem(mouseX, mouseY);
                if (row >= 0) {
                    MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
                    selectContextItem(row);
                    return true;
                }
            }
            // Any other click while the menu is open only closes it and is consumed, so the
            // control underneath needs a second click.
            contextMenuOpen = false;
            return true;
        }
        if (mouseButton == 0 && hoveredClose(mouseX, mouseY)) {
            MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
            this.m_7379_();
            return true;
        }
        if (mouseButton == 0) {
            if (hoveredSellButton(mouseX, mouseY, StatType.POINTS)) {
                MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
                requestSale(StatType.POINTS);
                return true;
            }
            if (hoveredSellButton(mouseX, mouseY, StatType.FRAGMENTS)) {
                MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
                requestSale(StatType.FRAGMENTS);
                return true;
            }
            for (PanelButton button : buttons) {
                if (button.inside(mouseX, mouseY)) {
                    MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
                    button.onClick.run();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, mouseButton);
    }

    /**
     * Key 256 is GLFW escape. On the mine page it steps back, and a command-driven panel calls
     * m_7379_ once back() returns false; with the menu open, it only closes the menu.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (minePage != null && keyCode == 256) {
            if (commandMinePanel) {
                if (!minePage.back()) m_7379_();
            } else backFromMinePage();
            return true;
        }
        if (contextMenuOpen && keyCode == 256) {
            contextMenuOpen = false;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Sends the text in light purple through m_5661_ with true as the second argument, only when
     * f_91074_ exists.
     */
    private void toast(String text) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null)
            minecraft.f_91074_.m_5661_(Component.m_237113_(text).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Opens the 4000 ms acceptance window before sending, so a reply that arrives in time opens
     * the mine page.
     */
    private void requestMinePanel() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) return;
        mineRequestedUntil = System.currentTimeMillis() + 4000L;
        minecraft.f_91074_.f_108617_.m_246623_("mina painel aba");
    }

    private void runCommand(String command) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) return;
        minecraft.m_91152_(null);
        minecraft.f_91074_.f_108617_.m_246623_(command);
    }

    /**
     * Returns "-" for null or blank text and the text unchanged when it fits. Otherwise it returns
     * the prefix m_92834_ gives for the width minus the ellipsis width, with that width at least
     * 8, plus "…".
     */
    private String clip(String text, int width) {
        if (text == null || text.isBlank()) return "-";
        if (f_96547_.m_92895_(text) <= width) return text;
        return f_96547_.m_92834_(text, Math.max(8, width - f_96547_.m_92895_("…"))) + "…";
    }

    private static void renderModel(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale) {
        MinePanelRender.item(graphics, stack, centerX, centerY, scale);
    }

    /**
     * Button position, size, icon, label and action; inside uses the same half-open test as the
     * static helper.
     */
    private record PanelButton(int x, int y, int w, int h, ResourceLocation icon, String label, Runnable onClick) {
        boolean inside(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    /**
     * Values shown by the panel, read once per stack. The constructor repeats the blank-name
     * defaults of from, so they also hold for direct construction.
     */
    private static final class PanelData {
        final long points;
        final long fragments;
        final long blocks;
        final String skinName;
        final String ownerName;

        private PanelData(long points, long fragments, long blocks, String skinName, String ownerName) {
            this.points = points;
            this.fragments = fragments;
            this.blocks = blocks;
            this.skinName = skinName == null || skinName.isBlank() ? "Padrão" : skinName;
            this.ownerName = ownerName == null || ownerName.isBlank() ? "-" : ownerName;
        }

        /**
         * Reads the five PublicBukkitValues entries first. Blocks, skin and owner fall back to
         * tooltip lines when zero or blank, while points and fragments have no fallback. Negative
         * counts are clamped to 0, and blank names become "Padrão" and "-".
         */
        static PanelData from(ItemStack stack) {
            long points = readBukkitLong(stack, "starfirafarms:panel_points");
            long fragments = readBukkitLong(stack, "starfirafarms:panel_fragments");
            long blocks = readBukkitLong(stack, "starfirafarms:panel_blocks");
            String skinName = readBukkitString(stack, "starfirafarms:panel_skin");
            String ownerName = readBukkitString(stack, "starfirafarms:panel_owner");
            // Tooltip lines are built even when every tag value is present.
            List<String> lines = tooltipLines(stack);
            if (blocks <= 0L) blocks = extractNumber(lines, "Blocos -");
            if (skinName.isBlank()) skinName = extractText(lines, "Skin -");
            if (ownerName.isBlank()) ownerName = extractText(lines, "Proprietário -");
            return new PanelData(Math.max(0L, points), Math.max(0L, fragments), Math.max(0L, blocks),
                    skinName.isBlank() ? "Padrão" : skinName, ownerName.isBlank() ? "-" : ownerName);
        }

        /**
         * Collects each tooltip line's text after ChatFormatting.m_126649_, trimmed, skipping
         * blank ones; an empty or null stack gives an empty list.
         */
        private static List<String> tooltipLines(ItemStack stack) {
            Minecraft minecraft = Minecraft.m_91087_();
            List<String> lines = new ArrayList<>();
            if (stack == null || stack.m_41619_()) return lines;
            for (Component line : stack.m_41651_(minecraft.f_91074_, TooltipFlag.Default.f_256752_)) {
                String raw = ChatFormatting.m_126649_(line.getString());
                if (raw != null && !raw.isBlank()) lines.add(raw.trim());
            }
            return lines;
        }

        /**
         * Uses the first line containing the marker whose tail has digits, dropping every
         * non-digit, so "Blocos - 1.234" yields 1234. A parse failure, such as more digits than a
         * long holds, moves on to the next line; no match gives 0.
         */
        private static long extractNumber(List<String> lines, String marker) {
            for (String line : lines) {
                int index = line.indexOf(marker);
                if (index < 0) continue;
                String digits = line.substring(index + marker.length()).replaceAll("[^0-9]", "");
                if (!digits.isBlank()) {
                    try { return Long.parseLong(digits); } catch (Exception ignored) {}
                }
            }
            return 0L;
        }

        /**
         * Returns the trimmed text after the marker on the first matching line, even when that
         * text is empty; no match gives an empty string.
         */
        private static String extractText(List<String> lines, String marker) {
            for (String line : lines) {
                int index = line.indexOf(marker);
                if (index < 0) continue;
                return line.substring(index + marker.length()).trim();
            }
            return "";
        }

        /**
         * A missing key, or an exception while reading it with m_128454_, gives 0.
         */
        private static long readBukkitLong(ItemStack stack, String key) {
            CompoundTag tag = bukkitValues(stack);
            if (tag == null || !tag.m_128441_(key)) return 0L;
            try { return tag.m_128454_(key); } catch (Exception ignored) { return 0L; }
        }

        private static String readBukkitString(ItemStack stack, String key) {
            CompoundTag tag = bukkitValues(stack);
            if (tag == null || !tag.m_128441_(key)) return "";
            try { return tag.m_128461_(key); } catch (Exception ignored) { return ""; }
        }

        /**
         * Returns the nested PublicBukkitValues compound only when it exists with tag type 10, the
         * NBT compound id; otherwise it returns null, which the readers turn into defaults.
         */
        private static CompoundTag bukkitValues(ItemStack stack) {
            if (stack == null || !stack.m_41782_()) return null;
            CompoundTag root = stack.m_41783_();
            if (root == null || !root.m_128425_("PublicBukkitValues", 10)) return null;
            return root.m_128469_("PublicBukkitValues");
        }
    }
}
