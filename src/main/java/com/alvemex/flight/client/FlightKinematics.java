/*
 * Small float helpers, plus target, which maps raw movement input to a FlightPose. target derives
 * blend weights with smooth, then builds pitch and roll from those weights and clamps both to
 * fixed degree ranges. Every method is stateless.
 */
package com.alvemex.flight.client;

/** Pure scalar helpers shared inside the client flight presentation layer. */
final class FlightKinematics {

    /** Target flight pose: pitch and roll in degrees plus blend weights. */
    record FlightPose(float pitch, float roll, float glide, float soar,
                      float rise, float dive, float brake) {}

    private FlightKinematics() {}

    static float unit(float value) {
        return clamp(value, 0.0F, 1.0F);
    }

    static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    static float lerp(float amount, float start, float end) {
        return start + (end - start) * amount;
    }

    static float smooth(float start, float end, float value) {
        // t is clamped to 0..1 and eased as 3t²−2t³. For example, smooth(0.075, 0.67, 0.3725) has
        // t = 0.5 and returns 0.5.
        float t = unit((value - start) / (end - start));
        return t * t * (3.0F - 2.0F * t);
    }

    static float follow(float value, float target, float amount) {
        return value + (target - value) * amount;
    }

    /** Maps movement input to the target flight pose. */
    static FlightPose target(float forward, float strafe, float vertical, float turn,
                              float recentForward, float boost) {
        // Backward input is dropped here, and strafe is weighted 0.74. Backward input only feeds
        // flip.
        float speed = (float) Math.hypot(Math.max(0.0F, forward), strafe * 0.74F);

        float cruise = smooth(0.075F, 0.67F, speed);
        // Braking needs both a drop from recentForward and a recentForward that was itself large.
        float brakeDemand = smooth(0.032F, 0.26F, recentForward - forward)
                * smooth(0.10F, 0.52F, recentForward);
        float dashWeight = boost * smooth(0.075F, 0.42F, speed);
        float soar = smooth(0.43F, 0.87F, cruise * 0.89F + dashWeight * 0.42F)
                * (1.0F - 0.68F * brakeDemand);
        float rise = smooth(0.025F, 0.35F, vertical);
        float dive = smooth(0.06F, 0.46F, -vertical);
        float flip = smooth(0.055F, 0.37F, -forward);
        float glide = Math.max(cruise, dashWeight * 0.89F) * (1.0F - 0.57F * brakeDemand);

        // At glide 1, weightRecovery is 82 and verticalPitch is 0.
        float weightRecovery = 82.0F * glide;
        // The 0.31 floor on speed keeps this angle from reaching ±90 as speed approaches zero.
        float starterDive = (float) (Math.atan2(vertical, Math.max(0.31F, speed)) * 180.0D
                / Math.PI) * (0.18F + glide * 0.60F);
        float verticalPitch = -10.0F * rise * (1.0F - glide) + 8.0F * dive * (1.0F - glide);
        float pitch = clamp(weightRecovery - starterDive + verticalPitch
                        - 19.0F * brakeDemand - 14.0F * flip, -33.0F, 86.0F);

        // Bank authority runs from 0.39 at rest to 1.0 at full cruise or dash. For strafe 1, turn
        // 0 at full cruise, roll is 39, inside ±46.
        float bankAuthority = 0.39F + Math.max(cruise, dashWeight) * 0.61F;
        float roll = clamp((strafe * 39.0F + turn * 1.55F) * bankAuthority, -46.0F, 46.0F);
        return new FlightPose(pitch, roll, glide, soar, rise, dive, brakeDemand);
    }
}
