/*
 * Renders the compressor's container screen: a background, an eased energy bar and progress bar,
 * three side icons with tooltips, and two floating windows for upgrades and configuration. Each
 * frame, m_88315_ hides the mouse from the base screen when a window covers it. It then draws the
 * base content through m_7286_ and m_280003_, and finally syncs both windows and draws them on top
 * using the real mouse position. Input handlers give the config window first claim, then the
 * upgrade window, then the icon hit boxes, and only then the base screen. The anim counter and the
 * eased values are shared with the bar drawers and advance once per background draw.
 */
package com.alvemex.content;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class CompressorScreen extends AbstractContainerScreen<CompressorMenu> {
    /**
     * Both windows live as long as the screen, so their open state and position carry across
     * frames; each is synced from the menu right before it is drawn.
     */
    private final MachineUpgradeWindow upgradeWindow = new MachineUpgradeWindow();
    private final MachineConfigWindow machineConfigWindow = new MachineConfigWindow();

    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/machines/backgrounds/compressor.png");
    private static final int TEXT = 0xFF80C6FF;
    private static final int SHADOW = 0xFF15578D;
    private static final int ENERGY = 0xFF8B44F5;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Frame counter incremented in m_7286_; the bar highlights move one pixel every two counts.
     */
    private long anim;
    /**
     * Eased fraction from 0 to 1, moved 12% of the way toward the real value on each background
     * draw, so the bar slides instead of jumping.
     */
    private float shownEnergy;
    private float shownProgress;
    private static final ResourceLocation POWER = new ResourceLocation("alvemex", "textures/gui/machines/icons/power.png");
    private static final ResourceLocation POWER_H = new ResourceLocation("alvemex", "textures/gui/machines/icons/power_hover.png");
    private static final ResourceLocation IMPROVE = new ResourceLocation("alvemex", "textures/gui/machines/icons/improvements.png");
    private static final ResourceLocation IMPROVE_H = new ResourceLocation("alvemex", "textures/gui/machines/icons/improvements_hover.png");
    private static final ResourceLocation CONFIG = new ResourceLocation("alvemex", "textures/gui/machines/icons/config.png");
    private static final ResourceLocation CONFIG_H = new ResourceLocation("alvemex", "textures/gui/machines/icons/config_hover.png");

    /**
     * Draws an icon in an 18 by 18 hit box; the texture is drawn 1 pixel in, so its 16 pixels sit
     * centred in the box. The 16/tw and 16/th factors map the full tw by th texture onto 16
     * pixels; for the 64 by 64 config icon that is 0.25 on each axis. The hover texture is chosen
     * when the mouse is inside the box, with the right and bottom edges excluded.
     */
    private void icon(GuiGraphics g, ResourceLocation normal, ResourceLocation hover, int x, int y, int mx, int my, int tw, int th) {
        boolean over = mx >= x && mx < x + 18 && my >= y && my < y + 18;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 1, y + 1, 0);
        g.m_280168_().m_85841_(16f / tw, 16f / th, 1);
        g.m_280163_(over ? hover : normal, 0, 0, 0, 0, tw, th, tw, th);
        g.m_280168_().m_85849_();
    }

    public CompressorScreen(CompressorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 276 and 219 match the size of the background texture drawn in m_7286_.
        this.f_97726_ = 276;
        this.f_97727_ = 219;
        this.f_97731_ = 125;
    }

    @Override protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        ++anim;
        g.m_280163_(BG, this.f_97735_, this.f_97736_, 0, 0, 276, 219, 276, 219);
        // Math.max(1, ...) keeps a zero capacity or goal from dividing by zero; the fraction is
        // then 0 while energy or progress is 0.
        float energyTarget = f_97732_.energy() / (float) Math.max(1, f_97732_.capacity());
        float progressTarget = f_97732_.progress() / (float) Math.max(1, f_97732_.goal());
        // Easing example: with a target of 1 and a shown value of 0, the bar shows 0.12, then
        // 0.2256, and so on, and never overshoots.
        shownEnergy += (energyTarget - shownEnergy) * 0.12f;
        shownProgress += (progressTarget - shownProgress) * 0.12f;
        drawAnimatedVerticalBar(g, this.f_97735_ + 10, this.f_97736_ + 49, 9, 146, shownEnergy, ENERGY);
        drawAnimatedHorizontalBar(g, this.f_97735_ + 125, this.f_97736_ + 67, 26, 6, shownProgress, WHITE, 0xFFDCEEFF);
        // This hit box, x 238 to 256 and y 138 to 156 from the screen origin, is the same one used
        // by the tooltip in m_88315_ and the click handler in m_6375_.
        MachinePowerIcon.draw(g, this.f_97735_ + 239, this.f_97736_ + 139, f_97732_.running(), mx >= this.f_97735_ + 238 && mx < this.f_97735_ + 256 && my >= this.f_97736_ + 138 && my < this.f_97736_ + 156);
        icon(g, IMPROVE, IMPROVE_H, this.f_97735_ + 238, this.f_97736_ + 161, mx, my, 17, 19);
        icon(g, CONFIG, CONFIG_H, this.f_97735_ + 238, this.f_97736_ + 184, mx, my, 64, 64);
    }

    /**
     * Fills from the bottom up. A highlight band then sweeps upward over the filled part only,
     * moving one pixel every two frames.
     */
    private void drawAnimatedVerticalBar(GuiGraphics g, int x, int y, int w, int h, float fraction, int color) {
        // The fraction is clamped to 0 to 1 before scaling, so values outside that range from the
        // easing or the menu cannot overdraw the bar.
        int fill = Math.max(0, Math.min(h, Math.round(h * Math.max(0, Math.min(1, fraction)))));
        if (fill <= 0) return;
        int top = y + h - fill;
        g.m_280509_(x, top, x + w, y + h, color);
        // The glow colour moves each channel 38% of the way toward white and is used for a 1 pixel
        // left edge and for the sweep band.
        int glow = mixWhite(color, 0.38f);
        g.m_280509_(x, top, x + 1, y + h, glow);
        // The period is h + 10, so the band travels 10 pixels past the top before it wraps. For h
        // = 146 the period is 156 steps; at anim 0, sy is the bottom row and the band spans 5 rows
        // above it.
        int sy = y + h - 1 - (int) ((anim / 2) % (h + 10));
        int glowTop = Math.max(top, sy - 5);
        int glowBottom = Math.min(y + h, sy + 2);
        // The band is clipped to the filled area, so it is skipped entirely while it sits above
        // the fill.
        if (glowBottom > glowTop) g.m_280509_(x + 1, glowTop, x + w - 1, glowBottom, glow);
    }

    /**
     * Fills left to right, draws a glow line along the top row, and sweeps a 10 pixel glow band
     * rightward through the filled part.
     */
    private void drawAnimatedHorizontalBar(GuiGraphics g, int x, int y, int w, int h, float fraction, int color, int glow) {
        int fill = Math.max(0, Math.min(w, Math.round(w * Math.max(0, Math.min(1, fraction)))));
        if (fill <= 0) return;
        g.m_280509_(x, y, x + fill, y + h, color);
        g.m_280509_(x, y, x + fill, y + 1, glow);
        // The band starts 12 pixels left of the bar and cycles with period w + 12; for the 26
        // pixel progress bar that is 38 steps of two frames each.
        int sx = x + (int) ((anim / 2) % (w + 12)) - 12;
        int left = Math.max(x, sx);
        int right = Math.min(x + fill, sx + 10);
        // The band leaves the top and bottom rows alone and is drawn only where it overlaps the
        // fill.
        if (right > left) g.m_280509_(left, y + 1, right, y + h - 1, glow);
    }

    /**
     * Moves each RGB channel the given fraction toward 255 and forces full alpha. For example, the
     * ENERGY red channel 139 with 0.38 becomes round(139 + 116 * 0.38) = 183.
     */
    private int mixWhite(int color, float amount) {
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        red = Math.round(red + (255 - red) * amount);
        green = Math.round(green + (255 - green) * amount);
        blue = Math.round(blue + (255 - blue) * amount);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private void centeredShadow(GuiGraphics g, String text, float cx, float y, float scale, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1);
        // Both coordinates are divided by scale because drawing happens in the scaled space; the
        // text is then centred on cx by subtracting half of the width reported by f_96547_.
        int x = Math.round(cx / scale - f_96547_.m_92895_(text) / 2f);
        int textY = Math.round(y / scale);
        // The shadow is drawn first, 1 pixel down and right, so the coloured text drawn next
        // covers it.
        g.m_280056_(f_96547_, text, x + 1, textY + 1, SHADOW, false);
        g.m_280056_(f_96547_, text, x, textY, color, false);
        g.m_280168_().m_85849_();
    }

    @Override protected void m_280003_(GuiGraphics g, int mx, int my) {
        // 138 is half of the 276 pixel width, so both texts are centred on the screen.
        centeredShadow(g, f_96539_.getString(), 138f, 4f, 1f, TEXT);
        // The percentage is rounded and uses Locale.ROOT so the digits do not change with the
        // user's locale; for example, progress 37 of goal 80 gives 46.25, shown as 46%.
        centeredShadow(g, String.format(java.util.Locale.ROOT, "%d%%", Math.round(f_97732_.progress() * 100f / Math.max(1, f_97732_.goal()))), 138f, 67.3f, .58f, TEXT);
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        int actualMouseX = mx;
        int actualMouseY = my;
        // When either floating window covers the mouse, the coordinates passed below are moved far
        // off screen. Base-class hovering and the tooltips below then cannot fire through a
        // window, while the windows still get the real position.
        boolean upgradeOccludes = upgradeWindow.contains(mx, my) || machineConfigWindow.contains(mx, my);
        if (upgradeOccludes) {
            mx = -100000;
            my = -100000;
        }
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);
        // The three tooltip rows match the icon hit boxes used in m_7286_ and m_6375_.
        if (mx >= this.f_97735_ + 238 && mx < this.f_97735_ + 256) {
            int yy = my - this.f_97736_;
            String tip = yy >= 138 && yy < 156 ? "Ligar / Desligar" : yy >= 161 && yy < 179 ? "Melhorias" : yy >= 184 && yy < 202 ? "Configurações" : null;
            if (tip != null) g.m_280557_(f_96547_, Component.m_237113_(tip), mx, my);
        }
        // This box covers the energy bar drawn at x 10 and y 49, 9 wide and 146 tall, ending at
        // 195.
        if (mx >= this.f_97735_ + 10 && mx < this.f_97735_ + 19 && my >= this.f_97736_ + 49 && my < this.f_97736_ + 195) {
            g.m_280557_(f_96547_, Component.m_237113_(String.format(java.util.Locale.ROOT, "Energia: %,d / %,d RF (%.1f%%)", f_97732_.energy(), f_97732_.capacity(), f_97732_.energy() * 100f / Math.max(1, f_97732_.capacity()))), mx, my);
        }
        // The upgrade window is synced every frame with the counts and with the stacks in
        // upgradeSlotIndex and the slot right after it, then drawn after everything else so it
        // sits on top.
        upgradeWindow.sync(f_97732_.f_38840_, f_97732_.potentialCount(), f_97732_.generationCount(), f_97732_.consumptionCount(), f_97732_.m_38853_(f_97732_.upgradeSlotIndex()).m_7993_(), f_97732_.m_38853_(f_97732_.upgradeSlotIndex() + 1).m_7993_());
        upgradeWindow.draw(g, this, actualMouseX, actualMouseY);
        machineConfigWindow.sync(f_97732_.f_38840_, f_97732_.machine, new ItemStack(ModContent.PROCESSADOR_BLOCOS.get()));
        machineConfigWindow.draw(g, this, actualMouseX, actualMouseY);
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        // The config window is checked before the upgrade window, so when both overlap, the config
        // window takes the click.
        if (machineConfigWindow.isOpen() && machineConfigWindow.click(x, y, button)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.click(x, y, button)) return true;
        if (button == 0 && x >= this.f_97735_ + 238 && x < this.f_97735_ + 256 && y >= this.f_97736_ + 184 && y < this.f_97736_ + 202) { machineConfigWindow.toggle(this); return true; }
        if (button == 0 && x >= this.f_97735_ + 238 && x < this.f_97735_ + 256 && y >= this.f_97736_ + 161 && y < this.f_97736_ + 179) { upgradeWindow.toggle(this); return true; }
        // Only button 0 counts. The power click is consumed even when f_91072_ is null and nothing
        // is sent.
        if (button == 0 && x >= this.f_97735_ + 238 && x < this.f_97735_ + 256 && y >= this.f_97736_ + 138 && y < this.f_97736_ + 156) { if (Minecraft.m_91087_().f_91072_ != null) Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, 0); return true; }
        return super.m_6375_(x, y, button);
    }

    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Drag, release and scroll use the same window order as clicks; only the upgrade window's
        // scroll receives the wheel delta.
        if (machineConfigWindow.isOpen() && machineConfigWindow.drag(mx, my, f_96543_, f_96544_)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.drag(mx, my, f_96543_, f_96544_)) return true;
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override public boolean m_6348_(double mx, double my, int button) {
        if (machineConfigWindow.isOpen() && machineConfigWindow.release(mx, my)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.release(mx, my)) return true;
        return super.m_6348_(mx, my, button);
    }

    @Override public boolean m_6050_(double mx, double my, double delta) {
        if (machineConfigWindow.isOpen() && machineConfigWindow.scroll(mx, my)) return true;
        if (upgradeWindow.isOpen() && upgradeWindow.scroll(mx, my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape closes the config window first, then the upgrade window, and is consumed, so the
        // screen itself stays open until no window is open.
        if (machineConfigWindow.isOpen() && key == GLFW.GLFW_KEY_ESCAPE) { machineConfigWindow.toggle(this); return true; }
        if (upgradeWindow.isOpen() && key == GLFW.GLFW_KEY_ESCAPE) { upgradeWindow.toggle(this); return true; }
        return super.m_7933_(key, scan, modifiers);
    }
}
