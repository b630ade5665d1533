// Stand-in for Minecraft's Screen: a GUI screen with title, size, widgets and the vanilla event routing to its children, enough for alvemex.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import standin.Trace;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    public final List<Renderable> f_169369_ = new ArrayList<>();
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(f_169369_)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled before the children; Minecraft's Screen also moves focus with Tab
        // and the arrow keys.
        if (keyCode == 256 && m_6913_()) { m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_6913_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        f_169369_.add(widget);
        return m_7787_(widget);
    }


    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        children.add(widget);
        narratables.add(widget);
        return widget;
    }


    protected void m_169413_() { f_169369_.clear(); children.clear(); narratables.clear(); }

    @Override
    public List<? extends GuiEventListener> m_6702_() { return children; }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    protected void m_7856_() {}
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }
    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }
    public void m_86600_() {}
    public void m_7861_() {}
    public boolean m_7043_() { return true; }
    protected void m_6697_(String text, boolean overwrite) {}

    public void m_280273_(GuiGraphics graphics) {
        // Without a level this stub draws a flat fill, where Minecraft tiles its background
        // texture.
        if (f_96541_ != null && f_96541_.f_91073_ != null) graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        else graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF3F2F1F);
    }

    public boolean m_5561_(Style style) {
        ClickEvent click = style == null ? null : style.m_131182_();
        if (click == null) return false;
        // Other click actions are only traced; Minecraft opens links after confirmation, opens
        // files and copies to the clipboard.
        if (click.m_130622_() == ClickEvent.Action.RUN_COMMAND) {
            String cmd = click.m_130623_();
            if (cmd.startsWith("/")) f_96541_.f_91074_.f_108617_.m_246623_(cmd.substring(1));
            else Trace.add("chat", "refused non-command click " + cmd);
        } else if (click.m_130622_() == ClickEvent.Action.SUGGEST_COMMAND) m_6697_(click.m_130623_(), true);
        else Trace.add("click", click.m_130622_() + " " + click.m_130623_());
        return true;
    }

    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack) {
        return stack.m_41651_(minecraft.f_91074_, TooltipFlag.Default.f_256752_);
    }

    private static boolean down(int key) { Minecraft mc = Minecraft.m_91087_(); return mc != null && InputConstants.m_84830_(mc.m_91268_().m_85439_(), key); }
    public static boolean m_96637_() { return down(341) || down(345); }
    public static boolean m_96638_() { return down(340) || down(344); }
}
