/*
 * Builds one target pose for a jumping or landing player: root pitch and yaw in degrees, a
 * vertical lift, limb angles in radians, an arm spread, and a weight for how strongly the pose
 * applies. The long sample starts from a ground-style leg and arm arrangement driven by speed and
 * sideways input. It softens that toward a hanging tuck as age grows, then blends toward a coiled
 * falling posture by the coil factor, with a landing squash added on top. The short overload fills
 * the landing inputs with fixed values.
 */
package com.alvemex.flight.client;

final class JumpPose {
    /**
     * Degrees-to-radians factor; only limb and elbow angles are converted, so rootPitch and
     * rootYaw stay in degrees.
     */
    private static final float RAD = (float) (Math.PI / 180.0D);

    private JumpPose() {}

    record Pose(float weight, float rootPitch, float rootYaw, float lift,
                float rightHip, float leftHip, float rightKnee, float leftKnee,
                float rightArm, float leftArm, float rightElbow, float leftElbow,
                float spread) {}

    /**
     * Arguments pass by position, so climb, turn, bank, tuck and watching fill the speed, run,
     * side, touchdown and landed slots, with dropped false, zero fall height, landing impact 0.30
     * and landing clock zero.
     */
    static Pose sample(float age, float climb, float turn, float bank,
                       float fall, float tuck, boolean watching) {
        return sample(age, climb, turn, bank, fall, tuck, watching,
                false, 0.0F, 0.30F, 0.0F);
    }

    static Pose sample(float age, float speed, float run, float side,
                       float fall, float touchdown, boolean landed,
                       boolean dropped, float fallHeight, float landImpact, float landClock) {
        float forward = FlightKinematics.unit(speed);
        float sprint = FlightKinematics.unit(run) * forward;
        float fallWeight = FlightKinematics.smooth(0.075F, 0.470F, -fall);
        float heightWeight = FlightKinematics.unit(fallHeight);

        float raise = FlightKinematics.smooth(-0.30F, 2.00F, age);
        float suspended = FlightKinematics.smooth(1.00F, 4.30F, age);
        float neutral = 1.0F - FlightKinematics.smooth(0.035F, 0.330F, Math.abs(fall));
        float dive = FlightKinematics.smooth(0.025F, 0.390F, -fall);

        // When dropped, the hang follows fall speed plus a fall-height term scaled by 0.55 instead
        // of a flat 1.0.
        float hung = raise * (dropped
                ? FlightKinematics.smooth(0.090F, 0.430F, -fall) + 0.55F * heightWeight
                : 1.0F);
        // A landed player takes touchdown directly as the weight, bypassing the hang.
        float weight = landed ? touchdown : FlightKinematics.unit(hung);
        // Two slow sine waves at different rates and offsets give the idle drift; side shifts the
        // phase of the first.
        float idleA = (float) Math.sin(age * 0.240F + side * 0.8F);
        float idleB = (float) Math.sin(age * 0.192F + 2.1F);
        float coil = Math.max(dive * 0.61F, heightWeight);
        // The landing squash rises with landClock and then falls away, scaled from 0.39 at zero
        // impact to 1.17 at impact 1; off the ground it is zero.
        float compact = landed
                ? FlightKinematics.smooth(-0.40F, 1.34F, landClock)
                * (1.0F - FlightKinematics.smooth(1.36F, 5.60F, landClock))
                * (0.39F + 0.78F * landImpact)
                : 0.0F;

        float arcLeft = FlightKinematics.lerp(forward, -45.0F, side * 39.0F - 5.0F);
        float arcRight = FlightKinematics.lerp(forward, -17.0F, -side * 39.0F - 5.0F);
        float leftHip = FlightKinematics.lerp(sprint, arcLeft, side * 45.0F);
        float rightHip = FlightKinematics.lerp(sprint, arcRight, -side * 45.0F);
        // The sign of side picks which knee bends to 48 degrees and which to 15 at full forward
        // speed, mirrored on the right knee.
        float leftKnee = FlightKinematics.lerp(forward, 70.0F, side > 0.0F ? 48.0F : 15.0F);
        float rightKnee = FlightKinematics.lerp(forward, 17.0F, side > 0.0F ? 15.0F : 48.0F);
        float leftArm = FlightKinematics.lerp(forward, -12.0F, -side * 24.0F - 10.0F);
        float rightArm = FlightKinematics.lerp(forward, -18.0F, side * 28.0F - 10.0F);
        float cradleLeftArm = FlightKinematics.lerp(sprint, leftArm, -side * 46.0F);
        float cradleRightArm = FlightKinematics.lerp(sprint, rightArm, side * 46.0F);

        float tuckedLeftHip = FlightKinematics.lerp(suspended, leftHip,
                leftHip * 0.66F - 4.0F * neutral + 6.0F * idleA);
        float tuckedRightHip = FlightKinematics.lerp(suspended, rightHip,
                rightHip * 0.63F - 8.0F * neutral + 6.0F * idleB);
        float extendedLeftKnee = leftKnee * (0.78F + 0.22F * raise - 0.24F * suspended
                + 0.138F * neutral + 0.085F * idleA);
        float extendedRightKnee = rightKnee * (0.79F + 0.21F * raise - 0.20F * suspended
                + 0.145F * neutral + 0.075F * idleB);

        // Coil mixes a gliding lean with a steeper diving lean, then landing adds 17 degrees per
        // unit of compact.
        float pitch = FlightKinematics.lerp(coil,
                18.0F * (1.0F - suspended) + 6.5F * suspended + 8.0F * forward
                        - 6.0F * neutral,
                8.0F + 10.0F * heightWeight + 4.0F * idleA);
        pitch += compact * 17.0F;
        float yaw = -side * (4.0F * forward + 13.0F * sprint) * (1.0F - coil)
                * (1.0F - 0.25F * touchdown) + 5.5F * idleA * heightWeight;
        float lift = -0.155F * compact + 0.011F * suspended * neutral;

        // Limb terms are blended by coil, offset by compact and converted to radians; with sprint
        // and heightWeight at zero the elbows come out at -17 and -18 degrees, and spread halves
        // when compact reaches 1.
        return new Pose(weight,
                pitch,
                yaw,
                lift,
                (FlightKinematics.lerp(coil, tuckedLeftHip, -12.0F + 14.0F * idleA) - 16.0F * compact) * RAD,
                (FlightKinematics.lerp(coil, tuckedRightHip, -15.0F - 15.0F * idleB) - 16.0F * compact) * RAD,
                (FlightKinematics.lerp(coil, extendedLeftKnee, 26.0F + 11.0F * idleA) + 30.0F * compact) * RAD,
                (FlightKinematics.lerp(coil, extendedRightKnee, 29.0F + 12.0F * idleB) + 30.0F * compact) * RAD,
                FlightKinematics.lerp(coil,
                        cradleLeftArm - 7.0F * suspended + 5.0F * idleB,
                        -37.0F + 23.0F * idleA + 7.0F * compact) * RAD,
                FlightKinematics.lerp(coil,
                        cradleRightArm - 8.0F * suspended - 5.0F * idleA,
                        -25.0F - 21.0F * idleB + 6.0F * compact) * RAD,
                (-17.0F - 13.0F * sprint - 13.0F * heightWeight + 8.0F * idleA * heightWeight) * RAD,
                (-18.0F - 12.0F * sprint - 15.0F * heightWeight + 7.0F * idleB * heightWeight) * RAD,
                (0.100F + 0.470F * fallWeight + 0.310F * heightWeight + 0.080F * idleA * heightWeight)
                        * (1.0F - 0.50F * compact));
    }
}
