// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by click, drag and arrow keys, enough for alvemex.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();
    protected abstract void m_5697_();

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF404040);
        int knob = m_252754_() + (int) (f_93577_ * (f_93618_ - 8));
        graphics.m_280509_(knob, m_252907_(), knob + 8, m_252907_() + f_93619_, 0xFFC0C0C0);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, 0xFFFFFF);
    }

    /**
     * Adds no narration; Minecraft narrates the slider's message and its usage hints.
     */
    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_93585_(mouseX); }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { m_93585_(mouseX); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Arrows change the value at once here; Minecraft first needs Enter or Space to toggle
        // editing, and those keys return false here.
        if (keyCode != 263 && keyCode != 262) return false;
        m_93611_(f_93577_ + (keyCode == 263 ? -1.0F : 1.0F) / (f_93618_ - 8));
        return true;
    }

    private void m_93585_(double mouseX) { m_93611_((mouseX - (m_252754_() + 4)) / (f_93618_ - 8)); }

    private void m_93611_(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
}
