/*
 * Draws Discord avatars, avatar decorations, emoji and GIFs in a GUI, caching decoded clips in an
 * access-ordered map keyed by URL and kind. On a miss, paint posts load to a two-thread pool. load
 * downloads the image under a byte cap through Body, decodes it with DiscordFrames, and hands the
 * result back through client.execute. The next paint uploads the current frame into a
 * DynamicTexture and draws it scaled to fit. trim evicts least recently used entries while there
 * are more than 64 or the decoded bytes exceed the budget.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.alvemex.discord.DiscordWire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Flow;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Fetches, decodes, and renders a bounded set of Discord images. */
final class DiscordFaces {
    /**
     * The kind chooses the URL validator, the download cap and the decode size passed to
     * DiscordFrames.decode.
     */
    private enum Kind { FACE, DECOR, EMOJI, GIF }

    /**
     * Redirects are not followed, so a redirect arrives with a non-200 status and gets an empty
     * body.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NEVER)
            .connectTimeout(Duration.ofSeconds(4))
            .build();
    /**
     * With both threads busy and 20 tasks queued, execute throws RejectedExecutionException, which
     * paint turns into a 1.7 second retry delay.
     */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(2, 2, 0L,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(20), runnable -> {
        Thread thread = new Thread(runnable, "AlveMex-Discord-midia");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Access order makes every get move the entry to the end, so trim's iteration meets the least
     * recently drawn entries first.
     */
    private static final LinkedHashMap<Key, Slot> CACHE = new LinkedHashMap<>(48, .75F, true);
    /**
     * Budget for the summed clip.bytes() of cached clips, 37,748,736 bytes.
     */
    private static final long TOTAL = 36L * 1024 * 1024;
    private static long memory;
    private static int seq;

    private DiscordFaces() {}

    static boolean valid(String avatar) { return DiscordWire.validAvatar(avatar); }

    static boolean draw(GuiGraphics g, String avatar, int x, int y, int size) {
        return paint(g, avatar, Kind.FACE, x, y, size, size);
    }

    static boolean decoration(GuiGraphics g, String url, int x, int y, int size) {
        if (!DiscordWire.validDecoration(url)) return false;
        // For size 32 the pad is round(3.84) = 4, so the decoration covers 40x40 at x-4, y-4. For
        // size 10, round(1.2) = 1 is raised to the floor of 2.
        int pad = Math.max(2, Math.round(size * .12F));
        return paint(g, url, Kind.DECOR, x - pad, y - pad, size + pad * 2, size + pad * 2);
    }

    static boolean media(GuiGraphics g, String url, boolean gif, int x, int y, int w, int h) {
        return paint(g, url, gif ? Kind.GIF : Kind.EMOJI, x, y, w, h);
    }

    private static boolean allowed(String url, Kind kind) {
        return switch (kind) {
            case FACE -> valid(url);
            case DECOR -> DiscordWire.validDecoration(url);
            case EMOJI -> DiscordWire.validEmoji(url);
            case GIF -> !DiscordWire.gif(url).isEmpty();
        };
    }

    /**
     * Returns true only when an image was drawn this call; a miss or a pending load returns false.
     */
    private static boolean paint(GuiGraphics g, String url, Kind kind, int x, int y, int w, int h) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || !allowed(url, kind)) return false;
        Key key = new Key(url, kind);
        Slot slot = CACHE.get(key);
        if (slot == null) {
            // Passing adding = 1 evicts before the put, so the map holds at most 64 entries
            // afterwards.
            trim(client, null, 1);
            slot = new Slot();
            CACHE.put(key, slot);
        }
        if (slot.clip == null) {
            // A slot whose load is in flight, or whose retry time has not passed, is not queued
            // again.
            if (!slot.pending && System.currentTimeMillis() >= slot.retry) {
                slot.pending = true;
                Slot current = slot;
                try {
                    IO.execute(() -> load(client, key, current));
                } catch (RejectedExecutionException immediate) {
                    slot.pending = false;
                    slot.retry = System.currentTimeMillis() + 1700L;
                }
            }
            return false;
        }
        DiscordFrames.Clip clip = slot.clip;
        if (slot.texture == null) {
            // The texture is made once per slot, sized to the clip; seq keeps the resource names
            // distinct.
            slot.id = new ResourceLocation("alvemex", "discord/media_" + (++seq));
            slot.texture = new DynamicTexture(new NativeImage(clip.w(), clip.h(), true));
            client.m_91097_().m_118495_(slot.id, slot.texture);
            slot.texture.m_117960_(true, false);
        }
        // slot.frame starts at -1, so the first draw always uploads. After that, pixels are copied
        // only when the frame index changes.
        int frame = clip.at(System.currentTimeMillis());
        if (frame != slot.frame) {
            NativeImage target = slot.texture.m_117991_();
            if (target == null) return false;
            int[] pixels = clip.argb().get(frame);
            for (int py = 0; py < clip.h(); ++py) for (int px = 0; px < clip.w(); ++px) {
                int argb = pixels[py * clip.w() + px];
                // Swaps the red and blue bytes while keeping alpha and green, e.g. 0xFF112233
                // becomes 0xFF332211, matching NativeImage's channel order.
                target.m_84988_(px, py, (argb & 0xFF00FF00) | ((argb >> 16) & 255) | ((argb & 255) << 16));
            }
            slot.texture.m_117985_();
            slot.texture.m_117960_(true, false);
            slot.frame = frame;
        }
        // Fits while keeping the aspect ratio. A 100x50 clip in a 32x32 box gives scale 0.32 and a
        // 32x16 draw, centred 8 pixels down.
        double scale = Math.min((double) w / clip.w(), (double) h / clip.h());
        int dw = Math.max(1, (int) Math.round(scale * clip.w()));
        int dh = Math.max(1, (int) Math.round(scale * clip.h()));
        g.m_280262_();
        // Blending is disabled afterwards only if it was off before.
        boolean wasBlending = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            g.m_280411_(slot.id, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh,
                    0, 0, clip.w(), clip.h(), clip.w(), clip.h());
        } finally {
            if (!wasBlending) RenderSystem.disableBlend();
        }
        return true;
    }

    /**
     * Runs on an IO thread and touches CACHE and the slot state only inside the task posted with
     * client.execute.
     */
    private static void load(Minecraft client, Key key, Slot slot) {
        DiscordFrames.Clip clip = null;
        try {
            int cap = key.kind == Kind.GIF ? 12 * 1024 * 1024 : key.kind == Kind.EMOJI ? 2 * 1024 * 1024 : 4 * 1024 * 1024;
            HttpRequest request = HttpRequest.newBuilder(URI.create(key.url))
                    .timeout(Duration.ofSeconds(9))
                    .header("Accept", "image/gif,image/png;q=0.9,*/*;q=0.1")
                    .GET().build();
            // Body gets the real cap only for status 200 with a declared length within the cap. A
            // missing length counts as 0 and passes, but Body still enforces the cap while
            // streaming.
            CompletableFuture<HttpResponse<byte[]>> future = HTTP.sendAsync(request, info -> new Body(
                    info.statusCode() == 200 && info.headers().firstValueAsLong("content-length").orElse(0L) <= cap ? cap : 0));
            try {
                byte[] data = future.get(10, TimeUnit.SECONDS).body();
                // An empty body means it was rejected or overflowed and yields no clip. Faces and
                // decorations decode at 192, emoji at 96 and GIFs at 256.
                clip = data.length == 0 ? null : DiscordFrames.decode(data,
                        switch (key.kind) { case FACE, DECOR -> 192; case EMOJI -> 96; case GIF -> 256; },
                        key.kind == Kind.FACE);
            } catch (TimeoutException | InterruptedException error) {
                // Cancelling the future stops the transfer after the 10 second wait.
                future.cancel(true);
                if (error instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        } catch (IOException | RuntimeException | ExecutionException ignored) {
            clip = null;
        }
        DiscordFrames.Clip result = clip;
        client.execute(() -> {
            // If the slot was evicted or cleared meanwhile, the result is dropped without being
            // counted in memory.
            if (CACHE.get(key) != slot) return;
            slot.pending = false;
            // When the clip stays null, the 30 second delay throttles further attempts.
            slot.retry = System.currentTimeMillis() + 30_000L;
            // Clips over 18 MiB are discarded. Keeping one calls trim with this key as active, so
            // the new entry cannot evict itself.
            if (result != null && result.bytes() <= 18L * 1024 * 1024) {
                slot.clip = result;
                memory += result.bytes();
                trim(client, key, 0);
            }
        });
    }

    private static void trim(Minecraft client, Key active, int adding) {
        Iterator<Map.Entry<Key, Slot>> i = CACHE.entrySet().iterator();
        // Stops when the iterator runs out, even if still over a limit because only the active
        // entry remains.
        while (i.hasNext() && (CACHE.size() + adding > 64 || memory > TOTAL)) {
            Map.Entry<Key, Slot> item = i.next();
            if (item.getKey().equals(active)) continue;
            release(client, item.getValue());
            i.remove();
        }
    }

    private static void release(Minecraft client, Slot slot) {
        // Subtracts the clip's bytes from memory and releases the slot's texture with the texture
        // manager.
        if (slot.clip != null) memory -= slot.clip.bytes();
        if (client != null && slot.id != null) client.m_91097_().m_118513_(slot.id);
    }

    static void clear() {
        Minecraft client = Minecraft.m_91087_();
        for (Slot slot : CACHE.values()) release(client, slot);
        CACHE.clear();
        // Queued tasks that have not started are dropped. Tasks already running find their slot
        // gone and discard their result.
        IO.getQueue().clear();
        memory = 0;
    }

    /**
     * Collects the body up to max bytes, requesting one batch at a time. Exceeding max, or max 0,
     * completes with an empty array instead.
     */
    private static final class Body implements HttpResponse.BodySubscriber<byte[]> {
        final CompletableFuture<byte[]> body = new CompletableFuture<>();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(2 * 1024);
        final int max;
        Flow.Subscription stream;

        Body(int max) { this.max = max; }

        @Override
        public CompletionStage<byte[]> getBody() { return body; }

        @Override
        public void onSubscribe(Flow.Subscription value) {
            stream = value;
            if (max == 0) {
                value.cancel();
                body.complete(new byte[0]);
            } else value.request(1L);
        }

        @Override
        public void onNext(List<ByteBuffer> item) {
            if (body.isDone()) return;
            for (ByteBuffer buffer : item) {
                // With a 2 MiB cap and 1.9 MiB already held, a 200 KiB buffer overflows, so the
                // stream is cancelled.
                if (buffer.remaining() > max - bytes.size()) {
                    stream.cancel();
                    body.complete(new byte[0]);
                    return;
                }
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                bytes.writeBytes(data);
            }
            stream.request(1L);
        }

        @Override
        public void onError(Throwable error) { body.completeExceptionally(error); }

        @Override
        public void onComplete() {
            // Does not overwrite the empty result left by an overflow.
            if (!body.isDone()) body.complete(bytes.toByteArray());
        }
    }

    /**
     * The same URL as FACE and as DECOR makes two separate cache entries.
     */
    private record Key(String url, Kind kind) {}

    private static final class Pending { Image image; long requested = System.currentTimeMillis(); boolean busy; }

    /**
     * One cache entry: the decoded clip, its texture and name, the last uploaded frame, and the
     * load and retry state.
     */
    private static final class Slot {
        DiscordFrames.Clip clip; ResourceLocation id; DynamicTexture texture;
        long retry; boolean pending; int frame = -1;
    }

    private record Image(ResourceLocation texture, int width, int height) {}
}
