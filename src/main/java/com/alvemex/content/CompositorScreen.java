/*
 * Container screen for the compositor machine. Each frame it draws the background, a progress
 * strip and four vertical bars (energy plus three fluid tanks) whose shown values ease toward the
 * menu's real values. It also draws a recipe-output preview that opens a scrollable 4×3 recipe
 * picker popup. Picking a cell sends a CompositorFilterPayload with the output item's registry
 * key, and config face cells send MachineActionPayload codes through AlveMexNetwork. Two floating
 * windows, opened by side buttons, get input before everything else, are resynced and drawn last,
 * and hide the mouse from the screen beneath them. Popup positions, drag offsets, the scroll row
 * and the anim frame counter live in fields shared by the render and input handlers.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

public final class CompositorScreen extends AbstractContainerScreen<CompositorMenu> {
    private final MachineUpgradeWindow upgradeWindow = new MachineUpgradeWindow();
    private final MachineConfigWindow machineConfigWindow = new MachineConfigWindow();
    /**
     * Builds every texture id in the "alvemex" namespace; the power button also calls it per frame
     * to pick its textures by state.
     */
    private static ResourceLocation rl(String p) {
        return new ResourceLocation("alvemex", p);
    }

    private static final ResourceLocation BG = rl("textures/gui/machines/backgrounds/compositor.png");
    private static final ResourceLocation FILTER_BG = rl("textures/gui/machines/backgrounds/machine_filter.png");
    private static final ResourceLocation CLOSE = rl("textures/gui/machines/icons/close.png");
    private static final ResourceLocation CLOSE_H = rl("textures/gui/machines/icons/close_hover.png");
    private static final ResourceLocation PIN = rl("textures/gui/machines/icons/pin.png");

    private static final ResourceLocation FILTER = rl("textures/gui/machines/icons/filter.png");
    private static final ResourceLocation FILTER_H = rl("textures/gui/machines/icons/filter_hover.png");
    private static final ResourceLocation POWER = rl("textures/gui/machines/icons/power.png");
    private static final ResourceLocation POWER_H = rl("textures/gui/machines/icons/power_hover.png");
    private static final ResourceLocation IMPROVE = rl("textures/gui/machines/icons/improvements.png");
    private static final ResourceLocation IMPROVE_H = rl("textures/gui/machines/icons/improvements_hover.png");
    private static final ResourceLocation CONFIG = rl("textures/gui/machines/icons/config.png");
    private static final ResourceLocation CONFIG_H = rl("textures/gui/machines/icons/config_hover.png");
    private static final ResourceLocation CONFIG_BG = rl("textures/gui/machines/backgrounds/machine_config.png");
    private static final ResourceLocation AUTO = rl("textures/gui/machines/icons/auto_eject.png");
    private static final ResourceLocation AUTO_H = rl("textures/gui/machines/icons/auto_eject_hover.png");

    /**
     * All four colours are ARGB with full alpha; SHADOW is the offset copy drawn under each label
     * by centeredShadow.
     */
    private static final int TEXT = 0xFF80C6FF, SHADOW = 0xFF15578D, ENERGY = 0xFF8B44F5, FLUID = 0xFF4498DB;
    /**
     * anim goes up once per background render and drives every animation. The shown values are
     * eased copies of the menu's fractions, each in 0..1 once settled.
     */
    private long anim; private float shownEnergy, shownProgress; private final float[] shownTanks = new float[3];
    /**
     * The pinned flags start true, and a drag can only begin while the matching pinned flag is
     * true, so toggling the pin locks or unlocks moving that popup.
     */
    private boolean filterOpen, filterPinned = true, filterDrag, configOpen, configPinned = true, configDrag;
    /**
     * Integer.MIN_VALUE marks a popup position as not yet placed; scroll is the first visible
     * picker row, not a pixel offset.
     */
    private int configX = Integer.MIN_VALUE, configY, filterX = Integer.MIN_VALUE, filterY, scroll; private double dragX, dragY, configDX, configDY; private AbstractButton powerButton, improvementsButton, configButton;

    public CompositorScreen(CompositorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 274 by 163 matches the size of the BG texture drawn in m_7286_.
        f_97726_ = 274;
        f_97727_ = 163;
        f_97731_ = 82;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Only the first call places the filter popup, so running this again keeps a position the
        // user dragged it to.
        if (filterX == Integer.MIN_VALUE) {
            filterX = f_97735_ + 20;
            filterY = f_97736_ + 22;
        }

        // Passes the menu's f_38840_ and button id 0 through f_91072_, and skips that when
        // f_91072_ is null; the three side buttons sit 22 px apart at x offset 247.
        powerButton = this.<AbstractButton>m_142416_(new SideBtn(f_97735_ + 247, f_97736_ + 86, "Ligar / Desligar", 0, () -> { if (Minecraft.m_91087_().f_91072_ != null) Minecraft.m_91087_().f_91072_.m_105208_(this.f_97732_.f_38840_, 0); }));
        improvementsButton = this.<AbstractButton>m_142416_(new SideBtn(f_97735_ + 247, f_97736_ + 108, "Melhorias", 1, () -> upgradeWindow.toggle(this)));
        // The config popup position is set on the first toggle only, with the same sentinel check
        // used for the filter popup.
        configButton = this.<AbstractButton>m_142416_(new SideBtn(f_97735_ + 247, f_97736_ + 130, "Configurações", 2, () -> { machineConfigWindow.toggle(this); if (configX == Integer.MIN_VALUE) { configX = f_97735_ + 73; configY = f_97736_ + 24; } }));
    }

    /**
     * Half-open test: a 8-wide box at x=100 accepts mx 100 up to but not including 108.
     */
    private boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private List<CompositorRecipe> recipes() {
        return this.f_97732_.machine.recipes();
    }

    private void bar(GuiGraphics g, int x, int y, int w, int h, float value, int color) {
        // The value is clamped to 0..1 and then scaled by the height, so 0.5 on a 70-tall bar
        // gives fill 35 and the bar fills upward from y+35.
        int fill = Math.max(0, Math.min(h, Math.round(h * Math.max(0.0F, Math.min(1.0F, value)))));
        if (fill <= 0) return;
        int top = y + h - fill;
        g.m_280509_(x, top, x + w, y + h, color);
        int glow = mixWhite(color, 0.38F);
        g.m_280509_(x, top, x + 1, y + h, glow);
        // The highlight band moves up one pixel every two frames over h+10 positions (80 for these
        // bars), and is clipped to the filled part by a and b.
        int sy = y + h - 1 - (int) (anim / 2L % (h + 10));
        int a = Math.max(top, sy - 5), b = Math.min(y + h, sy + 2);
        if (b > a) g.m_280509_(x + 1, a, x + w - 1, b, glow);
    }

    private void progressBar(GuiGraphics g, int x, int y, int w, int h, float value) {
        int fill = Math.max(0, Math.min(w, Math.round(w * Math.max(0.0F, Math.min(1.0F, value)))));
        if (fill <= 0) return;
        g.m_280509_(x, y, x + fill, y + h, 0xFFFFFFFF);
        g.m_280509_(x, y, x + fill, y + 1, 0xFFDCEEFF);
        // The sweep starts 12 px left of the bar and cycles over w+12 positions (164 for the
        // 152-wide strip); the 10 px band is clipped to 0..fill.
        int sx = x + (int) (anim / 2L % (w + 12)) - 12;
        int a = Math.max(x, sx), b = Math.min(x + fill, sx + 10);
        if (b > a) g.m_280509_(a, y + 1, b, y + h - 1, 0xFFDCEEFF);
    }

    /**
     * Blends each RGB channel toward 255 by fraction a and forces full alpha. For ENERGY at 0.38,
     * red 139 becomes 183, green 68 becomes 139 and blue 245 becomes 249.
     */
    private int mixWhite(int c, float a) {
        int r = (c >> 16) & 255, gg = (c >> 8) & 255, b = c & 255;
        r = Math.round(r + (255 - r) * a); gg = Math.round(gg + (255 - gg) * a); b = Math.round(b + (255 - b) * a);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        // Advancing the counter here makes animation speed follow the frame rate, not game ticks.
        anim++;
        g.m_280163_(BG, f_97735_, f_97736_, 0, 0, 274, 163, 274, 163);
        // Math.max(1, …) keeps a zero capacity or goal from dividing by zero; the fraction is then
        // 0.
        float e = f_97732_.energy() / (float) Math.max(1, f_97732_.capacity()); float pr = f_97732_.progress() / (float) Math.max(1, f_97732_.goal());
        // Each frame closes 12% of the gap, so a jump from 0 to 1 shows 0.12, then 0.2256,
        // settling over a few dozen frames.
        shownEnergy += (e - shownEnergy) * 0.12F; shownProgress += (pr - shownProgress) * 0.12F;
        progressBar(g, f_97735_ + 92, f_97736_ + 21, 152, 5, shownProgress);
        // Column x offsets: energy at 7, then tanks 23 px apart. The tooltip boxes in m_88315_ and
        // the label centres in m_280003_ use the same columns.
        int[] bx = {7, 30, 53, 76};
        bar(g, f_97735_ + bx[0], f_97736_ + 85, 5, 70, shownEnergy, ENERGY);
        for (int i = 0; i < 3; i++) { float t = f_97732_.tank(i) / (float) Math.max(1, f_97732_.tankCapacity()); shownTanks[i] += (t - shownTanks[i]) * 0.12F; int x = f_97735_ + bx[i + 1]; bar(g, x, f_97736_ + 85, 5, 70, shownTanks[i], FLUID); }
        renderFilterPreview(g, mx, my);
    }

    private void renderFilterPreview(GuiGraphics g, int mx, int my) {
        List<CompositorRecipe> rs = recipes(); ItemStack shown = ItemStack.f_41583_; var selected = this.f_97732_.machine.filter();
        // A selected filter whose id is not in the item registry leaves the preview empty. With no
        // filter, the preview cycles through recipe outputs, changing every 24 frames.
        if (selected != null) { var it = ForgeRegistries.ITEMS.getValue(selected); if (it != null) shown = new ItemStack(it); }
        else if (!rs.isEmpty()) shown = rs.get((int) ((anim / 24L) % rs.size())).output();
        // The preview stack is drawn scaled by 1.62, so a 16 px item covers about 26 px.
        if (!shown.m_41619_()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(f_97735_ + 19, f_97736_ + 18, 0);
            g.m_280168_().m_85841_(1.62F, 1.62F, 1.0F);
            g.m_280480_(shown, 0, 0);
            g.m_280168_().m_85849_();
        }
        // Same rectangle that m_6375_ uses to toggle the picker and m_88315_ uses for the "Filtro
        // de produção" tooltip.
        boolean hover = hit(mx, my, f_97735_ + 11, f_97736_ + 12, 50, 45);
        g.m_280168_().m_85836_();
        // The 64 px filter icon is scaled to 16 px and lifted to z 100 so it draws over the
        // preview item.
        g.m_280168_().m_252880_(f_97735_ + 43, f_97736_ + 39, 100.0F);
        g.m_280168_().m_85841_(0.25F, 0.25F, 1.0F);
        g.m_280163_(hover ? FILTER_H : FILTER, 0, 0, 0, 0, 64, 64, 64, 64);
        g.m_280168_().m_85849_();
    }

    private void centeredShadow(GuiGraphics g, String t, float cx, float y, float sc, int c) {
        g.m_280168_().m_85836_(); g.m_280168_().m_85841_(sc, sc, 1);
        // The pose is scaled by sc, so the target point is divided by sc first and half the
        // unscaled text width is subtracted to centre it on cx.
        int x = Math.round(cx / sc - f_96547_.m_92895_(t) / 2.0F), yy = Math.round(y / sc);
        // The shadow copy goes first, one scaled unit down and right, so the coloured text is
        // drawn over it.
        g.m_280056_(f_96547_, t, x + 1, yy + 1, SHADOW, false);
        g.m_280056_(f_96547_, t, x, yy, c, false);
        g.m_280168_().m_85849_();
    }

    private void tankPercent(GuiGraphics g, String t, float cx) {
        // Labels sit at y 77.2 at 0.30 scale, just above the bars that start at y 85.
        centeredShadow(g, t, cx, 77.2F, 0.30F, TEXT);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        centeredShadow(g, Component.m_237115_("block.alvemex.compositor").getString(), 137, 5, 1.0F, TEXT);
        centeredShadow(g, Math.round(f_97732_.progress() * 100F / f_97732_.goal()) + "%", 168, 20.5F, 0.58F, TEXT);
        tankPercent(g, Math.round(f_97732_.energy() * 100F / Math.max(1, f_97732_.capacity())) + "%", 9.5F);
        // Centres are 2.5 px into each 5-wide bar, at columns 30, 53 and 76.
        for (int i = 0; i < 3; i++) tankPercent(g, Math.round(f_97732_.tank(i) * 100F / Math.max(1, f_97732_.tankCapacity())) + "%", 32.5F + i * 23);
    }
    private String autoLabel() {
        // Maps the menu's autoMode to the tooltip text; any value other than 1, 2 or 3 shows
        // "Auto: Null".
        return switch (this.f_97732_.autoMode()) {
            case 1 -> "Auto: Eject";
            case 2 -> "Auto: Push";
            case 3 -> "Auto: Eject and Push";
            default -> "Auto: Null";
        };
    }

/**
 * Offsets of five 16 px face cells inside the config popup, around the machine icon drawn at
 * 54,42; the index k of a cell becomes action 40+k in m_6375_.
 */
private static final int[][] FACE_POS = {
        {54, 24},
        {37, 42},
        {71, 42},
        {37, 60},
        {54, 60}
    };

    private void renderConfig(GuiGraphics g, int mx, int my) {
        if (!configOpen) return;
        g.m_280168_().m_85836_();
        // z 370 places the config popup above the filter popup, which uses 350.
        g.m_280168_().m_252880_(0, 0, 370);
        g.m_280163_(CONFIG_BG, configX, configY, 0, 0, 128, 115, 128, 115);
        boolean hc = hit(mx, my, configX + 116, configY + 4, 8, 8);
        boolean ha = hit(mx, my, configX + 116, configY + 99, 8, 8);
        g.m_280163_(hc ? CLOSE_H : CLOSE, configX + 116, configY + 4, 0, 0, 8, 8, 8, 8);
        g.m_280163_(PIN, configX + 104, configY + 4, 0, 0, 8, 8, 8, 8);
        // A thin bar under the pin icon marks the pinned state.
        if (configPinned)
            g.m_280509_(configX + 104, configY + 13, configX + 112, configY + 14, 0xFF80C6FF);
        g.m_280163_(ha ? AUTO_H : AUTO, configX + 116, configY + 99, 0, 0, 8, 8, 8, 8);

for (int k = 0; k < 5; k++) {
    int xx = configX + FACE_POS[k][0];
    int yy = configY + FACE_POS[k][1];
 g.m_280509_(xx, yy, xx + 16, yy + 16, 0x664498DB);
}
        // The machine's own item is drawn in the centre cell that the five faces surround.
        g.m_280480_(new ItemStack(ModContent.COMPOSITOR.get()), configX + 54, configY + 42);
        g.m_280168_().m_85849_();
    }
    private void popup(GuiGraphics g, int mx, int my) {
        if (!filterOpen) return;
        // Rows are ceil(n/4) and three are visible, so 17 recipes give 5 rows and max scroll 2.
        // Clamping here fixes scroll if the recipe list shrank.
        List<CompositorRecipe> rs = recipes(); int max = Math.max(0, (rs.size() + 3) / 4 - 3); scroll = Math.min(scroll, max);
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 350); g.m_280163_(FILTER_BG, filterX, filterY, 0, 0, 128, 115, 128, 115);
        boolean hc = hit(mx, my, filterX + 116, filterY + 4, 8, 8); g.m_280163_(hc ? CLOSE_H : CLOSE, filterX + 116, filterY + 4, 0, 0, 8, 8, 8, 8); g.m_280163_(PIN, filterX + 104, filterY + 4, 0, 0, 8, 8, 8, 8); if (filterPinned) g.m_280509_(filterX + 104, filterY + 13, filterX + 112, filterY + 14, 0xFF80C6FF);
        // Four recipes per row, so the first visible index is scroll*4.
        int first = scroll * 4;
        for (int j = 0; j < 12 && first + j < rs.size(); j++) {
            // Cells are on a 22 px pitch starting at filterX+17, filterY+31. The same formula is
            // repeated in m_88315_ and m_6375_, so all three must change together.
            CompositorRecipe r = rs.get(first + j); int x = filterX + 17 + (j % 4) * 22, y = filterY + 31 + (j / 4) * 22; boolean ok = this.f_97732_.machine.canRun(r);
            // Recipes canRun rejects get a red tint; only runnable ones show the hover tint.
            if (!ok) g.m_280509_(x - 2, y - 2, x + 18, y + 18, 0x88AA2222);
            else if (hit(mx, my, x - 2, y - 2, 20, 20)) g.m_280509_(x - 2, y - 2, x + 18, y + 18, 0x555D6488);
            g.m_280480_(r.output(), x, y);
        }
        // Thumb height is the visible share of a 64 px track, minimum 12. With max 2 it is 64*3/5
        // = 38 px, and scroll 1 puts it 13 px down.
        if (max > 0) { int ty = filterY + 31, th = 64, hh = Math.max(12, th * 3 / (max + 3)), yy = ty + (th - hh) * scroll / max; g.m_280509_(filterX + 112, ty, filterX + 115, ty + th, 0x554D5270); g.m_280509_(filterX + 112, yy, filterX + 115, yy + hh, 0xFF8994C8); }
        g.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // The real coordinates are kept for the floating windows, which must still see the mouse
        // after it is moved away below.
        int actualMouseX = mx;
        int actualMouseY = my;
        // Push the mouse off-screen so nothing beneath the floating windows reacts to it
        boolean upgradeOccludes = upgradeWindow.contains(mx, my) || machineConfigWindow.contains(mx, my);
        if (upgradeOccludes) {
            mx = -100000;
            my = -100000;
        }
        this.m_280273_(g);
        // Drawing after the background helper and super lets the popups and tooltips below land
        // over the slots.
        super.m_88315_(g, mx, my, partialTick);
        this.popup(g, mx, my);
        this.renderConfig(g, mx, my);
        if (configOpen && hit(mx, my, configX + 116, configY + 99, 8, 8)) g.m_280557_(f_96547_, Component.m_237113_(autoLabel()), mx, my);
        this.m_280072_(g, mx, my);
        if (hit(mx, my, f_97735_ + 11, f_97736_ + 12, 50, 45)) g.m_280557_(f_96547_, Component.m_237113_("Filtro de produção"), mx, my);
        if (filterOpen) {
            List<CompositorRecipe> rs = recipes(); int first = scroll * 4;
            // Uses the same cell geometry as popup, and stops at the first hovered cell so at most
            // one recipe tooltip is drawn.
            for (int j = 0; j < 12 && first + j < rs.size(); j++) {
                int x = filterX + 17 + (j % 4) * 22, y = filterY + 31 + (j / 4) * 22;
                if (hit(mx, my, x - 2, y - 2, 20, 20)) {
                    CompositorRecipe r = rs.get(first + j); List<Component> tt = new ArrayList<>(); tt.add(r.output().m_41786_()); tt.add(Component.m_237113_("Energia: " + String.format(Locale.ROOT, "%,d", r.energy()) + " RF"));
                    // A fluid id missing from the registry is shown as its raw id instead of a
                    // display name.
                    for (CompositorRecipe.FluidReq f : r.fluids()) { var fl = ForgeRegistries.FLUIDS.getValue(f.fluid()); String n = fl == null ? f.fluid().toString() : fl.getFluidType().getDescription().getString(); tt.add(Component.m_237113_(n + ": " + f.amount() + " mB")); }
                    if (!this.f_97732_.machine.canRun(r)) tt.add(Component.m_237113_("Recursos insuficientes").m_130940_(ChatFormatting.RED)); g.m_280666_(f_96547_, tt, mx, my); break;
                }
            }
        }
        if (hit(mx, my, f_97735_ + 7, f_97736_ + 85, 5, 70)) g.m_280557_(f_96547_, Component.m_237113_(String.format(Locale.ROOT, "Energia: %,d / %,d RF (%.1f%%)", f_97732_.energy(), f_97732_.capacity(), f_97732_.energy() * 100F / f_97732_.capacity())), mx, my);
        int[] tx = {30, 53, 76}; for (int i = 0; i < 3; i++) if (hit(mx, my, f_97735_ + tx[i], f_97736_ + 85, 5, 70)) g.m_280557_(f_96547_, Component.m_237113_(String.format(Locale.ROOT, "Mistura %d: %,d / %,d mB (%.1f%%)", i + 1, f_97732_.tank(i), f_97732_.tankCapacity(), f_97732_.tank(i) * 100F / f_97732_.tankCapacity())), mx, my);
        // Resynced every frame with the menu's counts and the stacks in the two slots starting at
        // upgradeSlotIndex, so the window never keeps stale values.
        upgradeWindow.sync(f_97732_.f_38840_, f_97732_.potentialCount(), f_97732_.generationCount(), f_97732_.consumptionCount(), this.f_97732_.m_38853_(this.f_97732_.upgradeSlotIndex()).m_7993_(), this.f_97732_.m_38853_(this.f_97732_.upgradeSlotIndex() + 1).m_7993_());
        upgradeWindow.draw(g, this, actualMouseX, actualMouseY);
        machineConfigWindow.sync(this.f_97732_.f_38840_, this.f_97732_.machine, new ItemStack(ModContent.COMPOSITOR.get())); machineConfigWindow.draw(g, this, actualMouseX, actualMouseY);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Open floating windows get the click first; after them come the config popup, the filter
        // popup, the preview toggle and finally super.
        if (machineConfigWindow.isOpen() && machineConfigWindow.click(mx, my, button)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.click(mx, my, button)) return true;
        if (button == 0 && configOpen) {
            if (hit(mx, my, configX + 116, configY + 4, 8, 8)) { configOpen = false; return true; }
            if (hit(mx, my, configX + 104, configY + 4, 8, 8)) { configPinned = !configPinned; return true; }
            // The auto button sends action code 30 for the machine position; this screen then only
            // reads autoMode back for its label.
            if (hit(mx, my, configX + 116, configY + 99, 8, 8)) { AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(), 30)); return true; }
            for (int k = 0; k < 5; k++) if (hit(mx, my, configX + FACE_POS[k][0], configY + FACE_POS[k][1], 16, 16)) {
                AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(), 40 + k));
                return true;
            }
            // The grab offset is stored so the popup keeps the same point under the cursor while
            // m_7979_ moves it.
            if (configPinned && hit(mx, my, configX, configY, 128, 115)) { configDrag = true; configDX = mx - configX; configDY = my - configY; return true; }
        }
        if (button == 0 && filterOpen) {
            if (hit(mx, my, filterX + 116, filterY + 4, 8, 8)) { filterOpen = false; return true; }
            if (hit(mx, my, filterX + 104, filterY + 4, 8, 8)) { filterPinned = !filterPinned; return true; }
            List<CompositorRecipe> rs = recipes(); int first = scroll * 4;
            // A click on a visible cell sends the registry key of that recipe's output item;
            // canRun is not checked here, only tinted in popup.
            for (int j = 0; j < 12 && first + j < rs.size(); j++) { int x = filterX + 17 + (j % 4) * 22, y = filterY + 31 + (j / 4) * 22; if (hit(mx, my, x - 2, y - 2, 20, 20)) { AlveMexNetwork.sendToServerIfPresent(new CompositorFilterPayload(this.f_97732_.machinePos(), ForgeRegistries.ITEMS.getKey(rs.get(first + j).output().m_41720_()))); return true; } }
            if (filterPinned && hit(mx, my, filterX, filterY, 128, 115)) { filterDrag = true; dragX = mx - filterX; dragY = my - filterY; return true; }
        }
        // Toggling the picker always re-pins it, so a freshly opened popup can be dragged.
        if (button == 0 && hit(mx, my, f_97735_ + 11, f_97736_ + 12, 50, 45)) { filterOpen = !filterOpen; filterPinned = true; return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double x, double y) {
        if (machineConfigWindow.isOpen() && machineConfigWindow.drag(mx, my, f_96543_, f_96544_)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.drag(mx, my, f_96543_, f_96544_)) return true;
        // The new position is the cursor minus the stored grab offset; it is not clamped to the
        // screen.
        if (configDrag && configPinned) { configX = (int) (mx - configDX); configY = (int) (my - configDY); return true; }
        if (filterDrag && filterPinned) { filterX = (int) (mx - dragX); filterY = (int) (my - dragY); return true; }
        return super.m_7979_(mx, my, button, x, y);
    }

    /**
     * Releasing ends both popup drags unless a floating window consumed the release.
     */
    @Override
    public boolean m_6348_(double x, double y, int button) { if (machineConfigWindow.isOpen() && machineConfigWindow.release(x, y)) return true; if (upgradeWindow.isOpen() && upgradeWindow.release(x, y)) return true; configDrag = false; filterDrag = false; return super.m_6348_(x, y, button); }
    /**
     * Each wheel event moves exactly one row whatever the delta size (down when delta is
     * negative), clamped to 0..max with the same row count as popup.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) { if (machineConfigWindow.isOpen() && machineConfigWindow.scroll(mx, my)) return true; if (upgradeWindow.isOpen() && upgradeWindow.scroll(mx, my, delta)) return true; if (filterOpen && hit(mx, my, filterX, filterY, 128, 115)) { int max = Math.max(0, (recipes().size() + 3) / 4 - 3); scroll = Math.max(0, Math.min(max, scroll + (delta < 0 ? 1 : -1))); return true; } return super.m_6050_(mx, my, delta); }
    /**
     * Escape closes the config window first, then the upgrade window, one per key press; other
     * keys fall through to super.
     */
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) { if (machineConfigWindow.isOpen() && key == GLFW.GLFW_KEY_ESCAPE) { machineConfigWindow.toggle(this); return true; } if (upgradeWindow.isOpen() && key == GLFW.GLFW_KEY_ESCAPE) { upgradeWindow.toggle(this); return true; } return super.m_7933_(key, scan, modifiers); }

    /**
     * The 18 px side buttons; kind 0 is power, 1 is improvements, and any other value is drawn as
     * config.
     */
    private final class SideBtn extends AbstractButton {
        final int kind;
        final Runnable run;

        SideBtn(int x, int y, String tip, int kind, Runnable run) {
            // Sized 18 by 18 with an empty message, since only the tooltip carries the text.
            super(x, y, 18, 18, Component.m_237119_());
            this.kind = kind;
            this.run = run;
            this.m_257544_(Tooltip.m_257550_(Component.m_237113_(tip)));
        }

        @Override
        public void m_5691_() {
            this.run.run();
        }

        /**
         * Both this and the next override have empty bodies, so these buttons supply nothing
         * there.
         */
        @Override
        protected void m_168797_(NarrationElementOutput n) {
        }

        @Override
        public void m_7435_(SoundManager mgr) {
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float f) {
            // The hover variant is chosen by m_274382_; for kind 0 this choice is replaced below.
            ResourceLocation icon = (this.kind == 0 ? (this.m_274382_() ? POWER_H : POWER)
                    : (this.kind == 1 ? (this.m_274382_() ? IMPROVE_H : IMPROVE)
                            : (this.m_274382_() ? CONFIG_H : CONFIG)));
            g.m_280168_().m_85836_();
            // The 64 px icon scaled by 0.25 gives 16 px, and the +1 offset centres it inside the
            // 18 px button.
            g.m_280168_().m_252880_(this.m_252754_() + 1, this.m_252907_() + 1, 0);
            g.m_280168_().m_85841_(0.25F, 0.25F, 1.0F);
            // The power icon reflects the machine state through running(), with its own hover
            // texture.
            if (this.kind == 0) {
                g.m_280163_(this.m_274382_() ? rl("textures/gui/machines/icons/power_hover_new.png")
                        : rl(CompositorScreen.this.f_97732_.running() ? "textures/gui/machines/icons/power_on.png"
                                : "textures/gui/machines/icons/power_off.png"),
                        0, 0, 0, 0, 64, 64, 64, 64);
            } else {
                g.m_280163_(icon, 0, 0, 0, 0, 64, 64, 64, 64);
            }
            g.m_280168_().m_85849_();
        }
    }
}
