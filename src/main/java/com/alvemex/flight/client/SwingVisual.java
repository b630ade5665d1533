/*
 * Drives one swing's phase from 0 to STOP, one step per game tick, only while airborne. A press
 * that arrives mid-swing is buffered and started once the phase finishes. at interpolates the
 * phase between ticks, and sample turns it into envelope weights.
 */
package com.alvemex.flight.client;

final class SwingVisual {
    private static final float STOP = 1.0F;

    /**
     * phase == last == STOP is the idle state.
     */
    private float phase = 1.0F;
    private float last = 1.0F;
    private float step = 1.0F / 12.0F;
    private float previousVanilla;
    private float hand = 1.0F;
    private float queuedHand = 1.0F;
    private int queue;
    private boolean wasSwinging;

    record Gesture(float wind, float hit, float follow, float hand, float weight, float phase) {}

    void tick(boolean swinging, float vanillaProgress, float preferredHand, boolean airborne, float speed) {
        last = phase;
        // A swing starts when swinging turns on or when vanilla progress falls by more than 0.22.
        boolean edge = swinging && (!wasSwinging || vanillaProgress + 0.22F < previousVanilla);
        // These are stored before the grounded return, so edge detection is not stale on landing.
        wasSwinging = swinging;
        previousVanilla = vanillaProgress;
        if (!airborne) {
            queue = 0;
            last = phase = STOP;
            return;
        }
        // A buffered press set to 5 is still honoured on the next four ticks.
        if (queue > 0) queue--;
        if (edge) {
            if (phase >= STOP - 1.0E-3F) {
                start(preferredHand, speed);
                return;
            }
            queuedHand = preferredHand;
            queue = 5;
        }
        if (phase >= STOP - 1.0E-3F && queue > 0) {
            start(queuedHand, speed);
            queue = 0;
            return;
        }
        // Advances only while unfinished; otherwise phase stays at STOP.
        if (phase < STOP) phase = Math.min(STOP, phase + step);
    }

    private void start(float side, float speed) {
        hand = side;
        last = 0.0F;
        phase = 0.0F;
        // step is the reciprocal of a length, in ticks, interpolated between 11.5 and 13 by speed.
        step = 1.0F / FlightKinematics.lerp(speed, 11.5F, 13.0F);
    }

    Gesture at(float partial) {
        // Blends last toward phase by the frame fraction, so motion is smooth between ticks.
        float local = FlightKinematics.lerp(FlightKinematics.unit(partial), last, phase);
        return sample(local, hand);
    }

    static Gesture sample(float phase, float hand) {
        // At or beyond the ends all weights are zero, so idle produces no pose.
        if (phase <= 0.0F || phase >= STOP) return new Gesture(0.0F, 0.0F, 0.0F, hand, 0.0F, phase);
        // Each weight is a rise times one minus a later fall. For example, hit rises over
        // 0.23–0.49 and fades from 0.54.
        float wind = FlightKinematics.smooth(0.00F, 0.24F, phase)
            * (1.0F - FlightKinematics.smooth(0.24F, 0.48F, phase));
        float hit = FlightKinematics.smooth(0.23F, 0.49F, phase)
            * (1.0F - FlightKinematics.smooth(0.54F, 1.00F, phase));
        float follow = FlightKinematics.smooth(0.35F, 0.67F, phase)
            * (1.0F - FlightKinematics.smooth(0.70F, 1.00F, phase));
        float weight = FlightKinematics.smooth(0.00F, 0.17F, phase)
            * (1.0F - FlightKinematics.smooth(0.68F, 1.00F, phase));
        return new Gesture(wind, hit, follow, hand, weight, phase);
    }
}
