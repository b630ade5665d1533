/*
 * Computes one player's flying limb and body angles from time, an id and blend weights, without
 * stored state. Three sines share a stagger that includes id*0.61, so players with different ids
 * sway out of step. rest = 1 − glide scales the idle terms. Arms and legs blend from idle toward a
 * glide pose, then toward fixed values as thrust rises.
 */
package com.alvemex.flight.client;

/** Procedural limb and body pose used while flying. */
final class FlightStyle {

    private FlightStyle() {}

    record Pose(float armR, float armL, float spread, float hipR, float hipL,
                float boots, float pitch, float roll, float lift, float kneeR, float kneeL) {}

    static Pose pose(float time, int id, float glide, float thrust, float rise,
                     float dive, float brake, float roll, float recoil) {
        float stagger = time * 0.147F + id * 0.61F;
        float primary = (float) Math.sin(stagger);
        float counter = (float) Math.sin(stagger * 0.79F + 1.1F);
        float tremor = (float) Math.sin(stagger * 0.52F - 1.7F);
        float rest = 1.0F - glide;
        // Roll is bounded to ±1, so each carve term adds at most ±0.16.
        float carve = FlightKinematics.clamp(roll, -1.0F, 1.0F);

        float armRight = -0.32F - 0.09F * primary - 0.18F * rise;
        float armLeft = -0.42F + 0.12F * counter - 0.11F * rise;
        float wing = 0.14F + 0.53F * glide - 0.27F * rise - 0.48F * dive + 0.20F * brake;
        // At thrust 1 the right arm is -2.94 whatever glide is; at thrust 0 glide alone chooses
        // between idle and wing.
        armRight = FlightKinematics.lerp(thrust, FlightKinematics.lerp(glide, armRight,
                wing + 0.11F * counter), -2.94F);
        armLeft = FlightKinematics.lerp(thrust, FlightKinematics.lerp(glide, armLeft,
                wing - 0.10F + 0.11F * primary), -2.83F);

        float legRight = -0.28F * rest + 0.27F * glide + 0.12F * rise - 0.14F * counter;
        float legLeft = -0.48F * rest + 0.14F * glide - 0.15F * rise + 0.12F * primary;
        legRight = FlightKinematics.lerp(thrust, legRight, 0.075F);
        legLeft = FlightKinematics.lerp(thrust, legLeft, -0.059F);

        // Both knee values scale by (1 − thrust), so at full thrust they are 0. Recoil lowers
        // pitch by 7 per unit.
        return new Pose(
                armRight + 0.16F * carve + 0.12F * recoil,
                armLeft - 0.16F * carve + 0.09F * recoil,
                0.20F + 0.11F * rest + 0.22F * brake + 0.32F * dive - 0.14F * thrust,
                legRight + 0.16F * carve,
                legLeft - 0.16F * carve,
                0.095F + 0.063F * rest + 0.13F * dive - 0.10F * thrust,
                (-3.1F + 3.5F * tremor) * rest - 7.0F * recoil,
                2.5F * primary * rest + 1.4F * carve,
                (0.06F * primary + 0.017F * counter) * rest + 0.012F * tremor,
                (1.0F - thrust) * (0.11F + 0.32F * rest + 0.09F * counter),
                (1.0F - thrust) * (0.14F + 0.42F * rest - 0.09F * primary));
    }
}
