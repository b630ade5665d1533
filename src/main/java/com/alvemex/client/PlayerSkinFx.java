/*
 * Draws extra metal geometry on players holding a pickaxe that MineSkinCatalog accepts and whose
 * CustomModelData equals one of two variant values. At renderer setup a layer is attached to each
 * player skin renderer; every frame that layer asks active for the variant, and paintPose then
 * draws either a looping animated crown on the head part or swinging chains on four limb parts
 * plus a collar. All geometry is shaded boxes or textured quads written into one vertex consumer.
 * Each transform sits between a matched pose-stack push and pop inside try/finally, so the
 * caller's stack is left as it was even if drawing throws.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.alvemex.flight.client.SkinFlight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PlayerSkinFx {
    /**
     * The two accepted CustomModelData values. CrownPose carries a vertical offset, a uniform
     * scale and a tilt angle, all produced by crownPose.
     */
    static final int ORIGINS = 0x000AC954, SPECTRAL = 0x000AC96B;       record CrownPose(float y, float scale, float tilt) {}
    private static final ResourceLocation METAL = new ResourceLocation("alvemex",
            "textures/effects/skin_metal.png");
    private PlayerSkinFx() {}

    /**
     * Returns the variant value, or 0 for no effect. It is 0 for a null player, when any of the
     * three player state checks fails, when MineModControl does not allow PASSIVE, or when the
     * main-hand stack has no tag or is not a mine pickaxe.
     */
    static int active(Player p) {
        if (p == null || p.m_20145_() || p.m_5833_() || !p.m_6084_()
                || !MineModControl.allows(MineModControl.PASSIVE)) return 0;
        ItemStack main = p.m_21205_();
        if (main.m_41619_() || main.m_41783_() == null || !MineSkinCatalog.minePickaxe(main)) return 0;
        int variant = main.m_41783_().m_128451_("CustomModelData");
        // Any other CustomModelData, for example 0 or an unlisted value, also gives 0.
        return variant == ORIGINS || variant == SPECTRAL ? variant : 0;
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            var renderer = event.getPlayerSkin(skin);
            // Only renderers that are PlayerRenderer get the layer. The "slim" skin key selects
            // the narrower arm offsets used in paintPose.
            if (renderer instanceof PlayerRenderer pr) pr.m_115326_(new Effects(pr, "slim".equals(skin)));
        }
    }

    private static final class Effects extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        final boolean slim;

        Effects(PlayerRenderer renderer, boolean slim) {
            super(renderer);
            this.slim = slim;
        }

        @Override
        public void m_6494_(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                float walk, float amount, float partial, float age, float headYaw, float headPitch) {
            // The effect is skipped when there is no variant or no client level, when the player
            // is in a different level, when its squared distance to the camera position exceeds
            // 3136 (56 blocks), or during SkinFlight's shadow pass.
            int variant = active(player);
            Minecraft mc = Minecraft.m_91087_();
            if (variant == 0 || mc.f_91073_ == null || player.m_9236_() != mc.f_91073_
                    || player.m_20238_(mc.f_91063_.m_109153_().m_90583_()) > 3136.0
                    || SkinFlight.shadowPass()) return;

            // The animation clock advances 0.91 units per tick. The entity id adds a per-player
            // phase so nearby players don't animate in step; for example id 100 shifts the clock
            // by 13.7.
            float time = (player.f_19797_ + partial) * 0.91F + player.m_19879_() * 0.137F;
            paintPose(stack, buffers, m_117386_(), slim, variant == SPECTRAL, time,
                    amount);
        }
    }

    static void paintPose(PoseStack stack, MultiBufferSource buffers,
            PlayerModel<AbstractClientPlayer> model, boolean slim, boolean spectral, float time,
            float amount) {
        // The limb swing amount is clamped to 0..1 and then drives how strongly the chains sway.
        float motion = Math.min(1.0F, Math.max(0.0F, amount));
        VertexConsumer metal = buffers.m_6299_(RenderType.m_110458_(METAL));
        if (spectral) {
            // The six chains come in mirrored pairs: each pair flips the x offset, the side sign
            // and the polar angle, and uses different time offsets so the two sides swing out of
            // phase.
            chain(stack, metal, model.f_102812_, slim ? 0.080F : 0.105F, 0.400F, -0.170F,
                    time, motion, 1, 8, 8.0F);
            chain(stack, metal, model.f_102811_, slim ? -0.080F : -0.105F, 0.400F, -0.170F,
                    time + 2.7F, motion, -1, 8, -8.0F);
            chain(stack, metal, model.f_102814_, 0.051F, 0.375F, -0.165F,
                    time + 1.3F, motion, 1, 9, 9.0F);
            chain(stack, metal, model.f_102813_, -0.051F, 0.375F, -0.165F,
                    time + 3.7F, motion, -1, 9, -9.0F);
            chain(stack, metal, model.f_102814_, 0.125F, 0.320F, 0.067F,
                    time + 4.1F, motion, 1, 7, 66.0F);
            chain(stack, metal, model.f_102813_, -0.125F, 0.320F, 0.067F,
                    time + 6.5F, motion, -1, 7, -66.0F);
            part(stack, model.f_102810_, () -> collar(stack, metal, time));
            return;
        }

        CrownPose pose = crownPose(time);
        // Skips drawing in the hidden phase, where the scale is 0, and for the first sliver of
        // regrowth.
        if (pose.scale <= 0.040F) return;
        part(stack, model.f_102808_, () -> crownFrame(stack, pose, () -> crown(stack, metal, time)));
    }

    // Crown cycle: rest, sink and shrink, hidden, regrow, then a damped wobble.
    static CrownPose crownPose(float time) {
        // Wraps the clock into one 194-unit cycle. Math.floor keeps the result in 0..194 even for
        // negative time.
        double local = time - Math.floor(time / 194.0F) * 194.0;
        if (local < 137.0) return new CrownPose(0.0F, 1.0F, 0.0F);
        if (local < 150.0) {
            // Halfway through the sink, at local 143.5, t is 0.5, so y is -0.065 and the scale is
            // 0.75.
            float t = (float) ((local - 137.0) / 13.0);
            return new CrownPose(-0.130F * t, 1.0F - t * t, 0.0F);
        }
        if (local < 159.0) return new CrownPose(-0.680F, 0.0F, 0.0F);
        if (local < 176.0) {
            float t = (float) ((local - 159.0) / 17.0);
            // The scale reaches 1 once t is about 0.224, roughly local 162.8. After that only the
            // rise and the untilt from -8 continue.
            return new CrownPose(-0.710F * (1.0F - t * t), Math.min(1.0F, 0.150F + t * 3.800F),
                    -8.0F * (1.0F - t));
        }

        // The wobble swings the tilt through ±3.8 and dips y by up to 0.066, both fading linearly
        // to 0 at the end of the cycle.
        float t = (float) ((local - 176.0) / 18.0);
        return new CrownPose(-0.066F * (1.0F - t) * (float) Math.abs(Math.sin(t * Math.PI * 2.0)),
                1.0F, 3.800F * (1.0F - t) * (float) Math.sin(t * Math.PI * 2.0));
    }

    private static void crownFrame(PoseStack stack, CrownPose pose, Runnable crown) {
        stack.m_85836_();
        try {
            // Translating down by 0.5, scaling, then translating back makes tilt and scale pivot
            // around height -0.5 in head space, near the crown band, so the crown shrinks in place
            // instead of collapsing toward the head origin.
            stack.m_252880_(0.0F, -0.5F + pose.y, 0.0F);
            stack.m_252781_(Axis.f_252403_.m_252977_(pose.tilt));
            stack.m_85841_(pose.scale, pose.scale, pose.scale);
            stack.m_252880_(0.0F, 0.5F, 0.0F);
            crown.run();
        } finally {
            stack.m_85849_();
        }
    }

    private static void part(PoseStack stack, ModelPart part, Runnable draw) {
        // Nothing is drawn when the part's f_104207_ flag is false. Otherwise the part's own
        // transform is applied first, so the drawing follows the animated limb or head.
        if (!part.f_104207_) return;
        stack.m_85836_();
        try {
            part.m_104299_(stack);
            draw.run();
        } finally {
            stack.m_85849_();
        }
    }

    static void crossed(PoseStack stack, VertexConsumer consumer, float x, float y, float z,
            float width, float length, float time, int alpha, float spin) {
        stack.m_85836_();
        try {
            stack.m_252880_(x, y, z);
            stack.m_252781_(Axis.f_252403_.m_252977_(spin));
            // Picks one of 32 atlas frames from the clock. floorMod keeps the frame non-negative.
            int frame = Math.floorMod((int) Math.floor(time), 32);
            atlas(stack, consumer, width, length, frame, alpha);
            stack.m_252781_(Axis.f_252436_.m_252977_(82.0F));
            // The second quad is turned 82 degrees and uses the frame nine steps later, wrapped to
            // 32; since + binds tighter than &, frame 30 becomes 39 & 31 = 7. It is also slightly
            // smaller and drawn at 77% of the alpha.
            atlas(stack, consumer, width * 0.860F, length * 0.940F, frame + 9 & 31,
                    (int) (alpha * 0.770F));
        } finally {
            stack.m_85849_();
        }
    }

    private static void atlas(PoseStack stack, VertexConsumer consumer, float width, float length,
            int frame, int alpha) {
        // The atlas holds 8 columns by 4 rows. Frame 13 gives u = 5/8 = 0.625 and v = (13 / 8) / 4
        // = 0.25. The small insets on each edge keep samples from bleeding in from neighbouring
        // cells.
        float u = frame % 8 / 8.0F, v = frame / 8 / 4.0F;
        plane(stack, consumer, -width / 2.0F, -length, width / 2.0F, 0.0F, 0.0F,
                u + 0.001300F, v + 0.002000F, u + 0.125000F - 0.001300F,
                v + 0.250000F - 0.002000F, alpha);
    }

    static void plane(PoseStack stack, VertexConsumer consumer, float x0, float y0, float x1, float y1,
            float z, float u0, float v0, float u1, float v1, int alpha) {
        // The four corners go in a fixed winding with matching UVs, giving one quad for a QUADS
        // buffer.
        tex(stack, consumer, x0, y1, z, u0, v1, alpha);
        tex(stack, consumer, x1, y1, z, u1, v1, alpha);
        tex(stack, consumer, x1, y0, z, u1, v0, alpha);
        tex(stack, consumer, x0, y0, z, u0, v0, alpha);
    }

    private static void tex(PoseStack stack, VertexConsumer consumer, float x, float y, float z, float u, float v,
            int alpha) {
        PoseStack.Pose pose = stack.m_85850_();
        // Vertices are untinted white apart from alpha, use a fixed packed light value, and share
        // one normal.
        consumer.m_252986_(pose.m_252922_(), x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F).m_5752_();
    }

    private static void crown(PoseStack stack, VertexConsumer consumer, float time) {
        // Each of the four sides repeats the same band and three points, rotated 90 degrees around
        // the head.
        for (int side = 0; side < 4; side++) {
            stack.m_85836_();
            try {
                stack.m_252781_(Axis.f_252436_.m_252977_(side * 90));
                box(stack, consumer, -.294F, -.559F, -.303F, .294F, -.484F, -.254F, 0xD75F25);
                box(stack, consumer, -.296F, -.566F, -.312F, .296F, -.546F, -.247F, 0xFFC564);
                box(stack, consumer, -.294F, -.500F, -.309F, .294F, -.481F, -.250F, 0x9B3C23);
                for (int i = -1; i <= 1; i++) {
                    // The middle point is taller: its top is at -0.672 against -0.62.
                    float x = i * .175F, top = i == 0 ? -.672F : -.62F;
                    box(stack, consumer, x - .061F, top + .031F, -.307F, x + .061F, -.552F, -.253F, 0xF49A33);
                    box(stack, consumer, x - .030F, top, -.305F, x + .030F, top + .04F, -.256F, 0xFFCE74);
                    // The gem factor swings between 0.11 and 0.53. Adding i and side to the phase
                    // makes the twelve gems shimmer out of step.
                    int v = SkinFx.blend(0xD34021, 0xFFF09A,
                            .32 + .21 * Math.sin(time * .41 + i + side));
                    box(stack, consumer, x - .022F, -.585F, -.324F, x + .022F, -.539F, -.300F, v);
                }
            } finally {
                stack.m_85849_();
            }
        }
    }

    private static void chain(PoseStack stack, VertexConsumer consumer, ModelPart arm, float x, float y, float z,
            float time, float force, int side, int count, float polar) {
        part(stack, arm, () -> {
            stack.m_85836_();
            try {
                // The anchor offset and polar turn are local to the part, so the chain stays
                // attached as the limb moves.
                stack.m_252880_(x, y, z);
                stack.m_252781_(Axis.f_252436_.m_252977_(polar));
                box(stack, consumer, -.055F, -.043F, -.012F, .055F, .039F, .035F, SkinFx.LINK);
                hanging(stack, consumer, time, force, side, count, .980F);
            } finally {
                stack.m_85849_();
            }
        });
    }

    private static void hanging(PoseStack stack, VertexConsumer consumer, float time, float force, int side,
            int count, float scale) {
        for (int i = 0; i < count; i++) {
            // p runs from 0 at the first link to 1 at the last, so sway grows toward the free end.
            // Math.max guards against division by zero when count is 1.
            float p = (float) i / Math.max(1, count - 1);
            double x = side * (.010 + .006 * Math.sin(time * .30 - i))
                    + .023 * p * Math.sin(time * .44 - i * .72);
            // This translation happens outside the inner push, so it accumulates: each link starts
            // where the previous one ended, forming a chain. Rotation and scale are popped after
            // each link.
            stack.m_85837_(x, .059 * scale,
                    -.008 + .028 * p * Math.cos(time * .39 - i * .66) * (1.0F + force));
            stack.m_85836_();
            try {
                stack.m_252781_(Axis.f_252403_.m_252977_(side * -13
                        + (float) Math.sin(time * .54 - i * .77) * (8.0F + 18.0F * p + force * 11.0F)));
                // Even links turn 8 degrees and odd links 75, so neighbouring links cross like
                // real chain links.
                stack.m_252781_(Axis.f_252436_.m_252977_(((i & 1) == 0 ? 8 : 75)
                        + (float) Math.sin(time * .28 - i * .58) * (8.0F + 12.0F * p)));
                stack.m_85841_(scale, scale, scale);
                link(stack, consumer);
            } finally {
                stack.m_85849_();
            }
        }
    }

    private static void collar(PoseStack stack, VertexConsumer consumer, float time) {
        for (int i = 0; i < 17; i++) {
            // The 17 links sit on an ellipse, 0.197 across x and 0.164 across z, with a slight
            // height wave.
            double a = i * Math.PI * 2.0 / 17.0;
            stack.m_85836_();
            try {
                stack.m_85837_(.197 * Math.cos(a), .033 + .012 * Math.cos(a * 2.0),
                        .164 * Math.sin(a));
                stack.m_252781_(Axis.f_252436_.m_252977_((float) -Math.toDegrees(a)));
                stack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                // Odd links get an extra 82-degree turn so neighbours interlock around the ring.
                if ((i & 1) != 0) stack.m_252781_(Axis.f_252436_.m_252977_(82.0F));
                stack.m_85841_(.810F, .870F, .810F);
                link(stack, consumer);
            } finally {
                stack.m_85849_();
            }
        }
        stack.m_85836_();
        try {
            stack.m_85837_(0.0, .060, -.167);
            // A five-link pendant hangs at the front. It runs on a slower clock and ignores limb
            // motion.
            hanging(stack, consumer, time * .77F, 0.0F, 1, 5, .840F);
        } finally {
            stack.m_85849_();
        }
    }

    static void link(PoseStack stack, VertexConsumer consumer) {
        float length = .042F, width = .049F, depth = .017F, thick = .013F;
        // Two end bars and two darker cross bars make an open rectangle. A thin lighter strip sits
        // slightly proud of one end face as a highlight.
        box(stack, consumer, -length, -width, -thick, -length + depth, width, thick, SkinFx.LINK);
        box(stack, consumer, length - depth, -width, -thick, length, width, thick, SkinFx.LINK);
        box(stack, consumer, -length + depth, -width, -thick, length - depth, -width + depth, thick, 0x3E6668);
        box(stack, consumer, -length + depth, width - depth, -thick, length - depth, width, thick, 0x3E6668);
        box(stack, consumer, -length + .003F, -width + depth, -thick - .003F,
                -length + .007F, width - depth, -thick, 0x74ABA7);
    }

    private static void box(PoseStack stack, VertexConsumer consumer, float x0, float y0, float z0, float x1,
            float y1, float z1, int c) {
        PoseStack.Pose pose = stack.m_85850_();
        // The base-colour face comes first. The other five are darkened or, at 1.17, brightened so
        // the box reads as lit without any texture.
        face(consumer, pose, c, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        face(consumer, pose, shade(c, .720F), x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        face(consumer, pose, shade(c, 1.170F), x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        face(consumer, pose, shade(c, .640F), x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        face(consumer, pose, shade(c, .860F), x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        face(consumer, pose, shade(c, .920F), x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    private static int shade(int c, float f) {
        // Scales each channel and clamps it at 255. For example 0xFFC564 at 1.17 gives red 255,
        // green 230 and blue 117.
        return Math.min(255, (int) (((c >> 16) & 255) * f)) << 16
                | Math.min(255, (int) (((c >> 8) & 255) * f)) << 8
                | Math.min(255, (int) ((c & 255) * f));
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose, int c, float... p) {
        int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        float ax = p[3] - p[0], ay = p[4] - p[1], az = p[5] - p[2];
        float bx = p[6] - p[0], by = p[7] - p[1], bz = p[8] - p[2];
        // The normal is the sign of the cross product of the first two edges. Because boxes are
        // axis-aligned in local space, this gives a unit axis normal.
        float nx = Math.signum(ay * bz - az * by), ny = Math.signum(az * bx - ax * bz);
        float nz = Math.signum(ax * by - ay * bx);
        for (int i = 0; i < p.length; i += 3) {
            // Every vertex samples the texture centre and takes its colour from the vertex. The
            // loop writes p.length / 3 vertices, which is four per face.
            consumer.m_252986_(pose.m_252922_(), p[i], p[i + 1], p[i + 2]).m_6122_(r, g, b, 255)
                    .m_7421_(.5F, .5F).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880).m_252939_(pose.m_252943_(), nx, ny, nz).m_5752_();
        }
    }

    /**
     * Subclassing is what gives access to RenderType's protected factory and state constants. The
     * class is abstract and its constructor private, so only the static INSTANCE is built.
     */
    private abstract static class Solid extends RenderType {
        static final RenderType INSTANCE = m_173215_("alvemex_skin_metal", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, false,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110661_(f_110110_).m_110691_(false));

        private Solid() {
            super("unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 0, false, false,
                    () -> {}, () -> {});
        }
    }
}
