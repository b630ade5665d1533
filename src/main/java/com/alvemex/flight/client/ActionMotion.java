/*
 * Computes procedural arm and body angles for a flying player: a swing curve (Strike), a slow sway
 * (Accent) and an air-attack pair, and writes some of them into a PlayerModel's arms. The pure
 * strike overload works on a swing progress in 0..1. The Player overload feeds it and picks the
 * side with activeHand, and arms() blends the model toward the result. Side is +1 or -1 and only
 * multiplies the mirrored terms, so one curve serves either hand.
 */
package com.alvemex.flight.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

final class ActionMotion {
    private ActionMotion() {
    }

    /**
     * pitch, yaw and roll are arm targets that arms() blends toward by weight; the three body
     * values already have weight multiplied in.
     */
    record Strike(float weight, float pitch, float yaw, float roll, float bodyYaw, float bodyRoll,
                  float bodyPitch) {
    }

    record Accent(float rightArm, float leftArm, float rightFoot, float leftFoot, float yaw, float bank,
                  float pitch, float rise) {
    }

    /**
     * Progress at or beyond 0 or 1 yields an all-zero Strike. side mirrors yaw, roll, bodyYaw and
     * bodyRoll, while pitch and bodyPitch are the same for both hands.
     */
    static Strike strike(float progress, float downward, float still, float side) {
        float fall = FlightKinematics.unit(downward);
        float idle = FlightKinematics.unit(still);
        if (progress <= 0.0F || progress >= 1.0F) {
            return new Strike(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        float enter = FlightKinematics.smooth(0.0F, 0.160F, progress);
        float leave = 1.0F - FlightKinematics.smooth(0.57F, 0.985F, progress);
        // With enter and leave both 1, weight is 0.78 when fall is 0 and 0.97 when fall is 1.
        float weight = enter * leave * (0.78F + 0.19F * fall);
        // wind is a window over 0.0 to 0.390 and impact one over 0.190 to 0.970. With wind 1,
        // impact 0 and fall = idle = 0, pitch is -0.42 - 1.15 = -1.57; with impact 1 alone it is
        // -0.42 + 0.69 = 0.27.
        float wind = FlightKinematics.smooth(0.0F, 0.23F, progress) * (1.0F - FlightKinematics.smooth(0.200F, 0.390F, progress));
        float impact = FlightKinematics.smooth(0.190F, 0.440F, progress) * (1.0F - FlightKinematics.smooth(0.66F, 0.970F, progress));
        float pitch = -0.42F - 0.56F * fall - 0.48F * idle - 1.15F * wind + 0.69F * impact;
        float yaw = (-0.430F * wind + 1.030F * impact) * side;
        float roll = (0.240F + 0.270F * wind - 0.120F * impact) * side;
        float bodyYaw = side * (9.700F * wind - 14.600F * impact) * weight;
        float bodyRoll = side * (3.400F * wind - 5.900F * impact) * weight;
        float bodyPitch = (6.800F * impact - 3.800F * wind) * weight;
        return new Strike(weight, pitch, yaw, roll, bodyYaw, bodyRoll, bodyPitch);
    }

    /**
     * Three sines share one pulse at different rates, and seed shifts the pulse by 0.62 per unit,
     * so different seeds sway out of step. turn is clamped to -1..1 and pushes the two arms and
     * the two legs in opposite directions. thrust damps arm sway through calm, which is 0.45 at
     * thrust 1.
     */
    static Accent flight(float phase, int seed, float glide, float thrust, float pitch, float dive,
                         float brake, float turn, float recoil, float surge) {
        float pulse = phase * 0.143F + seed * 0.62F;
        float slow = (float) Math.sin(pulse);
        float alternate = (float) Math.sin(pulse * 0.63F + 1.17F);
        float deeper = (float) Math.sin(pulse * 0.87F - 1.14F);
        float roll = FlightKinematics.clamp(turn, -1.0F, 1.0F);
        float calm = 1.0F - 0.55F * thrust;
        float arms = (0.090F + 0.160F * pitch + 0.090F * dive + 0.090F * brake) * calm;
        float crouch = FlightKinematics.unit(surge);
        float rightArm = arms * slow + 0.290F * roll * calm + 0.190F * recoil;
        float leftArm = arms * deeper - 0.290F * roll * calm + 0.150F * recoil;
        float legA = (0.100F - 0.030F * thrust) * deeper - 0.210F * roll + 0.190F * crouch - 0.200F * recoil;
        float legB = (0.110F - 0.030F * thrust) * alternate + 0.210F * roll - 0.280F * crouch - 0.230F * recoil;
        float bodyYaw = (1.100F + 2.000F * glide) * alternate + 0.700F * roll;
        float bodyRoll = (1.700F + 1.000F * pitch) * slow + 1.200F * roll + 0.800F * brake * deeper;
        float bodyPitch = (1.100F + 1.200F * glide) * alternate - 11.200F * recoil + 4.500F * crouch;
        float rise = 0.015F * slow + 0.009F * deeper;
        return new Accent(rightArm, leftArm, legA, legB, bodyYaw, bodyRoll, bodyPitch, rise);
    }

    record AirAttack(float wind, float reach) {
    }

    static AirAttack airAttack(float progress) {
        float wind = FlightKinematics.smooth(0.005F, 0.205F, progress)
                * (1.0F - FlightKinematics.smooth(0.240F, 0.450F, progress));
        float reach = FlightKinematics.smooth(0.220F, 0.490F, progress)
                * (1.0F - FlightKinematics.smooth(0.610F, 0.990F, progress));
        return new AirAttack(wind, reach);
    }

    static float strikingSide(Player player) {
        return activeHand(player);
    }

    /**
     * Adds to the arms' current rotations rather than replacing them as arms() does. It exits
     * early when player.m_6117_() is true, when intensity is under 0.01, or when motion plus shoot
     * is under 0.018.
     */
    static void flyingArm(PlayerModel<?> model, Player player, float intensity, float warning,
                          float motion, float shoot) {
        if (player.m_6117_() || intensity < 0.01F || motion + shoot < 0.018F) {
            return;
        }
        float side = activeHand(player);
        final boolean right = side > 0.0F;
        final HumanoidModel.ArmPose pose = right ? model.f_102816_ : model.f_102815_;
        if (pose != HumanoidModel.ArmPose.ITEM && pose != HumanoidModel.ArmPose.EMPTY) {
            return;
        }
        ModelPart active = right ? model.f_102811_ : model.f_102812_;
        ModelPart otherArm = right ? model.f_102812_ : model.f_102811_;
        // Example: warning 1, motion 1 and shoot 0 give brace 1.28; warning 0, motion 0 and shoot
        // 1 give -0.70. The summed angle is passed to Mth.m_14036_ with -3.080 and 1.510.
        float brace = (0.470F + 0.810F * warning) * motion - (0.420F + 0.280F * (1.0F - warning)) * shoot;
        active.f_104203_ = Mth.m_14036_(active.f_104203_ + intensity * brace, -3.080F, 1.510F);
        active.f_104204_ += side * intensity * (-0.230F * motion + 0.530F * shoot);
        active.f_104205_ += side * intensity * (0.230F * motion - 0.120F * shoot);
        otherArm.f_104203_ += intensity * (0.110F * motion - 0.180F * shoot);
        otherArm.f_104205_ -= side * (0.100F * intensity) * shoot;
    }

    /**
     * Starts from whether m_5737_() is RIGHT and flips it when f_20912_ is OFF_HAND, so LEFT with
     * OFF_HAND gives +1.
     */
    private static float activeHand(Player player) {
        boolean right = player.m_5737_() == HumanoidArm.RIGHT;
        if (player.f_20912_ == InteractionHand.OFF_HAND) {
            right = !right;
        }
        return right ? 1.0F : -1.0F;
    }

    static Strike strike(Player player, float partialTick, float accent, float still) {
        if (player.m_6117_()) {
            return new Strike(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        // Even with no accent a still player gets a downward share: accent 0.2 and still 1 give
        // 0.76.
        float downward = Math.max(accent, still * 0.760F);
        return strike(player.m_21324_(partialTick), downward, still, activeHand(player));
    }

    /**
     * Replaces the active arm's angles with a blend weighted by weight × factor. The f_104203_
     * blend goes through Mth.m_14189_ in degrees (57.295776 per radian) and is converted back; the
     * other two angles use Mth.m_14179_ on raw values. The other arm gets small offsets added on
     * every call.
     */
    static void arms(PlayerModel<?> model, Player player, Strike motion, float factor) {
        if (motion.weight < 0.010F) {
            return;
        }
        float side = activeHand(player);
        final boolean right = side > 0.0F;
        final HumanoidModel.ArmPose pose = right ? model.f_102816_ : model.f_102815_;
        if (pose != HumanoidModel.ArmPose.EMPTY && pose != HumanoidModel.ArmPose.ITEM) {
            return;
        }
        ModelPart active = right ? model.f_102811_ : model.f_102812_;
        ModelPart otherArm = right ? model.f_102812_ : model.f_102811_;
        float amount = motion.weight * factor;
        float currentX = active.f_104203_ * 57.295776F;
        float rig = Mth.m_14189_(amount, currentX, motion.pitch * 57.295776F);
        active.f_104203_ = rig * 0.017453292F;
        active.f_104204_ = Mth.m_14179_(amount, active.f_104204_, motion.yaw);
        active.f_104205_ = Mth.m_14179_(amount, active.f_104205_, motion.roll);
        otherArm.f_104203_ += 0.090F * amount;
        otherArm.f_104205_ -= side * (0.100F * amount);
    }
}
