/*
 * Produces ground animation angles by sampling looping tables at a phase, where one full loop of
 * phase spans TURN. Each output blends a walk result and a run result by run. Most tables have 16
 * entries and use cubic interpolation. WALK_KNEE and RUN_ELBOW have 2 entries and use an eased
 * step between their values. stepRate scales speed into a capped phase rate, and phase adds a
 * small per-id wobble to it.
 */
package com.alvemex.flight.client;

/**
 * Looping ground gait curves; the walk and run cycles are blended by the run amount.
 */
final class GroundGait {

    /**
     * sample divides phase by TURN and multiplies by the table length to find its index.
     */
    static final float TURN = 6.2831855F;

    private GroundGait() {}

    private static final float[] WALK_LEG = {
            0.70F, 0.6467F, 0.4950F, 0.2679F, 0.0F, -0.2679F,
            -0.4950F, -0.6467F, -0.70F, -0.6467F, -0.4950F, -0.2679F,
            0.0F, 0.2679F, 0.4950F, 0.6467F
    };
    private static final float[] WALK_ARM = {
            -0.50F, -0.4619F, -0.3536F, -0.1914F, 0.0F, 0.1913F,
            0.3536F, 0.4619F, 0.50F, 0.4620F, 0.3536F, 0.1913F,
            0.0F, -0.1913F, -0.3536F, -0.4619F
    };
    private static final float[] WALK_BODY_Y = {
            -0.3455F, -0.3203F, -0.2465F, -0.1336F, 0.0F, 0.1336F,
            0.2465F, 0.3203F, 0.3455F, 0.3203F, 0.2465F, 0.1336F,
            0.0F, -0.1336F, -0.2465F, -0.3203F
    };
    private static final float[] WALK_BODY_X = {
            0.1485F, 0.1202F, 0.0540F, -0.0094F, -0.0349F, -0.0094F,
            0.0540F, 0.1202F, 0.1485F, 0.1202F, 0.0540F, -0.0094F,
            -0.0349F, -0.0094F, 0.0540F, 0.1202F
    };
    private static final float[] WALK_KNEE = {0.7854F, 0.0F};
    private static final float[] WALK_ELBOW = {
            -0.3491F, -0.3358F, -0.2979F, -0.2413F, -0.1745F, -0.1077F,
            -0.0511F, -0.0133F, 0.0F, -0.0133F, -0.0511F, -0.1077F,
            -0.1745F, -0.2413F, -0.2979F, -0.3358F
    };

    private static final float[] RUN_LEG = {
            1.26F, 1.1641F, 0.8910F, 0.4822F, 0.0F, -0.4822F,
            -0.8910F, -1.1641F, -1.26F, -1.1641F, -0.8910F, -0.4822F,
            0.0F, 0.4822F, 0.8910F, 1.1641F
    };
    private static final float[] RUN_ARM = {
            -1.10F, -1.0163F, -0.7778F, -0.4210F, 0.0F, 0.4210F,
            0.7778F, 1.0163F, 1.10F, 1.0163F, 0.7778F, 0.4210F,
            0.0F, -0.4210F, -0.7778F, -1.0162F
    };
    private static final float[] RUN_BODY_Y = {
            -0.6485F, -0.6122F, -0.4855F, -0.2668F, 0.0F, 0.2668F,
            0.4855F, 0.6122F, 0.6485F, 0.6122F, 0.4855F, 0.2668F,
            0.0F, -0.2668F, -0.4855F, -0.6122F
    };
    private static final float[] RUN_BODY_X = {
            0.4436F, 0.3669F, 0.1976F, 0.0530F, 0.0F, 0.0530F,
            0.1976F, 0.3669F, 0.4436F, 0.3669F, 0.1976F, 0.0530F,
            0.0F, 0.0530F, 0.1976F, 0.3669F
    };
    private static final float[] RUN_KNEE = {
            0.1590F, 0.4078F, 0.5945F, 0.6907F, 0.6817F, 0.5690F,
            0.3696F, 0.1140F, -0.1590F, -0.4078F, -0.5945F, -0.6907F,
            -0.6817F, -0.5690F, -0.3696F, -0.1140F
    };
    private static final float[] RUN_ELBOW = {-0.1745F, -0.7854F};

    static float stepRate(float speed, float run, boolean crawling) {
        // For speed 0.2, walking and not crawling: 0.2*2.29 = 0.458, which is under the 0.59 cap.
        float gaitScale = FlightKinematics.lerp(run, 2.29F, 2.06F);
        float scaled = speed * gaitScale * (crawling ? 0.84F : 1.0F);
        return Math.min(scaled, FlightKinematics.lerp(run, 0.59F, 0.755F));
    }

    static float phase(float amount, float time, int id) {
        // The two sines add at most ±0.081, offset by id so players drift out of sync.
        return amount + 0.054F * (float) Math.sin(time * 0.061F + id * 0.49D)
                + 0.027F * (float) Math.sin(time * 0.107F + id * 0.31D);
    }

    static float leg(float phase, float run) {
        float walk = sample(WALK_LEG, phase) * 0.83F + (0.39F - sample(WALK_KNEE, phase)) * 0.21F;
        float pursuit = sample(RUN_LEG, phase) * 0.73F - sample(RUN_KNEE, phase) * 0.18F;
        return FlightKinematics.lerp(run, walk, pursuit);
    }

    static float arm(float phase, float run) {
        // Arms sample the swing table behind the leg phase, 0.24 for walk and 0.16 for run, so the
        // arm swing lags the legs.
        float walk = sample(WALK_ARM, phase - 0.24F) * 0.72F
                + (sample(WALK_ELBOW, phase) + 0.17F) * 0.22F;
        float pursuit = sample(RUN_ARM, phase - 0.16F) * 0.66F
                + (sample(RUN_ELBOW, phase) + 0.47F) * 0.34F;
        return FlightKinematics.lerp(run, walk, pursuit);
    }

    static float yaw(float phase, float run) {
        float walk = sample(WALK_BODY_Y, phase) * 0.19F;
        float pursuit = sample(RUN_BODY_Y, phase) * 0.15F;
        return FlightKinematics.lerp(run, walk, pursuit);
    }

    static float lean(float phase, float run) {
        float walk = 0.046F + sample(WALK_BODY_X, phase) * 0.26F;
        float pursuit = 0.155F + sample(RUN_BODY_X, phase) * 0.23F;
        return FlightKinematics.lerp(run, walk, pursuit);
    }

    static float springBody(float phase, float run) {
        float local = (float) Math.sin(phase);
        // sin² is never negative and repeats twice per TURN, giving two bounces per loop.
        return local * local * FlightKinematics.lerp(run, 0.020F, 0.036F);
    }

    private static float sample(float[] wave, float phase) {
        // With 16 entries, phase TURN/4 gives point 4.0, base 4 and amount 0, which returns
        // wave[4].
        float point = phase / TURN * wave.length;
        int base = (int) Math.floor(point);
        float amount = point - base;
        // Two-entry tables alternate by base parity, so & 1 also wraps negative bases.
        if (wave.length == 2) {
            float eased = amount * amount * (3.0F - 2.0F * amount);
            return FlightKinematics.lerp(eased, wave[base & 1], wave[(base + 1) & 1]);
        }

        // Catmull-Rom interpolation over a power-of-two length table.
        int mask = wave.length - 1;
        // & mask wraps negative indices too, so base 0 reads its before value from entry 15. At
        // amount 0 the result is begin; at amount 1 it is end.
        float before = wave[(base - 1) & mask];
        float begin = wave[base & mask];
        float end = wave[(base + 1) & mask];
        float after = wave[(base + 2) & mask];
        return begin + 0.5F * amount * ((end - before) + amount * (2.0F * before
                - 5.0F * begin + 4.0F * end - after
                + amount * (3.0F * (begin - end) + after - before)));
    }
}
