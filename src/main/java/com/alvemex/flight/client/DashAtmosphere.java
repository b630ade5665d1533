/*
 * Float shaping curves for the dash air effect: its strength from power and speed, its shell
 * radius, a time-varying ripple factor and a width falloff.
 */
package com.alvemex.flight.client;

/** Pure shaping functions for the ambient dash air medium. */
final class DashAtmosphere {
    private DashAtmosphere() {}

    static float pressure(float power, float speed) {
        return FlightKinematics.unit(power * FlightKinematics.smooth(0.105F, 0.34F, speed)
            * (0.57F + 0.43F * FlightKinematics.smooth(0.22F, 0.79F, speed)));
    }

    static float shellRadius(float length, float maxRadius, float taper) {
        // Radius grows with length and taper but is capped at 0.142 of maxRadius.
        return Math.min(maxRadius * 0.142F, length * (0.08F + 0.29F * taper));
    }

    static float ripple(float phase, float time, float amount, float along) {
        return (0.97F - 0.36F * along * amount)
            * (1 + ((float) Math.sin(phase * 4 - time * 0.75F) * 0.14F
                + (float) Math.sin(phase * 7 + time * 0.48F + along * 2) * 0.068F));
    }

    static float width(float scale, float offset, float spread) {
        // Width falls off with the square of offset: an offset of 1 keeps 0.32 of it.
        return (0.54F + 0.73F * scale) * (0.92F + 0.19F * spread) * (1 - 0.68F * offset * offset);
    }
}
