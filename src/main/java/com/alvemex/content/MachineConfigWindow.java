/*
 * Draws and handles a movable 128 by 115 configuration panel over a container screen for four
 * machine block entity types. sync sets the machine and container id that the panel reads from and
 * sends with, and toggle opens the panel and places it the first time. draw reads face modes,
 * neighbouring blocks, auto mode and sound state from the client-side block entity, and click
 * turns hits into MachineConfigPayload requests. drag and release move the panel by its top 18
 * pixels, and its position is kept across closing and reopening.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class MachineConfigWindow {
    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/machines/backgrounds/machine_config.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/machines/icons/close.png");
    private static final ResourceLocation CLEAR = new ResourceLocation("alvemex", "textures/gui/machines/icons/clear_config.png");
    private static final ResourceLocation AUTO = new ResourceLocation("alvemex", "textures/gui/machines/icons/auto_eject.png");
    private static final ResourceLocation SOUND_ON = new ResourceLocation("alvemex", "textures/gui/common/toggle_on.png");
    private static final ResourceLocation SOUND_OFF = new ResourceLocation("alvemex", "textures/gui/common/toggle_off.png");
    /**
     * These are the offsets of the five face slots, indexed like face(i): top, two sides, bottom
     * and back. The gap at 26,56 between them is where the machine icon is drawn.
     */
    private static final int[] SX = {26, 8, 44, 8, 26}, SY = {38, 56, 56, 74, 74};
    /**
     * Colours indexed by face mode: four for modes 0 to 3 on most machines, and in the next array
     * six for the compositor's modes 0 to 5, matching the names in modeName.
     */
    private static final int[] COLOUR = {0xFFDBCDF0, 0xFF259CFC, 0xFFFC2551, 0xFF9863E7};
    private static final int[] COMPOSITOR_COLOUR = {
        0xFFDBCDF0, 0xFF61E5FF, 0xFFF2C6DE, 0xFF00FFD6, 0xFFFC2551, 0xFF9863E7
    };
    private boolean open, dragging;
    /**
     * Integer.MIN_VALUE marks a panel that has never been placed. Once set, x and y survive
     * closing the panel.
     */
    private int x = Integer.MIN_VALUE, y = Integer.MIN_VALUE, containerId;
    private double dx, dy;
    private BlockEntity machine;
    private ItemStack icon = ItemStack.f_41583_;
    public boolean isOpen() { return open; }

    public void toggle(AbstractContainerScreen<?> s) {
        open = !open;
        dragging = false;
        // The panel is centred only on first open. For example, a width of 428 gives x = (428 -
        // 128) / 2 = 150, and Math.max stops a negative offset on small screens.
        if (open && x == Integer.MIN_VALUE) {
            x = Math.max(0, (s.f_96543_ - 128) / 2);
            y = Math.max(0, (s.f_96544_ - 115) / 2);
        }
    }

    /**
     * Call this before clicks matter. containerId goes into every payload and must equal the
     * server's open menu id, and machine backs every read in draw.
     */
    public void sync(int id, BlockEntity be, ItemStack icon) {
        containerId = id;
        machine = be;
        this.icon = icon;
    }

    private boolean hit(double mx, double my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }

    public boolean contains(double mx, double my) { return open && hit(mx, my, x, y, 128, 115); }

    /**
     * Falls back to NORTH when no machine is set or when its block state lacks the f_61374_
     * property.
     */
    private Direction front() {
        if (machine == null) return Direction.NORTH;
        BlockState s = machine.m_58900_();
        return s.m_61138_(BlockStateProperties.f_61374_)
                ? s.m_61143_(BlockStateProperties.f_61374_)
                : Direction.NORTH;
    }

    /**
     * Slot 0 is always UP and slot 3 always DOWN. Slots 1, 2 and 4 follow the machine's front
     * through m_122428_, m_122427_ and m_122424_, so they turn with the block.
     */
    private Direction face(int i) {
        Direction forward = front();
        return switch (i) {
            case 0 -> Direction.UP;
            case 1 -> forward.m_122428_();
            case 2 -> forward.m_122427_();
            case 3 -> Direction.DOWN;
            default -> forward.m_122424_();
        };
    }
    private int mode(Direction d) {
        if (machine instanceof ProcessorBlockEntity b) return b.faceMode(d);
        if (machine instanceof CompressorBlockEntity b) return b.faceMode(d);
        if (machine instanceof CompositorBlockEntity b) return b.faceMode(d);
        if (machine instanceof TokenGeneratorBlockEntity b) return b.faceMode(d);
        return 0;
    }

    private boolean soundEnabled() {
        if (machine instanceof ProcessorBlockEntity b) return b.machineSoundEnabled();
        if (machine instanceof CompressorBlockEntity b) return b.machineSoundEnabled();
        if (machine instanceof CompositorBlockEntity b) return b.machineSoundEnabled();
        if (machine instanceof TokenGeneratorBlockEntity b) return b.machineSoundEnabled();
        return true;
    }
    /**
     * Yields an empty stack when there is no machine or level, or when the adjacent block's state
     * reports m_60795_. Otherwise it returns one item made from that block.
     */
    private ItemStack neighbor(Direction d) {
        if (machine == null || machine.m_58904_() == null) return ItemStack.f_41583_;
        Level l = machine.m_58904_();
        BlockPos pos = machine.m_58899_().m_121945_(d);
        BlockState st = l.m_8055_(pos);
        if (st.m_60795_()) return ItemStack.f_41583_;
        return new ItemStack(st.m_60734_().m_5456_());
    }
    private int autoMode() {
        if (machine instanceof ProcessorBlockEntity b) return b.autoMode();
        if (machine instanceof CompressorBlockEntity b) return b.autoMode();
        if (machine instanceof CompositorBlockEntity b) return b.autoMode();
        if (machine instanceof TokenGeneratorBlockEntity b) return b.autoMode();
        return 0;
    }
    /**
     * Adds the prefix to the key, so tr("auto.2") looks up gui.alvemex.config.auto.2.
     */
    private Component tr(String k) { return Component.m_237115_("gui.alvemex.config." + k); }

    private Component modeName(int m) {
        if (machine instanceof CompositorBlockEntity)
            return tr(switch (m) {
                case 1 -> "mixture1";
                case 2 -> "mixture2";
                case 3 -> "mixture3";
                case 4 -> "output";
                case 5 -> "energy";
                default -> "null";
            });
        return tr(switch (m) {
            case 1 -> "input";
            case 2 -> "output";
            case 3 -> "energy";
            default -> "null";
        });
    }

    public void draw(GuiGraphics g, AbstractContainerScreen<?> s, int mx, int my) {
        if (!open) return;
        Font font = Minecraft.m_91087_().f_91062_;
        // The z offset of 500 lifts the panel above the screen beneath it. This outer m_85836_ is
        // matched by the m_85849_ after the sound label.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 500);
        g.m_280163_(BG, x, y, 0, 0, 128, 115, 128, 115);
        if (!icon.m_41619_()) g.m_280480_(icon, x + 26, y + 56);
        for (int i = 0; i < 5; i++) {
            int fx = x + SX[i], fy = y + SY[i];
            Direction d = face(i);
            int mode = mode(d);
            int[] palette = machine instanceof CompositorBlockEntity ? COMPOSITOR_COLOUR : COLOUR;
            // Clamps the mode into the palette: a mode of 7 on a non-compositor uses index 3, and
            // a negative mode uses index 0.
            int c = palette[Math.max(0, Math.min(palette.length - 1, mode))];
            boolean hot = hit(mx, my, fx, fy, 16, 16);
            // Keeps the mode colour's RGB and sets its alpha to 0x66, so 0xFF259CFC becomes
            // 0x66259CFC, a translucent tile under the neighbour icon.
            g.m_280509_(fx, fy, fx + 16, fy + 16, 0x66000000 | (c & 0x00FFFFFF));
            ItemStack n = neighbor(d);
            if (!n.m_41619_()) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(fx, fy, 0);
                g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                g.m_280480_(n, 2, 2);
                g.m_280168_().m_85849_();
            }
            // The bottom three rows carry the opaque mode colour. The hover outline below draws
            // only the top, left and right edges, so this strip stays visible.
            g.m_280509_(fx, fy + 13, fx + 16, fy + 16, c);
            if (hot) {
                g.m_280509_(fx, fy, fx + 16, fy + 1, -1);
                g.m_280509_(fx, fy, fx + 1, fy + 16, -1);
                g.m_280509_(fx + 15, fy, fx + 16, fy + 16, -1);
            }
        }
        g.m_280163_(CLOSE, x + 114, y + 5, 0, 0, 8, 8, 8, 8);
        g.m_280163_(CLEAR, x + 102, y + 5, 0, 0, 8, 8, 8, 8);
        // The auto and sound hit areas must match those in click and in the tooltip branch below,
        // or the highlight, tooltip and action would disagree.
        if (hit(mx, my, x + 73, y + 26, 48, 20))
            g.m_280509_(x + 72, y + 25, x + 122, y + 46, 0x55259CFC);
        g.m_280163_(AUTO, x + 76, y + 29, 0, 0, 8, 8, 8, 8);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 86, y + 31, 0);
        g.m_280168_().m_85841_(0.48f, 0.48f, 1);
        g.m_280614_(font, tr("auto." + autoMode()), 0, 0, 0xFF405B9D, false);
        g.m_280168_().m_85849_();
        if (hit(mx, my, x + 73, y + 50, 48, 21))
            g.m_280509_(x + 72, y + 49, x + 122, y + 72, 0x55259CFC);
        g.m_280163_(soundEnabled() ? SOUND_ON : SOUND_OFF, x + 76, y + 53, 0, 0, 12, 12, 12, 12);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 91, y + 56, 0);
        g.m_280168_().m_85841_(0.58f, 0.58f, 1);
        g.m_280614_(font, tr("sound"), 0, 0, 0xFF405B9D, false);
        g.m_280168_().m_85849_();
        g.m_280168_().m_85849_();

        // Tooltips are drawn in their own pose block at z 800. Slots are checked first, and the
        // first slot hit wins.
        if (contains(mx, my)) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 800);
            boolean found = false;
            for (int i = 0; i < 5; i++) {
                int fx = x + SX[i], fy = y + SY[i];
                if (hit(mx, my, fx, fy, 16, 16)) {
                    Direction d = face(i);
                    ItemStack n = neighbor(d);
                    ArrayList<Component> tip = new ArrayList<>();
                    tip.add(tr("face." + d.m_122433_()));
                    if (!n.m_41619_()) tip.add(n.m_41786_());
                    tip.add(modeName(mode(d)));
                    tip.add(tr("click"));
                    g.m_280666_(font, tip, mx, my);
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (hit(mx, my, x + 73, y + 26, 48, 20))
                    g.m_280666_(font, List.of(tr("auto." + autoMode()), tr("click")), mx, my);
                else if (hit(mx, my, x + 73, y + 50, 48, 21))
                    g.m_280666_(font, List.of(tr("sound"), tr(soundEnabled() ? "sound.on" : "sound.off"), tr("click")), mx, my);
                else if (hit(mx, my, x + 102, y + 5, 8, 8))
                    g.m_280557_(font, tr("clear"), mx, my);
                else if (hit(mx, my, x + 114, y + 5, 8, 8))
                    g.m_280557_(font, tr("close"), mx, my);
            }
            g.m_280168_().m_85849_();
            return;
        }
    }

    /**
     * Returns false only when the panel is closed or the click falls outside it, which leaves the
     * click to the screen. Inside the panel every button is consumed, but only button 0 acts.
     */
    public boolean click(double mx, double my, int button) {
        if (!open) return false;
        if (!contains(mx, my)) return false;
        if (button != 0) return true;
        // The order matters because close and clear lie inside the top 18-pixel drag strip, so
        // they must be checked before a drag starts.
        if (hit(mx, my, x + 114, y + 5, 8, 8)) { open = false; dragging = false; return true; }
        if (hit(mx, my, x + 102, y + 5, 8, 8)) { send(1, 0); return true; }
        for (int i = 0; i < 5; i++) if (hit(mx, my, x + SX[i], y + SY[i], 16, 16)) { send(0, face(i).ordinal()); return true; }
        if (hit(mx, my, x + 73, y + 26, 48, 20)) { send(2, 0); return true; }
        if (hit(mx, my, x + 73, y + 50, 48, 21)) { send(3, 0); return true; }
        // Storing the grab offset keeps the panel at the same position relative to the cursor
        // while it moves.
        if (hit(mx, my, x, y, 128, 18)) { dragging = true; dx = mx - x; dy = my - y; return true; }
        return true;
    }

    private void send(int action, int face) {
        AlveMexNetwork.sendToServerIfPresent(new MachineConfigPayload(containerId, action, face));
    }

    public boolean drag(double mx, double my, int sw, int sh) {
        if (!open) return false;
        if (dragging) {
            // Keeps the panel on screen. With sw 300, a cursor at 290 and dx 10, the raw value of
            // 280 is clamped to 300 - 128 = 172; when sw is below 128, the panel pins to 0.
            x = Math.max(0, Math.min(Math.max(0, sw - 128), (int)(mx - dx)));
            y = Math.max(0, Math.min(Math.max(0, sh - 115), (int)(my - dy)));
        }
        return dragging || contains(mx, my);
    }

    public boolean release(double mx, double my) {
        // consumed is read before dragging is cleared, so the release that ends a drag is consumed
        // even when the cursor has left the panel.
        boolean consumed = contains(mx, my) || dragging;
        dragging = false;
        return consumed;
    }

    public boolean scroll(double mx, double my) { return contains(mx, my); }
}
