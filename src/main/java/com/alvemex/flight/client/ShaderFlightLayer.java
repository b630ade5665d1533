/*
 * Buffers flight overlay quads for one frame in two static Mesh channels and draws them at the end
 * through a shader fed clip-space positions. begin resets both channels, fixes the projection
 * matrices and opens the frame. capture feeds RIM with positions passed through unchanged;
 * captureWorld routes through Projection, which multiplies by the stored matrix and divides by w
 * before storing into FX. flush draws RIM then FX with the late render type and always clears the
 * channels afterwards, so captures belong between begin and flush of the same frame.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Collects flight overlay quads during a frame and draws them late
 * through a clip-space shader.
 */
public final class ShaderFlightLayer {
    private static final int MAX_VERTICES = 131072; // 32 768 quads per channel/frame.
    private static final Mesh RIM = new Mesh();
    private static final Mesh FX = new Mesh();
    private static final Projection PROJECTOR = new Projection(FX);
    private static final Matrix4f ENTITY_TO_CLIP = new Matrix4f();
    /**
     * Set by begin and cleared by discard; hasFrame and prepareWorld read it.
     */
    private static boolean frame;
    /**
     * Lets prepareWorld succeed only once per frame.
     */
    private static boolean worldPrepared;
    /**
     * Created on the first flush that draws and kept for later frames.
     */
    private static MultiBufferSource.BufferSource buffers;
    /**
     * Null until the registration callback runs; flush discards everything while it is null.
     */
    private static ShaderInstance clipShader;

    private ShaderFlightLayer() {}

    @Mod.EventBusSubscriber(
            modid = "alvemex",
            value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD
    )
    public static final class Setup {
        /**
         * Registers the clip shader; the callback stores the instance so flush can start drawing.
         */
        @SubscribeEvent
        public static void shaders(RegisterShadersEvent event) throws IOException {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            "alvemex:flight_clip",
                            DefaultVertexFormat.f_85815_),
                    shader -> clipShader = shader);
        }
    }

    static void begin(RenderLevelStageEvent event) {
        begin(event.getProjectionMatrix(), RenderSystem.getModelViewMatrix(),
                event.getPoseStack().m_85850_().m_252922_());
    }

    static void begin(Matrix4f projection, Matrix4f modelView, Matrix4f captureTransform) {
        // Drops whatever an earlier frame captured but never flushed.
        discard();
        // ENTITY_TO_CLIP is projection × modelView; the projector adds captureTransform on the
        // right, so a captured local point goes through the capture pose, then the view, then the
        // projection.
        ENTITY_TO_CLIP.set(projection).mul(modelView);
        PROJECTOR.view.set(ENTITY_TO_CLIP).mul(captureTransform);
        frame = true;
    }

    static void discard() {
        RIM.clear();
        FX.clear();
        frame = false;
        worldPrepared = false;
    }

    static boolean hasFrame() { return frame; }

    static boolean prepareWorld() {
        // Returns true once after each begin, false before begin and on every later call.
        if (!frame || worldPrepared) return false;
        worldPrepared = true;
        return true;
    }

    static void entityProjection(Matrix4f target) {
        // Copied into the caller's matrix, so changing target leaves the shared one intact.
        target.set(ENTITY_TO_CLIP);
    }

    static VertexConsumer capture() { return RIM; }

    /** World-local capture, projected to clip space into the FX channel. */
    static VertexConsumer captureWorld() { return PROJECTOR; }

    /**
     * Replays both channels without clearing them, so a later flush still draws the same data.
     */
    static void copyGeometry(VertexConsumer rim, VertexConsumer fx) {
        RIM.draw(rim); FX.draw(fx);
    }

    static void flush() {
        // With no shader or no vertices nothing is drawn, but the state is still reset.
        if (clipShader == null || (RIM.size == 0 && FX.size == 0)) {
            discard(); return;
        }
        if (buffers == null)
            buffers = MultiBufferSource.m_109898_(new BufferBuilder(8192));
        try {
            draw(RIM);
            draw(FX);
        } finally {
            discard();
        }
    }

    private static void draw(Mesh mesh) {
        // Fewer than four vertices cannot form a quad.
        if (mesh.size < 4) return;
        RenderType type = LateType.COLOR;
        mesh.draw(buffers.m_6299_(type));
        buffers.m_109912_(type);
    }

    static final class Projection implements VertexConsumer {
        final Matrix4f view = new Matrix4f();
        private final Vector4f scratch = new Vector4f();
        final Mesh target;
        Projection(Mesh target) { this.target = target; }
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            // scratch is reused for every vertex instead of a new vector each time.
            view.transform((float) x, (float) y, (float) z, 1.0F, scratch);
            target.homogeneous(scratch.x, scratch.y, scratch.z, scratch.w);
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            target.m_6122_(r, g, b, a);
            return this;
        }
        /**
         * The remaining calls are ignored; only position, color and the vertex end reach the mesh.
         */
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_7404_(int a, int b, int c, int d) {}
        @Override public void m_141991_() {}
        @Override public void m_5752_() { target.m_5752_(); }
    }

    /** A late channel's quad vertices and packed colors. */
    static class Mesh implements VertexConsumer {
        private float[] points = new float[12288];
        private int[] colors = new int[4096];
        private int size;
        private int rgba;
        private float x;
        private float y;
        private float z;
        private float invW = 1.0F;

        void clear() { size = 0; }

        int size() { return size; }

        @Override public VertexConsumer m_5483_(double vx, double vy, double vz) {
            // Positions given directly are stored as they are, with no divide.
            x = (float) vx; y = (float) vy; z = (float) vz; invW = 1.0F;
            return this;
        }

        void homogeneous(float vx, float vy, float vz, float vw) {
            // A w of 0.16 or less, including points behind the camera, gives NaN coordinates,
            // which draw later rejects along with the whole quad; a w of 2 halves x, y and z.
            invW = vw > 0.16F ? 1.0F / vw : Float.NaN;
            x = vx * invW; y = vy * invW; z = vz * invW;
        }

        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Packs as ARGB with alpha in the top byte: r 255, g 128, b 0, a 64 gives 0x40FF8000.
            rgba = (a & 0xFF) << 24 | (r & 0xFF) << 16
                    | (g & 0xFF) << 8 | b & 0xFF;
            return this;
        }

        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }

        @Override public void m_7404_(int r, int g, int b, int a) {}

        @Override public void m_141991_() {}

        @Override public void m_5752_() {
            // At the cap, further vertices are silently dropped.
            if (size >= MAX_VERTICES) return;
            if (size >= colors.length) {
                // Capacity doubles from 4096 up to MAX_VERTICES, and points keeps three floats per
                // color entry.
                int n = Math.min(MAX_VERTICES, colors.length * 2);
                colors = Arrays.copyOf(colors, n);
                points = Arrays.copyOf(points, n * 3);
            }
            int p = size * 3;
            points[p] = x; points[p + 1] = y; points[p + 2] = z;
            colors[size++] = rgba;
        }

        void draw(VertexConsumer sink) {
            // Vertices are read in fours as quads; a trailing partial quad is ignored.
            for (int q = 0; q + 3 < size; q += 4) {
                // Skips a quad only when all four alphas are zero.
                if (((colors[q] | colors[q + 1] | colors[q + 2] | colors[q + 3])
                        >>> 24) == 0) continue;
                boolean ok = true;
                for (int k = 0; k < 4; k++) {
                    int p = (q + k) * 3;
                    if (!Float.isFinite(points[p]) || !Float.isFinite(points[p + 1])
                            || !(points[p + 2] >= -1.0F) || !(points[p + 2] <= 1.0F)) {
                        ok = false; break;
                    }
                }
                for (int k = 0; ok && k < 4; k++) {
                    int p = (q + k) * 3, c = colors[q + k];
                    sink.m_5483_(points[p], points[p + 1], points[p + 2])
                            .m_6122_((c >> 16) & 255, (c >> 8) & 255, c & 255, c >>> 24)
                            .m_5752_();
                }
            }
        }
    }

    private abstract static class LateType extends RenderType {
        static final RenderType COLOR = create();

        static RenderType create() {
            // The shader shard reads clipShader through a supplier, so this type uses whichever
            // shader the callback has stored.
            return RenderType.m_173215_("alvemex_flight_late",
                    DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 8192,
                    false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(new RenderStateShard.ShaderStateShard(() -> clipShader))
                            .m_110685_(f_110139_)
                            .m_110663_(f_110113_)
                            .m_110661_(f_110110_)
                            .m_110687_(f_110115_)
                            .m_110691_(false));
        }

        // Only here to reach RenderType's protected members; never instantiated.
        private LateType() {
            super("alvemex_flight_late", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 8192, false, false, () -> {}, () -> {});
        }
    }
}
