/*
 * Draws a banded glow outline around each rendered player whose ClientFlight glow strength is high
 * enough, plus a wider shell that shears along the airflow. A level-stage hook resets shared
 * per-frame state at the cutout-blocks stage and closes the entity window at a later stage: the
 * emission profile, the player count and the scene pose. A render layer added to each player skin
 * renderer reads that state. For each player it projects six model parts to screen pixels, keeps
 * their convex hulls and turns their exposed edges into quads. For enhanced profiles, vertices go
 * to the shader layer's consumer as -1..1 screen coordinates; otherwise they are unprojected
 * through an inverted matrix into the custom rim render type.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvemex.vipaura.Aura;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class FlightGlow {
    /**
     * Inner offset of the enhanced bands as a fraction of the rim width; it grows a little with
     * viewport height and shrinks as the rim widens. For a 1080-pixel viewport and a 20-pixel rim,
     * the value handed to Mth.m_14036_ is (0.26 + 0.3024) / 20 ≈ 0.028, with 0.012 and 0.24 as its
     * other arguments. A radius below 1 counts as 1.
     */
    static float shaderInnerGap(int viewportHeight, float measuredRadius) {
        return Mth.m_14036_((0.26F + viewportHeight * 0.00028F)
                / Math.max(1.0F, measuredRadius), 0.012F, 0.24F);
    }

    /**
     * True only from the cutout-blocks stage until the after-entities or after-level stage of the
     * current frame, so player renders outside that window draw no glow.
     */
    private static boolean entities;
    /**
     * Players given a glow this frame; reset in world and capped at 24 by the layer.
     */
    private static int painted;
    /**
     * Chosen once per frame, before entities render, and copied by every layer call.
     */
    private static FlightEmission emission = FlightEmission.VANILLA;

    private FlightGlow() {
    }

    /**
     * At the cutout-blocks stage, unless a shadow pass is running, this picks the profile and
     * starts or drops the shader layer. It then opens the entity window, zeroes the count, stores
     * the pose for airflow directions and starts dash anchor collection.
     */
    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();

        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            // A shadow pass leaves every piece of frame state as the main pass set it.
            if (FlightShaderCompat.shadowPass()) {
                return;
            }
            emission = FlightShaderCompat.emission();
            if (emission.enhanced()) {
                ShaderFlightLayer.begin(event);
            } else {
                ShaderFlightLayer.discard();
            }
            entities = true;
            painted = 0;
            // Kept in scene so that envelope can turn the airflow vector into view directions.
            scene.set(event.getPoseStack().m_85850_().m_252922_());
            DashAnchors.begin(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES || stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            entities = false;
        }
    }

    /**
     * Each skin renderer that is a PlayerRenderer gets its own SilhouetteLayer instance, so a
     * layer's scratch matrices and lists are never shared between renderers.
     */
    @Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void attach(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                if (event.getPlayerSkin(skin) instanceof PlayerRenderer player) {
                    player.m_115326_(new SilhouetteLayer(player));
                }
            }
        }
    }

    /**
     * Glow layer for one renderer. Its matrices, projector and parts list are scratch reused on
     * every call, and parts must start empty, which the finally block in m_6494_ ensures.
     */
    private static final class SilhouetteLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        /**
         * Matrix from model space to clip space for the current call; the Projector reads it to
         * turn part vertices into pixels.
         */
        private final Matrix4f projection = new Matrix4f();
        /**
         * Inverse of projection; the non-enhanced path uses it to map pixel points back into the
         * space projection was built from.
         */
        private final Matrix4f inverse = new Matrix4f();
        private final Vector4f converted = new Vector4f();
        private final Projector points = new Projector();
        /**
         * Convex screen hulls of the captured parts; each capture call adds at most one, so a call
         * holds at most six.
         */
        private final List<List<SilhouetteGeometry.Point>> parts = new ArrayList<>(6);
        /**
         * Viewport size in pixels; every screen point lives in this space and maps to -1..1
         * through 2 * x / width - 1.
         */
        private int width;
        private int height;
        private Aura color = Aura.NONE;
        private FlightEmission lightProfile = FlightEmission.VANILLA;

        SilhouetteLayer(PlayerRenderer renderer) {
            super(renderer);
        }

        /**
         * Exits outside the entity window or in a shadow pass, and records dash anchors. It then
         * stops past 24 glowing players, for glow below 0.025 or for a viewport under 2 pixels. It
         * needs an invertible projection, captures the hulls and tests their joint bounds. The
         * shell is drawn before the rims, so rims follow it in the vertex stream.
         */
        @Override
        public void m_6494_(PoseStack stack, MultiBufferSource source, int light, AbstractClientPlayer player, float swing, float swingAmount, float partialTick, float age, float yaw, float pitch) {
            if (!entities || FlightShaderCompat.shadowPass()) {
                return;
            }
            lightProfile = emission;
            // Captured before the cap and the glow checks, so anchors exist even for players that
            // draw no glow.
            DashAnchors.capture(player, m_117386_(), stack);
            if (painted >= 24) {
                return;
            }
            float visible = ClientFlight.glowStrength(player, partialTick);
            if (visible < 0.025F) {
                return;
            }
            color = ClientFlight.palette(player);
            Window window = Minecraft.m_91087_().m_91268_();
            width = window.m_85441_();
            height = window.m_85442_();
            if (width < 2 || height < 2) {
                return;
            }
            // Enhanced profiles take the matrix from the shader layer; otherwise it is the current
            // projection times the model-view.
            if (lightProfile.enhanced()) {
                ShaderFlightLayer.entityProjection(projection);
            } else {
                projection.set(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
            }
            // A near-zero or non-finite determinant means no usable inverse, so the player is
            // skipped before it counts toward the cap.
            float det = projection.determinant();
            if (!Float.isFinite(det) || Math.abs(det) < 0.00000001F) {
                return;
            }
            projection.invert(inverse);
            // Counted before capture, so a player whose parts turn out hidden or off screen still
            // uses one of the 24 slots.
            painted++;
            // The finally clears parts on every exit, including the early returns below.
            try {
                PlayerModel<AbstractClientPlayer> model = m_117386_();
                // In enhanced mode, outer swaps each base part for its overlay when both are
                // drawable, so the glow follows the outer layer; otherwise only base parts are
                // captured.
                boolean exactBodyLight = lightProfile.enhanced();
                capture(exactBodyLight ? outer(model.f_102808_, model.f_102809_) : model.f_102808_, stack, light);
                capture(exactBodyLight ? outer(model.f_102810_, model.f_103378_) : model.f_102810_, stack, light);
                capture(exactBodyLight ? outer(model.f_102811_, model.f_103375_) : model.f_102811_, stack, light);
                capture(exactBodyLight ? outer(model.f_102812_, model.f_103374_) : model.f_102812_, stack, light);
                capture(exactBodyLight ? outer(model.f_102813_, model.f_103377_) : model.f_102813_, stack, light);
                capture(exactBodyLight ? outer(model.f_102814_, model.f_103376_) : model.f_102814_, stack, light);
                if (parts.isEmpty()) {
                    return;
                }
                // Joint pixel bounds of all hull points; they feed the screen test, the shell
                // centre and the rim thickness.
                float minX = Float.POSITIVE_INFINITY;
                float maxX = Float.NEGATIVE_INFINITY;
                float minY = Float.POSITIVE_INFINITY;
                float maxY = Float.NEGATIVE_INFINITY;
                for (List<SilhouetteGeometry.Point> part : parts) {
                    for (SilhouetteGeometry.Point point : part) {
                        minX = Math.min(minX, point.x());
                        maxX = Math.max(maxX, point.x());
                        minY = Math.min(minY, point.y());
                        maxY = Math.max(maxY, point.y());
                    }
                }
                if (!SilhouetteGeometry.visibleBounds(minX, maxX, minY, maxY, width, height)) {
                    return;
                }
                float dash = ClientFlight.dashAura(player, partialTick);
                // Slow per-player pulse; the m_19879_ offset keeps players from pulsing in step.
                float energy = 0.86F + 0.14F * Mth.m_14031_(age * 0.63F + player.m_19879_() * 0.43F);
                float measuredThickness = SilhouetteGeometry.thickness(maxY - minY, height);
                // Rim width in pixels is the measured thickness times a dash factor and the
                // profile's rank width. With dash 0.5 and energy 1, the factor is 1 + 0.83 = 1.83
                // on the plain path and 0.87 + 0.32 = 1.19 on the enhanced path.
                float rim = measuredThickness * (exactBodyLight
                        ? 0.87F + 0.64F * dash * energy
                        : 1.0F + 1.66F * dash * energy) * lightProfile.rimWidth(color);
                // At most 6.5% of viewport height: 70.2 pixels on a 1080-pixel viewport.
                rim = Math.min(height * 0.065F, rim);

                VertexConsumer drawer = exactBodyLight
                        ? ShaderFlightLayer.capture()
                        : source.m_6299_(RimRenderType.RIM);
                // Dash adds 0.16 per unit before the rank gain, and the result is capped at 1.28.
                float strength = Math.min(1.28F, (visible + 0.16F * dash) * lightProfile.rankGain(color));
                // Enhanced shells appear only past a dash of 0.14 and at reduced strength. The
                // plain path always draws one, with a rank floor: staff 2 with ceo set gives 0.13
                // + 0.054 + 0.09 = 0.274 unless dash is larger.
                if (exactBodyLight && dash > 0.14F) {
                    envelope(drawer, minX, maxX, minY, maxY, dash * 0.64F,
                            visible * 0.77F, age + player.m_19879_() * 0.41F, player);
                } else if (!exactBodyLight) {
                    float aura = Math.max(dash, 0.13F + color.staff() * 0.027F
                            + (color.ceo() ? 0.09F : 0.0F));
                    envelope(drawer, minX, maxX, minY, maxY, aura,
                            visible, age + player.m_19879_() * 0.41F, player);
                }
                // drawShape also reads parts, so edges covered by other parts get no rim.
                for (List<SilhouetteGeometry.Point> part : parts) {
                    drawShape(drawer, part, strength, rim, age + player.m_19879_() * 0.6F);
                }
            } finally {
                parts.clear();
            }
        }

        /**
         * Wraps one convex hull around every captured point and walks its outline in short steps,
         * drawing one banded shell segment per step. The local width here shadows the viewport
         * field; shellVertex reads the field.
         */
        private void envelope(VertexConsumer drawer, float minX, float maxX, float minY, float maxY,
                              float aura, float strength, float age, Player player) {
            List<SilhouetteGeometry.Point> projected = new ArrayList<>(38);
            // m_6494_ returns before this call when parts is empty, so the -1 start is always
            // replaced by a real depth.
            float farthest = -1.0F;
            for (List<SilhouetteGeometry.Point> part : parts) {
                for (SilhouetteGeometry.Point point : part) {
                    projected.add(point);
                    farthest = Math.max(farthest, point.depth());
                }
            }
            List<SilhouetteGeometry.Point> hull = SilhouetteGeometry.hull(projected);
            if (hull.size() < 3) {
                return;
            }
            float centerX = (minX + maxX) * 0.5F;
            float centerY = (minY + maxY) * 0.5F;
            // Takes the larger of height and 0.83 of width, so a wide pose still sizes the shell.
            float body = Math.max(maxY - minY, (maxX - minX) * 0.83F);
            float width = DashAtmosphere.shellRadius(body, height, aura)
                    * lightProfile.shellWidth(color);
            // Enhanced shells stay within 17% of body size.
            if (lightProfile.enhanced()) {
                width = Math.min(width, body * 0.17F);
            }
            Vec3 air = ClientFlight.airflow(player);
            // transformDirection ignores translation, so only the stored pose's rotation and scale
            // act on the airflow.
            Vector3f local = scene.transformDirection((float) air.f_82479_, (float) air.f_82480_, (float) air.f_82481_,
                    new Vector3f());
            float localLength = (float) Math.hypot(local.x, local.y);
            // Airflow direction in the screen plane. When it is shorter than 0.035 it becomes
            // zero, which removes all shear in shellBands.
            float directionX = localLength > 0.035F ? local.x / localLength : 0.0F;
            float directionY = localLength > 0.035F ? local.y / localLength : 0.0F;
            float diffuse = aura * (0.26F + 0.74F * strength)
                    * lightProfile.rankGain(color);
            // One depth for the whole shell, 0.00004 beyond the largest part depth and kept under
            // 0.9999.
            float depth = Math.min(0.9999F, farthest + 0.00004F);
            for (int i = 0; i < hull.size(); i++) {
                SilhouetteGeometry.Point a = hull.get(i);
                SilhouetteGeometry.Point b = hull.get((i + 1) % hull.size());
                float edge = (float) Math.hypot(b.x() - a.x(), b.y() - a.y());
                // edge / 9 is passed in with 1 and 18 as the other Mth arguments; a 40-pixel edge
                // passes in 4.44.
                int steps = Mth.m_14045_(Mth.m_14167_(edge / 9.0F), 1, 18);
                // Each step starts where the last ended, so consecutive shell segments meet; every
                // point is rebuilt at the shared depth.
                SilhouetteGeometry.Point previous = new SilhouetteGeometry.Point(a.x(), a.y(), depth);
                for (int step = 1; step <= steps; step++) {
                    SilhouetteGeometry.Point point = a.toward(b, (float) step / steps);
                    SilhouetteGeometry.Point current = new SilhouetteGeometry.Point(point.x(), point.y(), depth);
                    shell(drawer, previous, current, centerX, centerY, width, aura, directionX, directionY, age, diffuse);
                    previous = current;
                }
            }
        }

        /**
         * Both ends expand into five band points, and four quads join band k to band k + 1. Vertex
         * order is first-inner, first-outer, second-outer, second-inner, matching quad mode. The
         * pulse is taken at the first end only, so a step has one brightness.
         */
        private void shell(VertexConsumer drawer, SilhouetteGeometry.Point first, SilhouetteGeometry.Point second,
                           float centerX, float centerY, float width, float aura, float directionX, float directionY,
                           float age, float strength) {
            SilhouetteGeometry.Point[] a = shellBands(first, centerX, centerY, width, aura, directionX, directionY, age);
            SilhouetteGeometry.Point[] b = shellBands(second, centerX, centerY, width, aura, directionX, directionY, age);
            float current = 0.74F + 0.26F * Mth.m_14031_(age * 0.75F - (first.x() + first.y() * 0.6F) * 0.057F);
            float softStrength = strength * current;
            for (int band = 0; band < 4; band++) {
                shellVertex(drawer, a[band], softStrength, band, current);
                shellVertex(drawer, a[band + 1], softStrength, band + 1, current);
                shellVertex(drawer, b[band + 1], softStrength, band + 1, current);
                shellVertex(drawer, b[band], softStrength, band, current);
            }
        }

        /**
         * Five points along the ray from the hull centre: 21% of width inside the outline, then
         * 10%, 32%, 65% and 100% outside. The outer four are pushed against the airflow by 0.2,
         * 0.48, 0.75 and 1.0 of the shear. With a rippled width of 40 and aura 0.5, the shear is
         * 4.4, so the last point sits 40 out and 4.4 back.
         */
        private SilhouetteGeometry.Point[] shellBands(SilhouetteGeometry.Point source, float centerX, float centerY,
                                                      float width, float aura, float directionX, float directionY,
                                                      float age) {
            float dx = source.x() - centerX;
            float dy = source.y() - centerY;
            // A floor of 1 avoids dividing by zero for a point at the centre.
            float length = Math.max(1.0F, (float) Math.hypot(dx, dy));
            float outwardX = dx / length;
            float outwardY = dy / length;
            float angle = (float) Math.atan2(outwardY, outwardX);
            // Alignment of this ray with the airflow; it goes to DashAtmosphere.ripple together
            // with the ray angle.
            float facing = outwardX * directionX + outwardY * directionY;
            width *= DashAtmosphere.ripple(angle, age, aura, facing);

            float inner = width * 0.21F;
            float neck = width * 0.32F;
            float middle = width * 0.65F;
            float outerEnvelope = width;
            float shear = width * 0.22F * aura;
            float second = shear * 0.2F;
            float third = shear * 0.48F;
            float outerShear = shear * 0.75F;
            float coreShear = shear;
            return new SilhouetteGeometry.Point[] {
                    source.move(-outwardX * inner, -outwardY * inner),
                    source.move(outwardX * width * 0.1F - directionX * second,
                            outwardY * width * 0.1F - directionY * second),
                    source.move(outwardX * neck - directionX * third,
                            outwardY * neck - directionY * third),
                    source.move(outwardX * middle - directionX * outerShear,
                            outwardY * middle - directionY * outerShear),
                    source.move(outwardX * outerEnvelope - directionX * coreShear,
                            outwardY * outerEnvelope - directionY * coreShear)
            };
        }

        private void shellVertex(VertexConsumer drawer, SilhouetteGeometry.Point point, float strength, int band,
                                 float energy) {
            // Band 1 is brightest; the inner point gets 30 and the outermost 48.
            int alpha = switch (band) {
                case 0 -> 30;
                case 1 -> 151;
                case 2 -> 106;
                case 3 -> 48;
                default -> 0;
            };
            // Rescales the pulse for tint: energy 1.0 gives 1.0 and 0.74 gives 0.5.
            float selected = (energy - 0.48F) / 0.52F;
            int rgb = lightProfile.tint(color, selected, band == 1 ? 0.44F : 0.05F,
                    band == 1 ? 0.21F : 0.08F);
            alpha = lightProfile.alpha(alpha * strength, 1.55F);
            // Enhanced vertices stay in -1..1 screen coordinates with raw depth; x = 960 on a 1920
            // width gives 0.
            if (lightProfile.enhanced()) {
                drawer.m_5483_(2.0F * point.x() / width - 1.0F,
                                2.0F * point.y() / height - 1.0F, point.depth())
                        .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                        .m_5752_();
                return;
            }
            // The plain path unprojects through inverse and divides by w.
            inverse.transform(2.0F * point.x() / width - 1.0F, 2.0F * point.y() / height - 1.0F,
                    point.depth(), 1.0F, converted);
            float invW = 1.0F / converted.w;
            drawer.m_5483_(converted.x * invW, converted.y * invW, converted.z * invW)
                    .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                    .m_5752_();
        }

        /**
         * Returns overlay only when base and overlay both have f_104207_ set and f_233556_ clear;
         * any other case returns base.
         */
        private static ModelPart outer(ModelPart base, ModelPart overlay) {
            return base.f_104207_ && !base.f_233556_ && overlay.f_104207_ && !overlay.f_233556_
                    ? overlay
                    : base;
        }

        /**
         * Feeds one part's vertex output through the Projector. Parts with f_104207_ clear or
         * f_233556_ set are skipped. If any vertex fails to project, the whole part is dropped. A
         * hull is kept only with three or more points.
         */
        private void capture(ModelPart part, PoseStack stack, int light) {
            if (!part.f_104207_ || part.f_233556_) {
                return;
            }
            points.reset();
            part.m_104301_(stack, points, light, 0);
            if (points.nearPlane) {
                return;
            }
            List<SilhouetteGeometry.Point> hull = SilhouetteGeometry.hull(points.list);
            if (hull.size() >= 3) {
                parts.add(hull);
            }
        }

        /**
         * For each hull edge of 0.4 pixels or more, strips cover only the fractions
         * SilhouetteGeometry.exposed returns. Pieces come from length times fraction / 7, bounded
         * by 1 and 20; a fully exposed 35-pixel edge passes in 5. When a range starts at the edge
         * start, a corner fan fills the turn from the previous edge's normal.
         */
        private void drawShape(VertexConsumer drawer, List<SilhouetteGeometry.Point> shape,
                               float strength, float rim, float age) {
            for (int index = 0; index < shape.size(); index++) {
                SilhouetteGeometry.Point a = shape.get(index);
                SilhouetteGeometry.Point b = shape.get((index + 1) % shape.size());
                float dx = b.x() - a.x();
                float dy = b.y() - a.y();
                float length = (float) Math.hypot(dx, dy);
                if (length < 0.4F) {
                    continue;
                }
                // The edge direction turned a quarter turn; the rim grows along this normal, so
                // its side follows the hull's winding.
                float outwardX = dy / length;
                float outwardY = -dx / length;
                for (SilhouetteGeometry.Range range : SilhouetteGeometry.exposed(a, b, parts, shape)) {
                    int pieces = Mth.m_14045_(Mth.m_14167_(length * (range.last() - range.first()) / 7.0F), 1, 20);
                    SilhouetteGeometry.Point previous = a.toward(b, range.first());
                    for (int piece = 0; piece < pieces; piece++) {
                        SilhouetteGeometry.Point next = a.toward(b,
                                Mth.m_14179_((piece + 1.0F) / pieces, range.first(), range.last()));
                        strip(drawer, previous, next, outwardX, outwardY, strength, rim, age);
                        previous = next;
                    }
                    if (range.first() < 0.001F) {
                        // Previous vertex, with index 0 wrapping to the last.
                        SilhouetteGeometry.Point before = shape.get((index + shape.size() - 1) % shape.size());
                        float inDx = a.x() - before.x();
                        float inDy = a.y() - before.y();
                        float inLength = (float) Math.hypot(inDx, inDy);
                        if (inLength > 0.4F) {
                            corner(drawer, a, inDy / inLength, -inDx / inLength,
                                    outwardX, outwardY, strength, rim, age);
                        }
                    }
                }
            }
        }

        /**
         * Width factor built from a constant plus two terms in age and position, so rim thickness
         * shifts along the outline over time.
         */
        private float ripple(SilhouetteGeometry.Point point, float age) {
            return 0.83F
                    + 0.14F * Mth.m_14031_(age * 0.26F + point.y() * 0.078F + point.x() * 0.061F)
                    + 0.13F * Mth.m_14031_(age * 0.41F - point.y() * 0.11F + point.x() * 0.096F);
        }

        /**
         * Enhanced rims use four bands from the inner gap, with layers 4, 0, 1, 2 and 4; emit
         * gives layer 4 zero alpha, so both edges fade. With gap 0.028 the bands span 0.028,
         * 0.248, 0.508, 0.838 and 1.178 of the width. The plain path uses three bands from the
         * outline to full width, fading to zero at layer 3.
         */
        private void strip(VertexConsumer drawer, SilhouetteGeometry.Point a, SilhouetteGeometry.Point b,
                           float outwardX, float outwardY, float strength, float rim, float age) {
            float wa = rim * ripple(a, age);
            float wb = rim * ripple(b, age);
            float coreA = strength * (0.92F + 0.08F * Mth.m_14031_(age * 0.33F + a.y() * 0.065F));
            float coreB = strength * (0.92F + 0.08F * Mth.m_14031_(age * 0.33F + b.y() * 0.065F));
            if (lightProfile.enhanced()) {
                float gap = shaderInnerGap(height, rim);
                quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB, gap, gap + 0.22F, 4, 0);
                quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB,
                        gap + 0.22F, gap + 0.48F, 0, 1);
                quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB,
                        gap + 0.48F, gap + 0.81F, 1, 2);
                quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB,
                        gap + 0.81F, gap + 1.15F, 2, 4);
                return;
            }
            quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB, 0.0F, 0.27F, 0, 1);
            quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB, 0.27F, 0.58F, 1, 2);
            quad(drawer, a, b, outwardX, outwardY, wa, wb, coreA, coreB, 0.58F, 1.0F, 2, 3);
        }

        /**
         * One band between two outline points, emitted inner-a, outer-a, outer-b, inner-b; each
         * end uses its own width and alpha.
         */
        private void quad(VertexConsumer drawer, SilhouetteGeometry.Point a, SilhouetteGeometry.Point b,
                          float outwardX, float outwardY, float wa, float wb, float alphaA, float alphaB,
                          float innerScale, float outerScale, int innerLayer, int outerLayer) {
            emit(drawer, a.move(outwardX * wa * innerScale, outwardY * wa * innerScale), alphaA, innerLayer);
            emit(drawer, a.move(outwardX * wa * outerScale, outwardY * wa * outerScale), alphaA, outerLayer);
            emit(drawer, b.move(outwardX * wb * outerScale, outwardY * wb * outerScale), alphaB, outerLayer);
            emit(drawer, b.move(outwardX * wb * innerScale, outwardY * wb * innerScale), alphaB, innerLayer);
        }

        /**
         * atan2 of cross and dot gives the signed turn from the incoming normal to the outgoing
         * one, and turns of 0.01 or less draw nothing. Segments are angle / 0.44 rounded up, at
         * most 6; a quarter turn of 1.571 gives 4.
         */
        private void corner(VertexConsumer drawer, SilhouetteGeometry.Point center,
                            float startX, float startY, float endX, float endY,
                            float strength, float rim, float age) {
            float crossProduct = startX * endY - startY * endX;
            float dot = startX * endX + startY * endY;
            float angle = (float) Math.atan2(crossProduct, dot);
            if (angle <= 0.01F) {
                return;
            }
            float width = rim * ripple(center, age);
            int segments = Math.min(6, (int) Math.ceil(angle / 0.44F));
            float fromX = startX;
            float fromY = startY;
            for (int segment = 1; segment <= segments; segment++) {
                float theta = angle * segment / segments;
                float cosine = Mth.m_14089_(theta);
                float sine = Mth.m_14031_(theta);
                float toX = startX * cosine - startY * sine;
                float toY = startY * cosine + startX * sine;
                if (lightProfile.enhanced()) {
                    float gap = shaderInnerGap(height, rim);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength, gap, gap + 0.22F, 4, 0);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength,
                            gap + 0.22F, gap + 0.48F, 0, 1);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength,
                            gap + 0.48F, gap + 0.81F, 1, 2);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength,
                            gap + 0.81F, gap + 1.15F, 2, 4);
                } else {
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength, 0.0F, 0.27F, 0, 1);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength, 0.27F, 0.58F, 1, 2);
                    piece(drawer, center, fromX, fromY, toX, toY, width, strength, 0.58F, 1.0F, 2, 3);
                }
                // Each segment's end becomes the next one's start, so the fan has no gaps.
                fromX = toX;
                fromY = toY;
            }
        }

        /**
         * Same band layout as quad, around one centre point with one width and one alpha.
         */
        private void piece(VertexConsumer drawer, SilhouetteGeometry.Point center, float startX,
                           float startY, float endX, float endY, float width, float strength,
                           float inner, float outer, int innerLayer, int outerLayer) {
            emit(drawer, center.move(startX * width * inner, startY * width * inner), strength, innerLayer);
            emit(drawer, center.move(startX * width * outer, startY * width * outer), strength, outerLayer);
            emit(drawer, center.move(endX * width * outer, endY * width * outer), strength, outerLayer);
            emit(drawer, center.move(endX * width * inner, endY * width * inner), strength, innerLayer);
        }

        /**
         * edge is a position-based tint selector, and the layer picks the tint weights and the
         * base alpha. Layers past the listed cases get zero alpha, which gives the faded band
         * edges. Depth is nudged by 0.000015 and capped at 0.99998.
         */
        private void emit(VertexConsumer drawer, SilhouetteGeometry.Point point, float alpha, int layer) {
            float edge = 0.5F + 0.5F * Mth.m_14031_(point.x() * 0.038F + point.y() * 0.026F);
            int rgb;
            int base;
            int shade;
            if (lightProfile.enhanced()) {
                rgb = lightProfile.tint(color, edge, layer == 0 ? 0.23F : layer == 1 ? 0.085F : 0.025F,
                        0.14F);
                shade = lightProfile.alpha(switch (layer) {
                    case 0 -> 158;
                    case 1 -> 103;
                    case 2 -> 44;
                    default -> 0;
                } * alpha, 1.24F);
                float px = 2.0F * point.x() / width - 1.0F;
                float py = 2.0F * point.y() / height - 1.0F;
                float depth = Math.min(0.99998F, point.depth() + 0.000015F);
                drawer.m_5483_(px, py, depth)
                        .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, shade)
                        .m_5752_();
                return;
            }
            inverse.transform(2.0F * point.x() / width - 1.0F, 2.0F * point.y() / height - 1.0F,
                    Math.min(0.99998F, point.depth() + 0.000015F), 1.0F, converted);
            float invW = 1.0F / converted.w;
            float depth = converted.z * invW;
            rgb = lightProfile.tint(color, edge, switch (layer) {
                case 0 -> 0.47F;
                case 1 -> 0.20F;
                case 2 -> 0.03F;
                default -> 0.0F;
            }, layer == 0 ? 0.22F : layer == 1 ? 0.13F : 0.0F);
            base = switch (layer) {
                case 0 -> 192;
                case 1 -> 142;
                case 2 -> 72;
                default -> 0;
            };
            shade = lightProfile.alpha(base * alpha, 1.50F);
            drawer.m_5483_(converted.x * invW, converted.y * invW, depth)
                    .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, shade)
                    .m_5752_();
        }

        /**
         * Keeps positions only. m_5483_ maps each vertex through projection to a pixel point, and
         * m_5752_ commits it; every other call is ignored. A null projection sets nearPlane, which
         * makes capture drop the part.
         */
        private final class Projector implements VertexConsumer {
            private final List<SilhouetteGeometry.Point> list = new ArrayList<>(24);
            private final Vector4f screen = new Vector4f();
            private boolean nearPlane;
            private SilhouetteGeometry.Point current;

            void reset() {
                list.clear();
                nearPlane = false;
                current = null;
            }

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                projection.transform((float) x, (float) y, (float) z, 1.0F, screen);
                current = SilhouetteGeometry.project(screen.x, screen.y, screen.z, screen.w, width, height);
                if (current == null) {
                    nearPlane = true;
                }
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_7122_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_5601_(float x, float y, float z) {
                return this;
            }

            @Override
            public void m_5752_() {
                // Added only if the position projected; current is cleared so that a repeated
                // commit adds nothing.
                if (current != null) {
                    list.add(current);
                }
                current = null;
            }

            @Override
            public void m_7404_(int red, int green, int blue, int alpha) {
            }

            @Override
            public void m_141991_() {
            }
        }
    }

    /**
     * Pose from the last cutout-blocks stage, shared by all layers and read in envelope.
     */
    private static final Matrix4f scene = new Matrix4f();

    private abstract static class RimRenderType extends RenderType {
        /**
         * Quad-mode render type that receives plain-path vertices; every drawing helper emits
         * vertices in groups of four to match it.
         */
        private static final RenderType RIM = RenderType.m_173215_(
                "alvemex_creative_flight_rim",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS,
                2048,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RimRenderType.f_173091_)
                        .m_110685_(RimRenderType.f_110136_)
                        .m_110663_(RimRenderType.f_110113_)
                        .m_110687_(RimRenderType.f_110115_)
                        .m_110691_(false));

        private RimRenderType() {
            super("alvemex_creative_flight_rim", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 2048, false, true, () -> {}, () -> {});
        }
    }
}
