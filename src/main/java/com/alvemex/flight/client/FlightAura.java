/*
 * Draws flight effects for nearby flying players each frame: a landing burst, accent shapes around
 * the body (twinkling stars, orbiting arcs or comets), and a soft ribbon along each player's
 * recorded wake. render filters the players and sorts them nearest first. It then chooses either
 * the shader layer's capture consumer with an identity pose, or a private buffer with the event's
 * pose, and sends every effect into that one consumer; in the plain path the buffer is flushed
 * once at the end. The trail and the non-dash accent anchor subtract the camera position, and all
 * shapes are quads whose vertices carry bright cores and zero-alpha edges so they fade softly.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvemex.vipaura.Aura;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class FlightAura
{
    /**
     * Only this many of the nearest qualifying players get accents and trails in a frame; farther
     * ones are dropped after the sort.
     */
    private static final int MAX_PLAYERS = 16;
    /**
     * Pose used when vertices are captured for the shader layer, so positions reach the capture
     * untransformed.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();

    /**
     * Created on the first plain-mode render with an 8192-byte builder and reused afterwards;
     * enhanced mode does not touch it.
     */
    private static MultiBufferSource.BufferSource trailBuffers;

    private FlightAura() {}

    static void render(RenderLevelStageEvent event, Map<Player, ClientFlight.Motion> flights, FlightEmission emission)
    {
        Minecraft client = Minecraft.m_91087_();
        // Bail out when either client field is null, a container screen is open, or the shader
        // compat reports a shadow pass.
        if (client.f_91073_ == null || client.f_91074_ == null || client.f_91080_ instanceof AbstractContainerScreen
            || FlightShaderCompat.shadowPass())
        {
            return; // never draw over a screen, and never write the shadow depth pass
        }
        // In enhanced mode nothing is drawn until the shader layer has a frame to capture into.
        if (emission.enhanced() && !ShaderFlightLayer.hasFrame()) return;
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        List<Map.Entry<Player, ClientFlight.Motion>> states = new ArrayList<>();
        for (Map.Entry<Player, ClientFlight.Motion> entry : flights.entrySet())
        {
            Player player = entry.getKey();
            ClientFlight.Motion motion = entry.getValue();
            if (!motion.aura.visible()) continue;
            // Since && binds tighter than ||, the 0.04 weight threshold gates only the
            // accent-or-enhanced clause; a wake or a pending landing effect qualifies a player on
            // its own.
            boolean signature = !motion.wake.empty() || motion.landingEffect != null
                || (motion.aura.accent() != 0 || emission.enhanced()) && motion.weight.now() >= 0.04f;
            if (!signature) continue;
            // The 4761 limit is 69 squared, the same outer bound the lod ramp uses below.
            if (player.m_9236_() != client.f_91073_ || player.m_213877_() || !player.m_6084_()
                || player.m_20145_() || player.m_5833_() || player.m_5803_() || player.m_21255_() || player.m_20159_()
                || ClientFlight.ownFirstPerson(client, player) || player.m_20238_(cam) > 4761.0) continue;
            states.add(entry);
        }
        if (states.isEmpty()) return;
        // Nearest first, so the MAX_PLAYERS cap keeps the closest players.
        states.sort(Comparator.comparingDouble(entry -> entry.getKey().m_20238_(cam)));
        if (trailBuffers == null) trailBuffers = MultiBufferSource.m_109898_(new BufferBuilder(8192));
        RenderType type = WakeRenderType.TYPE;
        VertexConsumer consumer = emission.enhanced() ? ShaderFlightLayer.captureWorld() : trailBuffers.m_6299_(type);
        Matrix4f poseMatrix = emission.enhanced() ? IDENTITY : event.getPoseStack().m_85850_().m_252922_();
        Vec3 side = new Vec3(camera.m_252775_().x(), camera.m_252775_().y(), camera.m_252775_().z());
        Vec3 up = new Vec3(camera.m_253028_().x(), camera.m_253028_().y(), camera.m_253028_().z());
        Vec3 lookAxis = new Vec3(camera.m_253058_().x(), camera.m_253058_().y(), camera.m_253058_().z());
        // Clamped so animation never extrapolates past the current tick.
        float partial = Mth.m_14036_(event.getPartialTick(), 0.0f, 1.0f);
        for (int i = 0, n = Math.min(MAX_PLAYERS, states.size()); i < n; i++)
        {
            Map.Entry<Player, ClientFlight.Motion> entry = states.get(i);
            Player player = entry.getKey();
            ClientFlight.Motion motion = entry.getValue();
            // A continuous clock for every animation and knot age: tick 100 with partial 0.25
            // gives 99.25.
            double wakeTime = player.f_19797_ - 1 + partial;
            LandingBurst.draw(consumer, poseMatrix, motion.landingEffect, wakeTime, cam, motion.aura);
            // lod is 1 minus 0.78 times the smoothed ramp between 32 squared and 69 squared, so it
            // runs from 1 down to 0.22 across that band if the ramp spans 0 to 1.
            float lod = 1.0f - 0.78f * FlightKinematics.smooth(32.0f * 32.0f, 69.0f * 69.0f, (float) player.m_20238_(cam));
            float strength = motion.flight(partial) * lod;
            Vec3 dash = DashAnchors.center(player);
            float height = player.m_20206_();
            Vec3 aura;
            // With a dash anchor, the anchor is moved down by 0.55 of the height; accents add that
            // same 0.55 height back to find the body middle.
            if (dash != null && emission.enhanced()) aura = dash.m_82520_(0.0, -height * 0.55, 0.0);
            else aura = player.m_20318_(partial).m_82546_(cam);
            accents(consumer, poseMatrix, aura, wakeTime, player.m_19879_(), strength,
                motion.power(partial), height, side, up, lookAxis, motion.aura, emission);
            List<WakePath.Knot> knots = motion.wake.curve(wakeTime, motion.wakeTip(partial));
            // The dash anchor joins the trail only while the motion has a wake head.
            Vec3 head = motion.wakeHead == null ? null : dash;
            if (knots.size() < 2 && emission.enhanced() && head != null && motion.power(partial) > 0.17f)
            {
                // Fresh dash with no wake yet: start an arc off the player so
                // the impulse is visible immediately.
                knots = DashAnchors.initial(head, cam, motion.velocity, wakeTime,
                    Math.min(1.0f, motion.wakeHead.strength() * strength));
            }
            if (knots.size() >= 2)
            {
                trail(consumer, poseMatrix, knots, cam, side, lookAxis, wakeTime, lod,
                    player.m_19879_(), head, motion.aura, emission);
            }
        }
        // Only the private buffer is flushed here; captured vertices stay with the shader layer.
        if (!emission.enhanced()) trailBuffers.m_109912_(type);
    }

    /* --------------------------------------------------------------- accents */

    static void accents(
        VertexConsumer consumer, Matrix4f pose, Vec3 feet, double wakeTime, int seed,
        float strength, float power, float height, Vec3 side, Vec3 up, Vec3 view,
        Aura aura, FlightEmission emission
    )
    {
        // Skip when strength is under 0.045 or the anchor fails the 0.78 test on m_82556_.
        if (strength < 0.045f || feet.m_82556_() < 0.78) return;
        // The body middle, found by raising the anchor by 0.55 of the height, must reach at least
        // 0.40 against the view axis.
        if (feet.m_82520_(0.0, height * 0.55, 0.0).m_82526_(view) < 0.40) return;
        if (aura.ceo())
        {
            // The mix cross-fades comets against arcs: comets draw above 0.025 and arcs below
            // 0.975, so both appear only during a transition.
            float comets = ceoCometsMix(wakeTime);
            if (comets > 0.025f) CeoComets.render(consumer, pose, feet, wakeTime, seed,
                strength * comets, power, height, side, up, view, aura, emission);
            if (comets < 0.975f) staffArcs(consumer, pose, feet, wakeTime, seed,
                strength * (1.0f - comets), power, aura, emission, side);
        }
        else if (aura.starColor() != 0)
        {
            stars(consumer, pose, feet, wakeTime, seed, strength, aura.starColor(), side, up, emission);
            if (emission.enhanced()) staffArcs(consumer, pose, feet, wakeTime, seed, strength * 0.62f, power, aura, emission, side);
        }
        else if (aura.staff() != 0 || emission.enhanced()) staffArcs(consumer, pose, feet, wakeTime, seed, strength, power, aura, emission, side);
    }

    /** Comets fade in over the first 7 units of every 120-unit cycle and fade out between 56 and 65. */
    static float ceoCometsMix(double wakeTime)
    {
        // Wraps the clock into [0, 120) even for negative values; for example, 250 gives phase 10,
        // which is past the fade-in and before 56, so the mix is full.
        float phase = (float) (wakeTime - 120.0 * Math.floor(wakeTime / 120.0));
        if (phase < 7.0f) return FlightKinematics.smooth(0.0f, 7.0f, phase);
        // From 65 to 120 this returns 0, leaving only the staff arcs.
        return 1.0f - FlightKinematics.smooth(56.0f, 65.0f, phase);
    }

    static float twinkle(float unitPhase)
    {
        // The sine is moved into 0..1 and then ramped between 0.21 and 0.93, so each star stays
        // dark for part of its cycle.
        return FlightKinematics.smooth(0.21f, 0.93f,
            0.5f + 0.5f * Mth.m_14031_(unitPhase));
    }

    /* ----------------------------------------------------------------- stars */

    private static void stars(
        VertexConsumer consumer, Matrix4f pose, Vec3 feet, double wakeTime, int seed,
        float strength, int color, Vec3 side, Vec3 up, FlightEmission emission
    )
    {
        for (int i = 0; i < 8; i++)
        {
            // Each star twinkles at its own speed, 0.19 plus 0.012 per index, and the 2.399 step
            // spreads their phases apart.
            float life = twinkle((float) ((wakeTime * (0.19 + i * 0.012)) + i * 2.399 + seed * 0.382));
            if (life < 0.035f) continue;
            double drift = wakeTime * 0.055 + i * 2.399 + seed * 0.393;
            // The radius cycles through 0.53, 0.68 and 0.83 as i % 3 goes 0, 1, 2.
            double radius = 0.53 + (i % 3) * 0.15;
            // The base height wraps within 1.6; for example, i = 6 gives 1.74 mod 1.6 = 0.14, so
            // the base is 0.43.
            double height = (0.29 + (i * 0.29) % 1.6) + Math.sin(drift * 1.42) * 0.078;
            Vec3 center = feet.m_82520_(Math.cos(drift) * radius, height, Math.sin(drift) * radius);
            // Four-point stars built from solid shapes rather than blobs.
            double scale = (0.053 + (i % 3) * 0.019) * (0.58 + 0.42 * life)
                * (emission.enhanced() ? 1.19 : 1.0);
            int alpha = emission.alpha(218.0f * life * strength, 1.22f);
            // Stars whose alpha comes out below 6 would barely show, so they are skipped.
            if (alpha < 6) continue;
            Vec3 cross = side.m_82490_(scale * 0.85), vertical = up.m_82490_(scale * 1.18);
            // The four arms rotate the axis and offset pair a quarter turn each time, drawing one
            // small quad from the bright center toward the tip and a second, larger quad that
            // fades to zero as a halo.
            for (int arm = 0; arm < 4; arm++)
            {
                Vec3 axis = arm == 0 ? cross : arm == 1 ? vertical
                    : arm == 2 ? cross.m_82548_() : vertical.m_82548_();
                Vec3 off = arm == 0 ? vertical : arm == 1 ? cross.m_82548_()
                    : arm == 2 ? vertical.m_82548_() : cross;
                point(consumer, pose, center, color, alpha);
                point(consumer, pose, center.m_82549_(axis), color, 0);
                point(consumer, pose, center.m_82549_(axis.m_82549_(off).m_82490_(0.23)), color, alpha / 3);
                point(consumer, pose, center.m_82549_(off), color, 0);
                point(consumer, pose, center, color, alpha / 4);
                point(consumer, pose, center.m_82549_(axis.m_82490_(1.67)), color, 0);
                point(consumer, pose, center.m_82549_(axis.m_82549_(off).m_82490_(0.51)), color, 0);
                point(consumer, pose, center.m_82549_(off.m_82490_(1.67)), color, 0);
            }
        }
    }

    /* ------------------------------------------------------------------ arcs */

    private static void staffArcs(
        VertexConsumer consumer, Matrix4f pose, Vec3 feet, double wakeTime, int seed,
        float strength, float power, Aura aura, FlightEmission emission, Vec3 strokeHint
    )
    {
        float enhance = emission.rankGain(aura);
        boolean staffless = aura.staff() == 0;
        // A ceo aura gets three arcs, a staffless aura two and any other one; ceo arcs also use 20
        // steps instead of 15.
        int arcs = aura.ceo() ? 3 : staffless ? 2 : 1;
        int steps = aura.ceo() ? 20 : 15;
        for (int k = 0; k < arcs; k++)
        {
            // Even arcs turn one way and odd arcs the other, each at its own speed.
            double speed = (k % 2 == 0 ? 0.101 : -0.085);
            double start = wakeTime * speed + k * 2.24 + seed * 0.73;
            double sweep = (aura.ceo() ? 3.18 : staffless ? 1.63 : 2.35) + power * 0.32;
            double radius = (staffless ? 0.69 : 0.83) + aura.staff() * 0.031 + power * 0.17 + k * 0.025;
            // Arcs 1 and 2 sit 0.32 above and 0.34 below the base height of 0.97.
            double phase = 0.97 + (k == 1 ? 0.32 : k == 2 ? -0.34 : 0.0);
            for (int i = 0; i < steps; i++)
            {
                // Each step is one segment, drawn as two quads that meet on a bright center line
                // and fade to zero at their outer edges.
                float u0 = i / (float) steps, u1 = (i + 1) / (float) steps;
                Vec3 a = orbit(feet, start + u0 * sweep, radius, phase, k);
                Vec3 b = orbit(feet, start + u1 * sweep, radius, phase, k);
                // sin(pi u) is 0 at both ends of the arc and 1 at u = 0.5, so each arc fades in
                // and out along its length.
                float fadeA = (float) Math.sin(Math.PI * u0), fadeB = (float) Math.sin(Math.PI * u1);
                float pulse = 0.84f + 0.16f * Mth.m_14031_((float) (wakeTime * 0.27 + k * 1.7));
                int color = emission.tint(aura, (u0 + u1) * 0.5f, 0.10f, 0.12f);
                // Enhanced mode turns the stroke toward the screen; otherwise it is a vertical band.
                float halfWidth = (emission.enhanced() ? (aura.ceo() ? 0.044f : 0.032f) : (aura.ceo() ? 0.027f : 0.018f)) * (1.0f + power * 0.30f);
                float peak = strength * pulse * enhance * (aura.ceo() ? 145 : staffless ? 91 : 118);
                // Enhanced strokes widen toward the screen; the plain path uses a fixed vertical
                // offset.
                Vec3 side = emission.enhanced() ? strokeSide(a, b, strokeHint).m_82490_(halfWidth) : new Vec3(0.0, halfWidth, 0.0);
                point(consumer, pose, a.m_82546_(side), color, 0);
                point(consumer, pose, b.m_82546_(side), color, 0);
                point(consumer, pose, b, color, emission.alpha(peak * fadeB, 1.35f));
                point(consumer, pose, a, color, emission.alpha(peak * fadeA, 1.35f));
                point(consumer, pose, a, color, emission.alpha(peak * fadeA, 1.35f));
                point(consumer, pose, b, color, emission.alpha(peak * fadeB, 1.35f));
                point(consumer, pose, b.m_82549_(side), color, 0);
                point(consumer, pose, a.m_82549_(side), color, 0);
            }
        }
    }

    static Vec3 strokeSide(Vec3 a, Vec3 b, Vec3 fallback)
    {
        Vec3 tangent = b.m_82546_(a);
        // The tangent is combined with the negated segment midpoint, which points back toward the
        // camera-relative origin; when that result is too short, the caller's fallback vector is
        // used instead.
        Vec3 swept = tangent.m_82537_(a.m_82549_(b).m_82490_(-0.5)).m_82541_();
        return swept.m_82556_() > 0.01 ? swept : fallback;
    }

    private static Vec3 orbit(Vec3 feet, double angle, double radius, double phase, int index)
    {
        // A horizontal circle with a vertical wobble of 0.27, or -0.39 for arc 1 so that it tilts
        // the other way.
        return feet.m_82520_(
            Math.cos(angle) * radius,
            phase + Math.sin(angle) * (index == 1 ? -0.39 : 0.27),
            Math.sin(angle) * radius);
    }

    private static void point(VertexConsumer consumer, Matrix4f pose, Vec3 p, int color, int alpha)
    {
        vertex(consumer, pose, p.f_82479_, p.f_82480_, p.f_82481_, color, alpha);
    }

    /* ----------------------------------------------------------------- wake */

    static void trail(
        VertexConsumer consumer, Matrix4f pose, List<WakePath.Knot> source, Vec3 cam, Vec3 fallbackSide,
        Vec3 view, double wakeTime, float lod, int seed, Vec3 dashAnchor, Aura aura,
        FlightEmission emission
    )
    {
        // Densify the knots first, then sway each by an age-scaled wave before
        // connecting the trace to the dash anchor.
        List<WakePath.Knot> samples = featherSamples(source);
        Vec3[] centers = new Vec3[samples.size()];
        for (int i = 0; i < centers.length; i++)
        {
            WakePath.Knot knot = samples.get(i);
            // Age is measured on the same clock as wakeTime, and life is that age over the wake
            // lifetime.
            float age = (float) (wakeTime - knot.tick());
            float life = FlightKinematics.unit(age / WakePath.LIFETIME);
            // The sway is scaled by life, so older knots sway more and a fresh knot with life 0
            // does not sway at all.
            float oldWave = Mth.m_14031_((float) (knot.tick() * 0.41 - wakeTime * 0.10) + seed * 0.43f) * life;
            centers[i] = new Vec3(
                knot.x() - cam.f_82479_ + knot.sideX() * oldWave * 0.17,
                knot.y() - cam.f_82480_ + oldWave * 0.11,
                knot.z() - cam.f_82481_ + knot.sideZ() * oldWave * 0.17);
        }
        // Per-sample distances along the path to the dash anchor set the emission, radius and
        // width of the join.
        double[] headDistance = DashAnchors.connect(centers, dashAnchor);
        Node previous = null;
        for (int i = 0; i < centers.length; i++)
        {
            WakePath.Knot knot = samples.get(i);
            Vec3 center = centers[i];
            // Central difference for the direction, falling back to one-sided differences at the
            // two ends.
            Vec3 forward = centers[Math.min(centers.length - 1, i + 1)]
                .m_82546_(centers[Math.max(0, i - 1)]).m_82541_();
            Vec3 side = forward.m_82537_(center.m_82548_()).m_82541_();
            // Near-zero sides, where forward lines up with the view line, take the camera side
            // vector instead.
            if (side.m_82556_() < 0.01) side = fallbackSide;
            // Keep the side pointing the same way as the previous node so the ribbon does not flip.
            if (previous != null && side.m_82526_(previous.side) < 0.0) side = side.m_82548_();
            float life = FlightKinematics.unit((float) (wakeTime - knot.tick()) / WakePath.LIFETIME);
            float billow = 0.5f + 0.5f * Mth.m_14031_((float)
                (wakeTime * 0.58 - knot.tick() * 0.87) + seed * 0.71f);
            float facingKnot = FlightKinematics.smooth(0.55f, 1.59f, (float) center.m_82526_(view))
                * FlightKinematics.smooth(0.77f, 1.85f, (float) center.m_82553_());
            // Opacity multiplies the wake's own opacity (softened by the 0.70 power), lod, a
            // facing and distance fade, a billow flicker between 0.78 and 1, and the join
            // emission.
            float opacity = (float) Math.pow(WakePath.opacity(knot, wakeTime), 0.70)
                * lod * facingKnot * (0.78f + 0.22f * billow)
                * WakeJoin.emission(headDistance[i]);
            float blast = knot.strength();
            float width = DashAtmosphere.width(blast, life, billow)
                * WakeJoin.radius(headDistance[i]) * emission.wakeWidth(headDistance[i]);
            Node node = new Node(center, side, width, opacity, forward,
                0.5f + 0.5f * Mth.m_14031_((float) (knot.tick() * 0.34 + wakeTime * 0.07) + seed));
            // A quad is drawn only across gaps shorter than MAX_GAP and not coincident (2e-5
            // squared), and only if either end is above 0.012 alpha.
            if (previous != null && previous.center.m_82557_(center) < WakePath.MAX_GAP * WakePath.MAX_GAP
                && previous.center.m_82557_(center) > 2.0e-5f && (previous.alpha > 0.012f || opacity > 0.012f))
            {
                ribbon(consumer, pose, previous, node, aura, emission);
            }
            // Flecks fall on every ninth sample, offset by seed & 3 (for example, seed 6 gives
            // samples 2, 11, 20), and only away from the head on bright stretches.
            if (i % 9 == (seed & 3) && i > 0 && headDistance[i] > 1.62 && opacity > 0.30f)
            {
                // The fleck is nudged sideways by up to 0.20 of the width.
                Node fleck = new Node(center.m_82549_(side.m_82490_(width * 0.20 * Mth.m_14031_(i * 1.74f + seed))),
                    side, width, opacity, forward, node.phase);
                spark(consumer, pose, fleck, (0.29f + 0.12f * knot.strength()), 0.095f,
                    opacity * 0.68f, aura, emission);
            }
            previous = node;
        }
    }

    /**
     * Subdivides every wake segment into as many samples as WakeJoin asks for,
     * counting the accumulated length from the tail end.
     */
    private static List<WakePath.Knot> featherSamples(List<WakePath.Knot> source)
    {
        // Needs at least two knots, which the caller ensures; walking from the tail lets built
        // hold the length beyond each segment.
        int[] split = new int[source.size() - 1];
        double built = 0.0;
        for (int i = split.length - 1; i >= 0; i--)
        {
            double gap = source.get(i).distance(source.get(i + 1));
            split[i] = WakeJoin.subdivisions(gap, built);
            // built grows by each gap only after that segment's split is chosen, so a segment's
            // split depends only on the length behind it.
            built += gap;
        }
        List<WakePath.Knot> out = new ArrayList<>(source.size() + 16);
        out.add(source.get(0));
        for (int segment = 0; segment < split.length; segment++)
        {
            WakePath.Knot from = source.get(segment);
            WakePath.Knot to = source.get(segment + 1);
            for (int sub = 1; sub < split[segment]; sub++)
                out.add(from.toward(to, (double) sub / split[segment]));
            out.add(to);
        }
        return out;
    }

    /**
     * One strip slice across the ribbon. We render transparent-side, bright body,
     * transparent-side, so the trace has rounded depth rather than a card edge.
     */
    private static void ribbon(VertexConsumer consumer, Matrix4f pose, Node rear, Node front, Aura aura, FlightEmission emission)
    {
        // Nine band offsets give eight quads across the ribbon, each spanning from the rear node
        // to the front node.
        for (int i = 1; i < BAND.length; i++)
        {
            edge(consumer, pose, rear, i - 1, aura, emission);
            edge(consumer, pose, front, i - 1, aura, emission);
            edge(consumer, pose, front, i, aura, emission);
            edge(consumer, pose, rear, i, aura, emission);
        }
    }

    /**
     * The three tables share indexes and must keep the same length; index 4 is the middle, where
     * light and opacity peak and fall to zero at both edges.
     */
    private static final float[] BAND = {-1.00f, -0.71f, -0.45f, -0.23f, 0.00f, 0.23f, 0.45f, 0.71f, 1.00f};
    private static final float[] LIGHT = {0.00f, 0.05f, 0.19f, 0.49f, 0.86f, 0.49f, 0.19f, 0.05f, 0.00f};
    private static final int[] OPACITY = {0, 45, 102, 163, 204, 163, 102, 45, 0};

    private static void edge(VertexConsumer consumer, Matrix4f pose, Node node, int i,
        Aura aura, FlightEmission emission)
    {
        float across = BAND[i] * node.width;
        Vec3 p = node.center.m_82549_(node.side.m_82490_(across));
        // The middle band gets a stronger tint and a gentler alpha curve than the side bands.
        vertex(consumer, pose, p.f_82479_, p.f_82480_, p.f_82481_,
            emission.tint(aura, node.phase, LIGHT[i], i == 4 ? 0.26f : 0.08f),
            emission.alpha(OPACITY[i] * node.alpha * emission.rankGain(aura), i == 4 ? 1.26f : 1.46f));
    }

    private static void spark(VertexConsumer consumer, Matrix4f pose, Node n, float back, float wide, float alpha,
        Aura aura, FlightEmission emission)
    {
        // A small diamond built from points on either side at wide, one behind by back, and one
        // ahead by 0.6 of back.
        Vec3 left = n.center.m_82549_(n.side.m_82490_(wide)), right = n.center.m_82546_(n.side.m_82490_(wide));
        Vec3 aft = n.center.m_82546_(n.tangent.m_82490_(back)), kick = n.center.m_82549_(n.tangent.m_82490_(back * 0.60f));
        Vec3 core = n.center; int coreAlpha = emission.alpha(221.0f * alpha, 1.33f);
        Vec3[][] segments = {{left, kick}, {kick, right}, {right, aft}, {aft, left}};
        // Each edge becomes a quad of core, edge, edge, core, so the doubled core folds it into a
        // triangle that is bright at the center and clear at the rim.
        for (Vec3[] wedge : segments)
        {
            vertex(consumer, pose, core.f_82479_, core.f_82480_, core.f_82481_,
                emission.tint(aura, n.phase, 0.80f, 0.26f), coreAlpha);
            vertex(consumer, pose, wedge[0].f_82479_, wedge[0].f_82480_, wedge[0].f_82481_, aura.tone(n.phase, 0.18f), 0);
            vertex(consumer, pose, wedge[1].f_82479_, wedge[1].f_82480_, wedge[1].f_82481_, aura.tone(n.phase, 0.18f), 0);
            vertex(consumer, pose, core.f_82479_, core.f_82480_, core.f_82481_,
                emission.tint(aura, n.phase, 0.80f, 0.26f), coreAlpha);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, double x, double y, double z, int color, int alpha)
    {
        // Color is split into its 8-bit RGB channels, for example 0x40A0FF gives 64, 160, 255, and
        // alpha is clamped to 0..255.
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
            .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, Mth.m_14045_(alpha, 0, 255))
            .m_5752_();
    }

    private abstract static class WakeRenderType extends RenderType
    {
        /**
         * A quad-mode type with a 4096-byte buffer whose composite state is built from
         * RenderType's state fields, reached through this subclass, with outline turned off.
         */
        static final RenderType TYPE = RenderType.m_173215_(
            "alvemex_creative_flight_wake", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(WakeRenderType.f_173091_)
                .m_110685_(WakeRenderType.f_110136_)
                .m_110663_(WakeRenderType.f_110113_)
                .m_110661_(WakeRenderType.f_110110_)
                .m_110687_(WakeRenderType.f_110115_)
                .m_110691_(false));

        private WakeRenderType()
        {
            super("alvemex_creative_flight_wake", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                4096, false, true, () -> {}, () -> {});
        }
    }

    /**
     * One cross-section of the ribbon: alpha is the opacity before the per-band scaling, and phase
     * drives the tint.
     */
    private record Node(Vec3 center, Vec3 side, float width, float alpha, Vec3 tangent, float phase) {}
}
