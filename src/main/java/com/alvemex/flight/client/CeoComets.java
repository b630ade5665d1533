/*
 * Draws up to three comets around a player's feet while aura.ceo() is true. Each slot repeats a
 * PERIOD-long cycle in which a head is visible for LIFE units, circling while its height falls
 * from 2.10 to 0.31 times scale, and trails a ribbon covering the last TAIL units. sample turns
 * time into a cycle age and count, point maps an age to an offset, and lifetime and tailOpacity
 * give fades. render turns these into ribbon and star quads through vertex.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvemex.vipaura.Aura;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class CeoComets {
    /**
     * COUNT slots, each PERIOD long, visible for LIFE and drawn with a tail of TAIL units cut into
     * STEPS segments.
     */
    static final int COUNT = 3;
    static final int PERIOD = 49;
    static final int LIFE = 40;
    static final int TAIL = 13;
    static final int STEPS = 15;
    private static final double TURN = 2.0 * Math.PI;

    private CeoComets() {
    }

    record Sample(double age, long orbit, int slot) {
    }

    /**
     * Slots are staggered by PERIOD/3 and the seed adds a non-negative offset via floorMod.
     * Example: time 100, seed 2, slot 1 gives raw 100 + 16.333 + 22 = 138.333, orbit 2 and age
     * 40.333, which is past LIFE and so hidden.
     */
    static Sample sample(double time, int seed, int slot) {
        double raw = time + slot * PERIOD / 3.0 + Math.floorMod(seed * 11, PERIOD);
        long orbit = (long) Math.floor(raw / PERIOD);
        return new Sample(raw - orbit * PERIOD, orbit, slot);
    }

    /**
     * phase is age/LIFE clamped to 0..1. The angle starts from seed, slot and the cycle count mod
     * 9, and nine steps of 0.698132 make one full turn. It then advances with age, with slot 1
     * turning the opposite way. The radius bulges by up to 0.100 mid-life.
     */
    static Vec3 point(Sample sample, double age, int seed, double scale, float pulse) {
        double phase = Math.max(0.0, Math.min(1.0, age / LIFE));
        double orbit = seed * 0.735 + sample.slot() * 2.39996 + Math.floorMod(sample.orbit(), 9) * 0.698132
                + age * (sample.slot() == 1 ? -0.103 : 0.111);
        double wide = scale * (0.72 + sample.slot() * 0.084 + 0.100 * Math.sin(phase * Math.PI) + pulse * 0.170);
        double sink = scale * (2.10 - 1.79 * (0.69 * phase + 0.31 * phase * phase)
                + 0.041 * Math.sin(orbit * 1.6));
        return new Vec3(wide * Math.cos(orbit), sink, wide * Math.sin(orbit));
    }

    /**
     * Zero outside 0..LIFE; fades in over ages 0 to 4 and out over 33 to 40.
     */
    static float lifetime(double age) {
        if (age < 0.0 || age >= LIFE) {
            return 0.0F;
        }
        return FlightKinematics.smooth(0.0F, 4.0F, (float) age)
                * (1.0F - FlightKinematics.smooth(33.0F, 40.0F, (float) age));
    }

    /**
     * phase 0 is the oldest tail sample and 1 the head; the tail end stays faint and the result
     * climbs toward 1 near the head.
     */
    static float tailOpacity(float phase) {
        return FlightKinematics.smooth(0.0F, 0.860F, phase) * (0.460F + 0.540F * phase);
    }

    static void render(VertexConsumer consumer, Matrix4f matrix, Vec3 feet, double time, int seed,
                       float strength, float pulse, float height, Vec3 cameraSide, Vec3 cameraUp, Vec3 view, Aura aura,
                       FlightEmission emission) {
        if (!aura.ceo() || strength <= 0.020F) {
            return;
        }
        // Height 1.8 gives scale 1.0; the scale is held within 0.72 and 1.26.
        double scale = Math.max(0.72, Math.min(1.26, height / 1.8));
        for (int slot = 0; slot < COUNT; slot++) {
            Sample sample = sample(time, seed, slot);
            double age = sample.age();
            float life = lifetime(age) * strength;
            if (life < 0.026F) {
                continue;
            }
            double head = age;
            // The tail start clamps at 0, so at age 5 the tail covers only ages 0 to 5.
            double earliest = Math.max(0.0, head - TAIL);
            Vec3 center = feet.m_82549_(point(sample, head, seed, scale, pulse));
            float visible = FlightKinematics.smooth(0.370F, 0.950F, (float) center.m_82526_(view));
            if (visible < 0.020F) {
                continue;
            }
            float visibility = life * visible;
            Knot previous = null;
            // The tail takes STEPS + 1 = 16 evenly spaced ages from earliest to head. A sample
            // failing the view or distance test resets previous, so the ribbon breaks there
            // instead of bridging the gap.
            for (int step = 0; step <= STEPS; step++) {
                float progress = step / (float) STEPS;
                double sampleAge = earliest + (head - earliest) * progress;
                Vec3 point = feet.m_82549_(point(sample, sampleAge, seed, scale, pulse));
                if (point.m_82526_(view) < 0.340 || point.m_82556_() < 0.210) {
                    previous = null;
                    continue;
                }
                Vec3 forward = point(sample, sampleAge + 0.045, seed, scale, pulse)
                        .m_82546_(point(sample, sampleAge - 0.045, seed, scale, pulse));
                Vec3 side = forward.m_82541_().m_82537_(point.m_82548_()).m_82541_();
                if (side.m_82556_() < 0.010) {
                    side = cameraSide;
                }
                if (previous != null && side.m_82526_(previous.side) < 0.0) {
                    side = side.m_82548_();
                }
                float fade = tailOpacity(progress) * visibility
                        * FlightKinematics.smooth(0.340F, 0.920F, (float) point.m_82526_(view));
                // Width grows from 0.017 at the tail to 0.064 at the head, and pulse 1 adds 17
                // percent.
                float width = (0.0170F + 0.0470F * progress) * (1.0F + 0.170F * pulse);
                int tint = emission.tint(aura, 0.940F - 0.740F * progress, 0.035F + progress * 0.180F, 0.150F);
                Knot current = new Knot(point, side, width, emission.alpha(179.0F * fade, 1.130F), tint);
                if (previous != null) {
                    ribbon(consumer, matrix, previous, current);
                }
                previous = current;
            }
            // flash swings between 0.70 and 1.00.
            float flash = (float) (0.850 + 0.150 * Math.sin(time * 0.560 + slot * 1.650 + seed * 0.120));
            star(consumer, matrix, center, cameraSide, cameraUp,
                    (0.1060 + 0.0160 * Math.sin(slot + 1)) * (0.860 + 0.140 * visibility) * scale,
                    emission.tint(aura, 0.180F, 0.550F, 0.200F), aura.tone(0.300F, 0.110F),
                    emission.alpha(227.0F * visibility * flash, 1.160F));
        }
    }

    /**
     * For each side it writes two quads: one from the centerline at full alpha to width at a third
     * of alpha, and one from width out to 2.1 × width at alpha 0. Integer division makes alpha 100
     * become 33.
     */
    private static void ribbon(VertexConsumer consumer, Matrix4f matrix, Knot start, Knot end) {
        for (int siding : new int[]{-1, 1}) {
            vertex(consumer, matrix, start.pos, start.rgb, start.alpha);
            vertex(consumer, matrix, end.pos, end.rgb, end.alpha);
            vertex(consumer, matrix, end.pos.m_82549_(end.side.m_82490_(siding * end.width)),
                    end.rgb, end.alpha / 3);
            vertex(consumer, matrix, start.pos.m_82549_(start.side.m_82490_(siding * start.width)),
                    start.rgb, start.alpha / 3);

            vertex(consumer, matrix, start.pos.m_82549_(start.side.m_82490_(siding * start.width)),
                    start.rgb, start.alpha / 3);
            vertex(consumer, matrix, end.pos.m_82549_(end.side.m_82490_(siding * end.width)),
                    end.rgb, end.alpha / 3);
            vertex(consumer, matrix, end.pos.m_82549_(end.side.m_82490_(siding * end.width * 2.1)),
                    end.rgb, 0);
            vertex(consumer, matrix, start.pos.m_82549_(start.side.m_82490_(siding * start.width * 2.1)),
                    start.rgb, 0);
        }
    }

    /**
     * Four petals, each spanning two adjacent directions among plane, normal and their negations.
     * The inner quad runs from the centre to the tips at scale, and a glow quad reaches 1.8 ×
     * scale and 2.2 × the shoulder at alpha 0. That is 32 vertices per star.
     */
    private static void star(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 plane, Vec3 normal,
                             double scale, int core, int corona, int alpha) {
        for (int point = 0; point < 4; point++) {
            Vec3 a = switch (point) {
                case 0 -> plane;
                case 1 -> normal;
                case 2 -> plane.m_82548_();
                default -> normal.m_82548_();
            };
            Vec3 b = switch (point) {
                case 0 -> normal;
                case 1 -> plane.m_82548_();
                case 2 -> normal.m_82548_();
                default -> plane;
            };
            Vec3 shoulder = a.m_82549_(b).m_82490_(scale * 0.240);
            vertex(consumer, matrix, center, core, alpha);
            vertex(consumer, matrix, center.m_82549_(a.m_82490_(scale)), core, alpha / 10);
            vertex(consumer, matrix, center.m_82549_(shoulder), corona, alpha / 2);
            vertex(consumer, matrix, center.m_82549_(b.m_82490_(scale)), core, alpha / 10);

            vertex(consumer, matrix, center, corona, alpha / 5);
            vertex(consumer, matrix, center.m_82549_(a.m_82490_(scale * 1.8)), corona, 0);
            vertex(consumer, matrix, center.m_82549_(shoulder.m_82490_(2.2)), corona, 0);
            vertex(consumer, matrix, center.m_82549_(b.m_82490_(scale * 1.8)), corona, 0);
        }
    }

    /**
     * rgb is read as 0xRRGGBB; any bits above the low 24 are ignored.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, int rgb, int alpha) {
        consumer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .m_5752_();
    }

    private record Knot(Vec3 pos, Vec3 side, float width, int alpha, int rgb) {
    }
}
