/*
 * Shows a small rounded info panel while the crosshair is on a block stored as an entry's sign or
 * chest position. acceptEncoded rebuilds the whole entry table from a URL-safe Base64 payload of
 * newline-separated, pipe-delimited lines and hands the swap to the client thread. render scans
 * that table every GUI frame for the targeted block, then draws three lines with {item:id}
 * placeholders turned into item names. Size and position come from HudState, and a negative
 * coordinate there means the default placement.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientInfoBar
{
    public static final String PREFIX = "[[STARFIRA_INFO_V1]]";
    /**
     * Keyed by entry id and replaced as a whole only through the execute() swap in acceptEncoded.
     */
    private static final Map<Long, Entry> ENTRIES = new HashMap<>();
    private record Entry(long id, BlockPos sign, BlockPos chest, String line1, String line2, String line3) {}

    private ClientInfoBar() {}
    public static void acceptEncoded(String encoded)
    {
        try
        {
            // Entries are built into next and published only after every line parses, so any
            // decode or number error drops the payload and keeps the previous entries.
            String raw = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            Map<Long, Entry> next = new HashMap<>();
            // A blank payload gives an empty map, which clears every entry.
            if (!raw.isBlank()) for (String line : raw.split("\\n"))
            {
                // The limit of 10 keeps any further pipes inside the third text line, and lines
                // with fewer fields are skipped. Fields are id, sign x y z, chest x y z, then
                // three lines, e.g. 7|1|64|2|1|63|2|A|B|C.
                String[] p = line.split("\\|", 10);
                if (p.length >= 10)
                {
                    // For a duplicate id the later line wins.
                    long id = Long.parseLong(p[0]);
                    next.put(id, new Entry(id,
                        new BlockPos(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])),
                        new BlockPos(Integer.parseInt(p[4]), Integer.parseInt(p[5]), Integer.parseInt(p[6])),
                        p[7], p[8], p[9]));
                }
            }
            Minecraft.m_91087_().execute(() -> { ENTRIES.clear(); ENTRIES.putAll(next); });
        }
        catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e)
    {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing unless f_91074_ and f_91073_ are set and f_91080_ is null.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) return;
        if (!(mc.f_91077_ instanceof BlockHitResult hit)) return;
        BlockPos pos = hit.m_82425_();
        Entry found = null;
        // If two entries share a block, the first one in HashMap iteration order is shown.
        for (Entry entry : ENTRIES.values())
            if (entry.sign.equals(pos) || entry.chest.equals(pos)) { found = entry; break; }
        if (found == null) return;
        GuiGraphics g = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_(), sh = mc.m_91268_().m_85446_();
        String l1 = found.line1;
        String l2 = resolve(found.line2), l3 = resolve(found.line3);
        float sc = HudState.infoScale();
        // The widest line plus 20 is clamped to 112..210 before scaling; a 150 px widest line
        // gives 170, which at scale 1.5 becomes a 255 by 57 panel.
        int natural = Math.max(112, Math.min(210, Math.max(mc.f_91062_.m_92895_(l1), Math.max(mc.f_91062_.m_92895_(l2), mc.f_91062_.m_92895_(l3))) + 20));
        int w = Math.round(natural * sc), h = Math.round(38 * sc);
        // A negative infoX or infoY means the default: horizontally centred and 16 px below
        // mid-screen. Any stored value is clamped to keep a 2 px margin.
        int x = HudState.infoX() < 0 ? (sw - w) / 2 : Math.max(2, Math.min(sw - w - 2, HudState.infoX()));
        int y = HudState.infoY() < 0 ? sh / 2 + 16 : Math.max(2, Math.min(sh - h - 2, HudState.infoY()));
        fillRounded(g, x, y, w, h, Math.max(4, Math.round(7 * sc)), 0xA0000000);
        // Text is drawn at unscaled offsets 0, 11 and 22 inside a pose translated to the panel's
        // horizontal middle and scaled, so line spacing scales with sc; the pose is popped after
        // the third line.
        PoseStack ps = g.m_280168_(); ps.m_85836_(); ps.m_252880_(x + w / 2.0F, y + 4 * sc, 0); ps.m_85841_(sc, sc, 1);
        g.m_280137_(mc.f_91062_, "§l" + l1, 0, 0, 0xFFFFFFFF);
        g.m_280137_(mc.f_91062_, l2, 0, 11, 0xFFE9E9F2);
        g.m_280137_(mc.f_91062_, l3, 0, 22, 0xFFFFFFFF);
        ps.m_85849_();
    }
    /**
     * Only an exact {item:...} wrapper is resolved; an empty stack or any exception returns the
     * bare id text instead.
     */
    private static String resolve(String s)
    {
        if (s == null) return "";
        if (s.startsWith("{item:") && s.endsWith("}"))
        {
            String id = s.substring(6, s.length() - 1);
            try
            {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
                ItemStack st = item == null ? ItemStack.f_41583_ : new ItemStack(item);
                return st.m_41619_() ? id : st.m_41786_().getString();
            }
            catch (Throwable ignored) { return id; }
        }
        return s;
    }

    /**
     * Two overlapping rectangles cover the body without its corners, then the top and bottom r
     * rows are inset along a circle. For r = 7, row 0 has inset 7 and draws nothing, and row 3 has
     * inset ceil(7 − √33) = 2.
     */
    private static void fillRounded(GuiGraphics g, int x, int y, int w, int h, int r, int c)
    {
        g.m_280509_(x + r, y, x + w - r, y + h, c);
        g.m_280509_(x, y + r, x + w, y + h - r, c);
        for (int n = 0; n < r; n++)
        {
            int inset = (int) Math.ceil(r - Math.sqrt(Math.max(0, r * r - (r - n) * (r - n))));
            g.m_280509_(x + inset, y + n, x + w - inset, y + n + 1, c);
            g.m_280509_(x + inset, y + h - n - 1, x + w - inset, y + h - n, c);
        }
    }
}
