/*
 * Watches chat text for a preview request that carries a ticket and an item snapshot, and queues
 * one job for it. On each HUD or screen render it draws the item's title, enlarged icon and
 * tooltip into an offscreen target, keeping frames taken on a staggered schedule for about 1.67
 * seconds. A single daemon encoder thread makes a GIF when the sampled icon area changes between
 * frames; otherwise it makes a PNG of the first frame, downscaled if needed. The result comes back
 * through client.execute and is split into custom-payload packets, but only if the same connection
 * is still open and the job has not expired. The static encoding flag blocks new captures until
 * that callback clears it.
 */
package com.alvemex.client;

import com.alvemex.preview.PreviewMedia;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexSorting;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Renders a requested item preview offscreen, encodes it as PNG or GIF and sends it to the server in chunks. */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class DiscordItemPreview {
    /**
     * Marks a preview request; the rest is a UUID ticket and an item snapshot, separated by '|'.
     */
    private static final String REQUEST = "STF_CHAT_DIMAGE|";
    private static final ResourceLocation CHANNEL = new ResourceLocation("alvemex", "item_preview");
    private static final ResourceLocation REGISTER = new ResourceLocation("minecraft", "register");
    /**
     * CHUNK is the byte count per payload packet; MAX is the PNG size ceiling that encode tries to
     * meet before downscaling.
     */
    private static final int CHUNK = PreviewMedia.CHUNK;
    private static final int MAX = PreviewMedia.PNG_LIMIT;
    /**
     * PAD is the outer margin of the image; GAP separates the icon panel from the tooltip.
     */
    private static final int PAD = 6;
    private static final int GAP = 7;
    /**
     * Millisecond delays between frames, picked by frame count modulo 4, so the spacing between
     * frames varies instead of keeping a fixed period.
     */
    private static final int[] PROBE_MS = {73, 117, 84, 112};
    /**
     * One daemon thread runs encodes one at a time, off the render loop, and does not keep the JVM
     * alive.
     */
    private static final ExecutorService ENCODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AlveMex-item-preview-png");
        t.setDaemon(true);
        return t;
    });
    /**
     * A newer request overwrites a queued one that has not started; active is the capture in
     * progress.
     */
    private static Job queued;
    private static Capture active;
    /**
     * Holds the connection the channel was last registered on, compared by identity in send.
     */
    private static Object registered;
    private static boolean encoding;
    /**
     * Created on first capture and reused by every later capture.
     */
    private static BufferBuilder previewBuffer;

    private DiscordItemPreview() {}

    /**
     * Returns true for any text with the request prefix, even when nothing is queued, so the
     * caller can swallow it; false only for null or unprefixed text. A ticket that is not a UUID
     * makes UUID.fromString throw, and the catch turns that into a plain return true.
     */
    static boolean consume(String text) {
        if (text == null || !text.startsWith(REQUEST)) return false;
        // Oversized requests are swallowed without parsing.
        if (text.length() > 36100) return true;
        // The limit of 3 keeps any '|' inside the snapshot within parts[2].
        String[] parts = text.split("\\|", 3);
        if (parts.length != 3) return true;
        try {
            UUID ticket = UUID.fromString(parts[1]);
            Minecraft client = Minecraft.m_91087_();
            if (client == null || client.m_91403_() == null) return true;
            ItemStack stack = AlveMexChatInline.fromSnapshot(parts[2]);
            // The job expires 5.1 s after receipt and is tied to the current packet listener, so a
            // reconnect invalidates it; empty stacks queue nothing.
            if (!stack.m_41619_()) queued = new Job(ticket, stack, System.currentTimeMillis() + 5100L, client.m_91403_());
        } catch (IllegalArgumentException ignored) {
            // A malformed request is ignored.
        }
        return true;
    }

    /**
     * Drops pending and running work and frees captured images; an encode already handed to
     * ENCODER still finishes, and its callback checks the connection again.
     */
    static void clear() {
        queued = null;
        registered = null;
        if (active != null) {
            active.close();
            active = null;
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) { render(); }

    @SubscribeEvent
    public static void screen(ScreenEvent.Render.Post event) { render(); }

    /**
     * Each call does at most one step: it starts a capture from the queued job, takes one frame
     * once the next time is reached, or ends the capture and hands its frames to the encoder.
     */
    private static void render() {
        // While an encode runs, a queued job waits for a later call.
        if (encoding || queued == null && active == null) return;
        Minecraft client = Minecraft.m_91087_();
        long now = System.nanoTime() / 1_000_000L;
        if (active == null) {
            Job job = queued;
            queued = null;
            // A job that is already invalid is discarded, not requeued.
            if (!valid(client, job)) return;
            // The layout is built once per job from the item's tooltip lines; if it fails, the job
            // is dropped.
            try { active = new Capture(job, layout(client.f_91062_, job.stack, Screen.m_280152_(client, job.stack)), now); }
            catch (RuntimeException | LinkageError skipped) { return; }
        }
        Capture capture = active;
        Job job = capture.job;
        // Leaving the world, a changed connection or expiry abandons the capture and frees its
        // frames.
        if (!valid(client, job)) { capture.close(); active = null; return; }
        if (now < capture.next) return;
        try {
            boolean first = capture.frames.isEmpty();
            // The first frame is captured at 2x and stored with fingerprint 0; it is the still
            // image for the PNG fallback. Later frames are 1x and fingerprinted to detect change.
            NativeImage image = capture(client, job.stack, capture.layout, first ? 2 : 1);
            // The image is not yet owned by frames here, so a failure must close it before
            // rethrowing.
            try { capture.frames.add(new Frame(image, now, first ? 0L : fingerprint(image, capture.layout))); }
            catch (RuntimeException | LinkageError failure) { image.close(); throw failure; }
            // After the first frame the size is 1, so the next delay is PROBE_MS[1] = 117 ms, then
            // 84, 112, 73, 117…
            capture.next = now + PROBE_MS[capture.frames.size() % PROBE_MS.length];
            // Capture goes on while less than 1670 ms have passed, the frame cap is not reached
            // and more than 1050 ms remain before expiry; otherwise control falls through to
            // encoding.
            if (now - capture.start < 1670L && capture.frames.size() < PreviewMedia.MAX_FRAMES && job.expires - System.currentTimeMillis() > 1050L) return;
        } catch (RuntimeException | LinkageError failure) {
            // A failed frame ends the capture early: with no frames the job is dropped, otherwise
            // the frames so far are encoded.
            if (capture.frames.isEmpty()) { active = null; return; }
        }
        // Clearing active lets the next job start once encoding is reset; the encoding flag keeps
        // render idle until then.
        active = null; encoding = true;
        ENCODER.execute(() -> {
            byte[] bytes = null;
            // A GIF is tried first; null means the frames are static or the GIF failed, and the 2x
            // first frame is encoded as PNG instead. The finally frees all frame images whatever
            // the outcome.
            try { bytes = animated(capture.frames); if (bytes == null) bytes = encode(capture.frames.get(0).image); }
            catch (IOException | RuntimeException ignored) { bytes = null; }
            finally { capture.close(); }
            byte[] finished = bytes;
            // Runs back on the client thread, where the flag is reset even when no bytes were
            // produced.
            client.execute(() -> {
                encoding = false;
                // Sends only non-empty data of at most 1,080,000 bytes, and only if the connection
                // and expiry still match the job.
                if (finished != null && finished.length <= 18 * 60 * 1000 && finished.length > 0 && client.m_91403_() == job.source && System.currentTimeMillis() < job.expires) send(client, job.ticket, finished);
            });
        });
    }

    /**
     * Requires a player, the same listener instance that received the request, and an unexpired
     * job.
     */
    private static boolean valid(Minecraft client, Job job) { return client.f_91074_ != null && client.m_91403_() == job.source && System.currentTimeMillis() < job.expires; }

    /** Hashes a 56x56 sample grid over the icon area; nearly transparent pixels count as empty and low colour bits are masked. */
    static long fingerprint(NativeImage image, Layout layout) {
        // FNV-1a over the samples, with the 64-bit offset basis here and the prime below.
        long value = 0xcbf29ce484222325L;
        // Recovers the capture multiplier from the image width; later frames are 1x, so this is
        // normally 1.
        int scale = image.m_84982_() / layout.width;
        int size = layout.icon + PAD;
        for (int y = 0; y < 56; y++) for (int x = 0; x < 56; x++) {
            // Takes the centre of each of 56 equal cells across the icon plus PAD. With icon 108,
            // so size 114, and scale 1, x=0 gives 114/112 = 1 and px = iconX - 3 + 1.
            int px = Math.max(0, (layout.iconX - PAD / 2) * scale + (2 * x + 1) * size * scale / 112);
            int py = Math.max(0, (layout.iconY - PAD / 2) * scale + (2 * y + 1) * size * scale / 112);
            int rgba = image.m_84985_(Math.min(px, image.m_84982_() - 1), Math.min(py, image.m_85084_() - 1));
            // Pixels with alpha below 32 count as empty; the low three bits of each channel are
            // cleared so small shading differences do not change the hash.
            int sample = rgba >>> 24 < 32 ? 0x00000000 : rgba & 0xf8f8f8f8;
            value = (value ^ sample) * 0x100000001b3L;
        }
        return value;
    }

    /**
     * Returns null with fewer than 3 frames, or when every frame after the first has the same
     * fingerprint; the 2x first frame never joins the GIF.
     */
    private static byte[] animated(List<Frame> frames) {
        if (frames.size() < 3 || frames.stream().skip(1).allMatch(frame -> frame.fingerprint == frames.get(1).fingerprint)) return null;
        try {
            ArrayList<DiscordGif.Sample> samples = new ArrayList<>();
            // Runs of equal fingerprints merge into one sample that lasts until the next different
            // frame.
            for (int index = 1; index < frames.size();) {
                Frame current = frames.get(index);
                int end = index + 1;
                while (end < frames.size() && frames.get(end).fingerprint == current.fingerprint) end++;
                // The last run is held for 105 ms past the final capture time.
                long stop = end < frames.size() ? frames.get(end).instant : frames.get(frames.size() - 1).instant + 105L;
                // GIF delays are in hundredths of a second, clamped to 2..179; a 117 ms run
                // becomes round(11.7) = 12.
                samples.add(new DiscordGif.Sample(current.image, (int) Math.max(2L, Math.min(179L, Math.round((stop - current.instant) / 10.0)))));
                index = end;
            }
            return DiscordGif.write(samples);
        } catch (IOException | RuntimeException ignored) { return null; }
    }

    /**
     * Tries full size, then 0.75, 0.5 and cap, never below 160x70 pixels, and returns the first
     * PNG within MAX; returns null if none fits.
     */
    static byte[] encode(NativeImage image) throws IOException {
        byte[] png = image.m_85121_();
        if (png.length <= MAX) return png;
        int width = image.m_84982_(), height = image.m_85084_();
        // cap aims at about 73,000 pixels but never exceeds 0.42: 600x400 gives sqrt(0.304) ≈
        // 0.55, so 0.42 is used.
        float cap = (float) Math.min(0.42, Math.sqrt(73000.0 / ((double) width * height)));
        for (float scale : new float[]{0.75F, 0.5F, cap}) {
            int targetWidth = Math.max(160, Math.round(width * scale));
            int targetHeight = Math.max(70, Math.round(height * scale));
            try (NativeImage scaled = new NativeImage(targetWidth, targetHeight, false)) {
                image.m_85034_(0, 0, width, height, scaled);
                byte[] candidate = scaled.m_85121_();
                if (candidate.length <= MAX) return candidate;
            }
        }
        return null;
    }

    /**
     * Registers the channel once per connection, then sends ceil(length / CHUNK) packets, each
     * holding the ticket, the part index and part count as shorts, and that slice. A runtime
     * failure clears registered, so the next send registers again.
     */
    static void send(Minecraft client, UUID ticket, byte[] png) {
        ClientPacketListener connection = client.m_91403_();
        if (connection == null) return;
        try {
            if (registered != connection) {
                var registration = new FriendlyByteBuf(Unpooled.buffer());
                registration.writeBytes(CHANNEL.toString().getBytes(StandardCharsets.UTF_8));
                connection.m_104955_(new ServerboundCustomPayloadPacket(REGISTER, registration));
                registered = connection;
            }
            // Rounds up, so a length of 2.5 chunks gives 3 parts and the last one is partial.
            int parts = (png.length + CHUNK - 1) / CHUNK;
            for (int part = 0; part < parts; part++) {
                int offset = part * CHUNK;
                var payload = new FriendlyByteBuf(Unpooled.buffer());
                payload.m_130077_(ticket);
                payload.writeShort(part);
                payload.writeShort(parts);
                payload.writeBytes(png, offset, Math.min(CHUNK, png.length - offset));
                connection.m_104955_(new ServerboundCustomPayloadPacket(CHANNEL, payload));
            }
        } catch (RuntimeException ignored) { registered = null; }
    }

    /**
     * Tooltip lines wrap at 294 px, title lines wrap to the panel width, and both are capped with
     * an ellipsis. A square-ish panel holds the title above the icon, and the tooltip sits to its
     * right.
     */
    static Layout layout(Font font, ItemStack stack, List<Component> lines) {
        List<FormattedCharSequence> tooltip = new ArrayList<>();
        for (Component line : lines) {
            int beforeLine = tooltip.size();
            tooltip.addAll(font.m_92923_(line, 294));
            // A line that wraps to nothing still takes one blank row.
            if (beforeLine == tooltip.size()) tooltip.add(FormattedCharSequence.f_13691_);
            // Past 44 rows, 43 are kept and a grey ellipsis is added as row 44.
            if (tooltip.size() > 44) {
                tooltip = new ArrayList<>(tooltip.subList(0, 43));
                tooltip.add(Component.m_237113_("…").m_130940_(ChatFormatting.GRAY).m_7532_());
                break;
            }
        }
        // An item with no tooltip lines shows its name instead.
        if (tooltip.isEmpty()) tooltip.add(AlveMexChatInline.name(stack).m_7532_());
        int tooltipWidth = 1;
        for (FormattedCharSequence line : tooltip) tooltipWidth = Math.max(tooltipWidth, font.m_92724_(line));
        // 10 px per row plus 8 of padding, 2 less for a single row: 3 rows give 38, 1 row gives
        // 16.
        int tooltipHeight = tooltip.size() * 10 + (tooltip.size() == 1 ? -2 : 0) + 8;
        int box = Math.max(118, tooltipHeight);
        List<FormattedCharSequence> name = font.m_92923_(AlveMexChatInline.name(stack), Math.max(140, box - 4));
        if (name.size() > 10) {
            ArrayList<FormattedCharSequence> shortened = new ArrayList<>(name.subList(0, 9));
            shortened.add(Component.m_237113_("…").m_7532_());
            name = List.copyOf(shortened);
        }
        int nameWidth = 0;
        for (FormattedCharSequence line : name) nameWidth = Math.max(nameWidth, font.m_92724_(line));
        // With one title row and 5 tooltip rows, box = max(118, 58) = 118 and height = max(118,
        // 114) = 118.
        int height = Math.max(box, name.size() * 10 + 104);
        int panel = Math.max(height, nameWidth + 4);
        // The icon fills what the title leaves: 118 - 10 - 10 = 98 px, never below 24.
        int icon = Math.max(24, height - name.size() * 10 - 10);
        // The tooltip starts GAP plus a 4 px inset right of the panel and is centred vertically
        // against height.
        int textX = PAD + panel + GAP + 4, textY = PAD + (height - tooltipHeight) / 2 + 4;
        // The width ends 10 px past the widest tooltip row; the height adds PAD above and below.
        // The icon is centred in the panel, 5 px below the title rows.
        return new Layout(textX + tooltipWidth + 4 + 6, height + 2 * PAD, panel, tooltipHeight, textX, textY, tooltipWidth, PAD + (panel - icon) / 2, PAD + name.size() * 10 + 5, icon, List.copyOf(name), List.copyOf(tooltip));
    }

    static void paint(GuiGraphics graphics, Font font, ItemStack stack, Layout layout) {
        int titleY = PAD;
        for (FormattedCharSequence title : layout.title) {
            graphics.m_280649_(font, title, PAD + (layout.panel - font.m_92724_(title)) / 2, titleY, -1, true);
            titleY += 10;
        }
        // Flushing before and after the item keeps the batched title text and tooltip layered
        // correctly around it.
        graphics.m_280262_();
        var pose = graphics.m_280168_(); pose.m_85836_();
        // Items render at 16 px, so this scale makes the icon exactly layout.icon pixels wide.
        float itemScale = layout.icon / 16.0F;
        pose.m_252880_(layout.iconX, layout.iconY, 0f); pose.m_85841_(itemScale, itemScale, 1f);
        // The pop runs in finally so a failing item render does not leave the pose pushed.
        try { graphics.m_280480_(stack, 0, 0); graphics.m_280262_(); } finally { pose.m_85849_(); }
        tooltip(graphics, font, layout);
    }

    static void tooltip(GuiGraphics graphics, Font font, Layout layout) {
        // The background is at z 400 with the layout's 8 px padding taken back out; the text is
        // pushed to z 401 so it draws above it.
        TooltipRenderUtil.m_280205_(graphics, layout.textX, layout.textY, layout.tipWidth, layout.boxHeight - 8, 400);
        graphics.m_280262_();
        var pose = graphics.m_280168_(); pose.m_85836_(); pose.m_252880_(0f, 0f, 401f);
        try {
            int lineY = layout.textY;
            for (int line = 0; line < layout.tooltip.size(); line++) {
                graphics.m_280649_(font, layout.tooltip.get(line), layout.textX, lineY, -1, true);
                // The first row is followed by 12 px, later rows by 10, so the title line stands
                // apart.
                lineY += line == 0 ? 12 : 10;
            }
            graphics.m_280262_();
        } finally { pose.m_85849_(); }
    }

    /** Renders the preview into an offscreen target, reads it back and restores the previous GL and render state. */
    static NativeImage capture(Minecraft client, ItemStack stack, Layout layout, int scale) {
        Font font = client.f_91062_;
        int width = layout.width, height = layout.height;
        // Every piece of GL and RenderSystem state changed below is saved first and restored in
        // finally.
        int oldDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int oldRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean oldMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int oldActive = GL11.glGetInteger(GL30.GL_ACTIVE_TEXTURE);
        int oldTextureBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int[] oldViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, oldViewport);
        boolean oldScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        int[] box = new int[4];
        // The screen's scissor would otherwise clip the offscreen draw.
        if (oldScissor) { GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box); RenderSystem.disableScissor(); }
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        var sorting = RenderSystem.getVertexSorting();
        float[] rgba = RenderSystem.getShaderColor().clone();
        var modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        TextureTarget target = null;
        NativeImage image = null;
        boolean ok = false;
        try {
            RenderSystem.depthMask(true);
            // The target has scale times the pixels while the ortho projection stays in draw
            // units, so scale only raises resolution.
            target = new TextureTarget(width * scale, height * scale, true, Minecraft.f_91002_);
            target.m_83931_(0, 0, 0, 0);
            target.m_83954_(Minecraft.f_91002_);
            target.m_83947_(true);
            modelView.m_166856_(); RenderSystem.applyModelViewMatrix();
            // Near 1000 and far 3000, with the model view moved by -2000, keep tooltip z values
            // around 400 inside the depth range.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, width, height, 0, 1000, 3000), VertexSorting.f_276633_);
            modelView.m_252880_(0, 0, -2000); RenderSystem.applyModelViewMatrix(); RenderSystem.setShaderColor(1, 1, 1, 1);
            if (previewBuffer == null) previewBuffer = new BufferBuilder(8192);
            GuiGraphics preview = new GuiGraphics(client, MultiBufferSource.m_109898_(previewBuffer));
            paint(preview, font, stack, layout);
            target.m_83956_();
            image = new NativeImage(width * scale, height * scale, false);
            // ok marks that ownership of the image passes to the caller; on any earlier failure
            // the finally closes it.
            image.m_85045_(0, false); image.m_85122_(); ok = true;
            return image;
        } finally {
            if (!ok && image != null) image.close();
            // The target is always destroyed, success or not.
            if (target != null) target.m_83930_();
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, oldDraw);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldRead);
            // Restore the previous texture unit and 2D texture binding.
            RenderSystem.activeTexture(oldActive); RenderSystem.bindTexture(oldTextureBinding);
            RenderSystem.viewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
            if (oldScissor) RenderSystem.enableScissor(box[0], box[1], box[2], box[3]);
            modelView.m_85849_(); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting); RenderSystem.setShaderColor(rgba[0], rgba[1], rgba[2], rgba[3]);
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            RenderSystem.depthMask(oldMask);
        }
    }

    /** @param width draw-space width; the captured image width is a whole multiple of it. */
    record Layout(int width, int height, int panel, int boxHeight, int textX, int textY, int tipWidth, int iconX, int iconY, int icon, List<FormattedCharSequence> title, List<FormattedCharSequence> tooltip) {}
    /**
     * source is the packet listener at request time, compared by identity.
     */
    private record Job(UUID ticket, ItemStack stack, long expires, Object source) {}
    /**
     * instant is milliseconds from nanoTime; fingerprint is 0 for the first frame.
     */
    private record Frame(NativeImage image, long instant, long fingerprint) {}
    /**
     * Owns every frame image; close frees them all and is called exactly where a capture ends.
     */
    private static final class Capture { final Job job; final Layout layout; final long start; final List<Frame> frames = new ArrayList<>(); long next; Capture(Job job, Layout layout, long start) { this.job = job; this.layout = layout; this.start = start; } void close() { for (Frame frame : frames) frame.image.close(); } }
}
