// Stand-in for Minecraft's GuiGraphics: records what a screen draws (text, fills, blits, items, tooltips) with its on-screen position, enough for alvemex.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import standin.Trace;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    /**
     * Does nothing here; the real flush ends the buffer source's batch so that queued draws reach
     * the screen.
     */
    public void m_280262_() {}

    private String at(int x, int y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private int text(String kind, Font font, String text, int x, int y, int color, boolean shadow) {
        Trace.add(kind, "\"" + text + "\" @" + at(x, y) + " #" + Integer.toHexString(color));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    private static String plain(FormattedCharSequence seq) {
        StringBuilder b = new StringBuilder();
        seq.m_13731_((i, style, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280614_(font, text, x, y, color, true); }
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280649_(font, text, x, y, color, true); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text == null ? 0 : text("draw", font, text, x, y, color, shadow); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return text("draw", font, text.getString(), x, y, color, shadow); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text("draw", font, plain(text), x, y, color, shadow); }
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280488_(font, text, x - font.m_92895_(text) / 2, y, color); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280430_(font, text, x - font.m_92852_(text) / 2, y, color); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { Trace.add("fill", at(x1, y1) + " to " + at(x2, y2) + " #" + Integer.toHexString(color)); }
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int color) { Trace.add("fill", at(x1, y1) + " to " + at(x2, y2) + " #" + Integer.toHexString(color) + " " + type); }
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) { Trace.add("fill", at(x1, y1) + " to " + at(x2, y2) + " #" + Integer.toHexString(from) + "->#" + Integer.toHexString(to)); }

    public void m_280637_(int x, int y, int w, int h, int color) {
        m_280509_(x, y, x + w, y + 1, color);
        m_280509_(x, y + h - 1, x + w, y + h, color);
        m_280509_(x, y + 1, x + 1, y + h - 1, color);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Only records the box; Minecraft keeps a scissor stack in which a nested box is cut to the
     * one around it, and disabling restores the outer box.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { Trace.add("scissor", at(x1, y1) + " to " + at(x2, y2)); }
    public void m_280618_() { Trace.add("scissor", "off"); }
    /**
     * The colour is ignored here; Minecraft applies it as the shader colour for later draws.
     */
    public void m_280246_(float r, float g, float b, float a) {}

    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) { m_280411_(tex, x, y, w, h, u, v, w, h, 256, 256); }
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) { m_280411_(tex, x, y, w, h, u, v, w, h, texW, texH); }

    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        Trace.add("blit", tex + " @" + at(x, y) + " " + w + "x" + h + " uv " + (int) u + "," + (int) v);
    }

    public void m_280480_(ItemStack stack, int x, int y) { if (!stack.m_41619_()) Trace.add("item", stack + " @" + at(x, y)); }
    public void m_280370_(Font font, ItemStack stack, int x, int y) { m_280302_(font, stack, x, y, null); }

    public void m_280302_(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.m_41619_()) return;
        // Only the count and the Forge decorators are drawn; Minecraft also draws the durability
        // bar and the cooldown overlay.
        String count = text != null ? text : stack.m_41613_() != 1 ? String.valueOf(stack.m_41613_()) : null;
        if (count != null) text("draw", font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF, true);
        net.minecraftforge.client.ItemDecoratorHandler.of(stack).render(this, font, stack, x, y);
    }

    /**
     * The image component is dropped here; Minecraft adds it below the text lines.
     */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) { m_280666_(font, lines, x, y); }

    public void m_280304_(Font font, Style style, int x, int y) {
        HoverEvent hover = style == null ? null : style.m_131186_();
        if (hover == null) return;
        // Entity hover events show nothing and text is not wrapped here; Minecraft shows entity
        // details when advanced tooltips are on and wraps text to half the screen width, with 200
        // as the minimum.
        Component text = hover.m_130823_(HoverEvent.Action.f_130831_);
        HoverEvent.ItemStackInfo item = hover.m_130823_(HoverEvent.Action.f_130832_);
        if (text != null) m_280557_(font, text, x, y);
        else if (item != null) m_280153_(font, item.m_130898_(), x, y);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) { // Forge gathers the item's tooltip lines through RenderTooltipEvent.GatherComponents
        List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText, TooltipComponent>> lines = new java.util.ArrayList<>();
        for (Component line : Screen.m_280152_(minecraft, stack)) lines.add(com.mojang.datafixers.util.Either.left(line));
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderTooltipEvent.GatherComponents(stack, m_280182_(), m_280206_(), lines, -1))) return;
        StringBuilder b = new StringBuilder();
        for (var line : lines) b.append(b.length() == 0 ? "" : " | ").append(line.map(net.minecraft.network.chat.FormattedText::getString, c -> "[" + c.getClass().getSimpleName() + "]"));
        Trace.add("tooltip", "\"" + b + "\" @" + at(x, y));
    }
    public void m_280557_(Font font, Component text, int x, int y) { m_280666_(font, List.of(text), x, y); }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        StringBuilder b = new StringBuilder();
        for (Component c : lines) b.append(b.length() == 0 ? "" : " | ").append(c.getString());
        Trace.add("tooltip", "\"" + b + "\" @" + at(x, y));
    }
}
