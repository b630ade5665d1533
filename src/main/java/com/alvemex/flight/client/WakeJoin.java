/*
 * Maps distance from the head to wake radius and emission with smooth ramps, and chooses
 * subdivisions for a join.
 */
package com.alvemex.flight.client;

final class WakeJoin {
    static final double SPAN = 1.62;
    static final double STEP = 0.125;

    private WakeJoin() {}

    static float radius(double headDistance) {
        float t = ease(0.06, 1.54, headDistance);
        return 0.16F + 0.84F * t;
    }

    static float emission(double headDistance) {
        float seed = ease(0.025, 0.58, headDistance);
        float unfold = ease(0.22, 1.46, headDistance);
        return 0.42F * seed + 0.58F * unfold;
    }

    static int subdivisions(double joinSpan, double curveSpan) {
        if (curveSpan > SPAN || joinSpan >= WakePath.MAX_GAP) return 1;
        // Example: joinSpan 1.0 gives ceil(8) = 8 pieces, capped at 28.
        return Math.max(1, Math.min(28, (int) Math.ceil(joinSpan / STEP)));
    }

    private static float ease(double start, double end, double age) {
        double x = Math.max(0.0, Math.min(1.0, (age - start) / (end - start)));
        // 6x⁵ - 15x⁴ + 10x³ has zero slope at both ends.
        return (float) (x * x * x * (10.0 + x * (6.0 * x - 15.0)));
    }
}
