/*
 * Builds arm rotations for the swing animation as quaternions. pose takes either keyframes or the
 * procedural fist motion, removes a fixed rest rotation and scales the result. It then blends that
 * ground pose with an air pose by the flight amount, and euler converts the result back to angles.
 */
package com.alvemex.flight.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class SwingArcs {
    private SwingArcs() {}

    private static final float[][] SLASH = {
        { 0.3535534F, 0.3535534F, 0.6123724F, 0.6123724F },
        { 0.1470158F, 0.1470158F, 0.6916548F, 0.6916548F },
        { -0.0739128F, -0.0739128F, 0.7032332F, 0.7032332F },
        { -0.2876063F, -0.2876063F, 0.6459742F, 0.6459742F },
        { -0.4731468F, -0.4731468F, 0.5254827F, 0.5254827F },
        { -0.6123724F, -0.6123724F, 0.3535534F, 0.3535534F },
        { -0.6123725F, -0.6123725F, 0.3535534F, 0.3535534F },
        { -0.6123725F, -0.6123725F, 0.3535534F, 0.3535534F },
        { -0.6123725F, -0.6123725F, 0.3535534F, 0.3535534F },
        { -0.6123725F, -0.6123725F, 0.3535534F, 0.3535534F }
    };
    /**
     * The last keyframe doubles as the end key for the final interval.
     */
    private static final float[] FINISH = SLASH[SLASH.length - 1];

    static Quaternionf quat(float pitch, float yaw, float roll) {
        // JOML applies Z, then Y, then X. euler extracts the same order, so quat followed by euler
        // returns the input angles away from the yaw = ±90° singularity.
        return new Quaternionf().rotationZYX(roll, yaw, pitch);
    }

    static Vector3f euler(Quaternionf quaternion) {
        double x = quaternion.x, y = quaternion.y, z = quaternion.z, w = quaternion.w;
        double sinYaw = 2.0 * (w * y - z * x);
        double yaw = Math.asin(Math.max(-1.0, Math.min(1.0, sinYaw)));
        double pitch;
        double roll;
        // Near gimbal lock pitch and roll cannot be separated, so pitch is pinned to 0 and roll
        // absorbs the combined turn.
        if (Math.abs(sinYaw) > 0.9999997) {
            pitch = 0.0;
            roll = Math.atan2(-2.0 * (x * y - w * z), 1.0 - 2.0 * (x * x + z * z));
        } else {
            pitch = Math.atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y));
            roll = Math.atan2(2.0 * (w * z + x * y), 1.0 - 2.0 * (y * y + z * z));
        }
        return new Vector3f((float) pitch, (float) yaw, (float) roll);
    }

    private static Quaternionf key(float[] value, float hand) {
        // hand = -1 negates the y and z components, which mirrors the rotation for the other arm.
        return new Quaternionf(value[0], value[1] * hand, value[2] * hand, value[3]).normalize();
    }

    static Quaternionf slash(float phase, float hand) {
        // The eased phase is spread over the keyframe gaps. key is capped at length - 2, so key +
        // 1 stays in range. Example: position 3.4 slerps 40% of the way from row 3 to row 4.
        float position = FlightKinematics.smooth(0.14F, 0.65F, phase) * (SLASH.length - 1);
        int key = Math.min(SLASH.length - 2, (int) position);
        Quaternionf start = key(SLASH[key], hand);
        Quaternionf end = key(key == SLASH.length - 2 ? FINISH : SLASH[key + 1], hand);
        return start.slerp(end, position - key);
    }

    static Quaternionf fist(SwingVisual.Gesture gesture) {
        float hand = gesture.hand();
        // hand mirrors roll and yaw but not pitch, so both arms strike forward.
        float pitch = -0.22F - 0.970000F * gesture.hit() - 0.490000F * gesture.wind() + 0.150000F * gesture.follow();
        float roll = hand * (0.180000F + 0.240000F * gesture.wind() - 0.150000F * gesture.hit());
        float yaw = hand * (-0.150000F * gesture.wind() + 0.070000F * gesture.hit());
        return quat(pitch, yaw, roll);
    }

    static Quaternionf air(Quaternionf base, SwingVisual.Gesture gesture, float reach, boolean sword) {
        float hand = gesture.hand();
        // The wind pitch grows with reach, and weapons use a stronger hit pitch and yaw.
        float pitch = (0.540000F + 0.610000F * reach) * gesture.wind()
            - (sword ? 0.690000F : 0.390000F) * gesture.hit()
            + 0.220000F * gesture.follow();
        float yaw = hand * (-0.150000F * gesture.wind() + (sword ? 0.490000F : 0.260000F) * gesture.hit());
        float roll = hand * (0.240000F * gesture.wind() - 0.110000F * gesture.hit() + 0.050000F * gesture.follow());
        return new Quaternionf(base).mul(quat(pitch, yaw, roll));
    }

    static Quaternionf pose(Quaternionf base, SwingVisual.Gesture gesture, float flight,
        float reach, boolean sword) {
        Quaternionf animation = sword ? slash(gesture.phase(), gesture.hand()) : fist(gesture);
        // For a unit quaternion the conjugate is its inverse, so this cancels the fixed rest
        // rotation and leaves only the motion relative to it.
        Quaternionf inherited = quat(-0.180000F, 0.0F, gesture.hand() * 0.180000F)
            .conjugate().mul(animation).normalize();
        // Moving to the w ≥ 0 hemisphere gives the vector parts a consistent sign before they are
        // clamped.
        if (inherited.w < 0.0F) inherited.set(-inherited.x, -inherited.y, -inherited.z, -inherited.w);
        // The clamped vector part, scaled, is reused as small Euler angles. Example: flight 0.5,
        // weight 1 and no weapon give amount 0.77.
        float amount = (1.0F - flight) * gesture.weight() * (sword ? 1.10F : 1.54F);
        float x = FlightKinematics.clamp(inherited.x, -0.89F, 0.89F) * amount;
        float y = FlightKinematics.clamp(inherited.y, -0.80F, 0.80F) * amount;
        float z = FlightKinematics.clamp(inherited.z, -0.80F, 0.80F) * amount;
        Quaternionf delta = quat(x, y, z);
        Quaternionf groundPose = new Quaternionf(base).mul(delta);
        Quaternionf air = air(base, gesture, reach, sword);
        // flight 0 gives the ground pose and 1 gives the air pose; the ground delta has already
        // faded by (1 - flight).
        return groundPose.slerp(air, flight).normalize();
    }
}
