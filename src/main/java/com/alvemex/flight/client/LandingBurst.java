/*
 * Draws a flat, expanding ring on the ground where a landing happened, fading in and out over LIFE
 * ticks. draw makes the event origin camera-relative and culls by distance and fade. It then emits
 * SIDES segments, each as three quads: a feathered inner edge, a bright core and a feathered outer
 * edge.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvemex.vipaura.Aura;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class LandingBurst {
    static final int LIFE = 15;
    private static final int SIDES = 34;

    record Event(Vec3 origin, int tick, float charge) {}

    private LandingBurst() {}

    static float fade(float age) {
        return FlightKinematics.smooth(-0.65F, 0.90F, age)
                * (1.0F - FlightKinematics.smooth(2.0F, LIFE, age));
    }

    static float radius(float age, float charge) {
        float t = FlightKinematics.unit(age / LIFE);
        // Quadratic ease-out: t of 0.5 gives 0.75, so with charge 1 the radius is 0.36 + 0.75 ×
        // 2.49 ≈ 2.23.
        float ease = 1.0F - (1.0F - t) * (1.0F - t);
        return 0.36F + ease * (1.61F + 0.88F * charge);
    }

    static void draw(VertexConsumer lines, Matrix4f matrix, Event event,
                     double time, Vec3 camera, Aura aura) {
        if (event == null || !aura.visible()) {
            return;
        }
        Vec3 o = event.origin.m_82546_(camera);
        // Comparing the squared length with 30 squared skips bursts more than 30 blocks away
        // without a square root.
        if (o.m_82556_() > 30.0D * 30.0D) {
            return;
        }
        float age = (float) (time - event.tick);
        float visibility = fade(age)
                * FlightKinematics.smooth(0.58F, 1.78F, (float) o.m_82553_());
        if (visibility < 0.01F) {
            return;
        }
        float radius = radius(age, event.charge);
        // Stronger landings are more opaque: visibility 1 and charge 1 give 0.97, so the core edge
        // alpha is (int)(210 × 0.97) = 203.
        float peakAlpha = visibility * (0.62F + 0.35F * event.charge);
        for (int i = 0; i < SIDES; i++) {
            float a0 = i * 6.2831855F / SIDES;
            float a1 = (i + 1) * 6.2831855F / SIDES;
            // Tone shifts around the ring with the segment angle and drifts with age, so colours
            // rotate as the ring grows.
            int color = aura.tone(
                    0.5F + 0.5F * Mth.m_14031_(a0 + age * 0.12F),
                    0.42F);
            ring(lines, matrix, o, a0, a1, radius - 0.135F, radius - 0.038F,
                    0, (int) (164.0F * peakAlpha), color);
            ring(lines, matrix, o, a0, a1, radius - 0.038F, radius + 0.012F,
                    (int) (164.0F * peakAlpha), (int) (210.0F * peakAlpha), color);
            ring(lines, matrix, o, a0, a1, radius + 0.012F, radius + 0.164F,
                    (int) (210.0F * peakAlpha), 0, color);
        }
    }

    /**
     * Emits one quad in the order inner-start, inner-end, outer-end, outer-start, with near alpha
     * on radius r0 and far alpha on r1.
     */
    private static void ring(VertexConsumer lines, Matrix4f matrix,
                             Vec3 center, float a0, float a1, float r0, float r1,
                             int near, int far, int color) {
        vert(lines, matrix, center, a0, r0, near, color);
        vert(lines, matrix, center, a1, r0, near, color);
        vert(lines, matrix, center, a1, r1, far, color);
        vert(lines, matrix, center, a0, r1, far, color);
    }

    private static void vert(VertexConsumer lines, Matrix4f matrix, Vec3 center,
                             float angle, float radius, int alpha, int color) {
        // Vertices lie flat at the origin's height; color is unpacked from bits 16-23, 8-15 and
        // 0-7 as red, green and blue.
        lines.m_252986_(matrix,
                        (float) center.f_82479_ + radius * Mth.m_14089_(angle),
                        (float) center.f_82480_,
                        (float) center.f_82481_ + radius * Mth.m_14031_(angle))
                .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha)
                .m_5752_();
    }
}
