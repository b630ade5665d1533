/*
 * Applies procedural gait and jump animation to a player model, each step blended in by legs. root
 * tilts the whole PoseStack around a pivot 0.86 above the origin. limbs then sets leg and arm
 * angles from the same Motion state and gait phase, switching to the JumpPose targets when a jump
 * pose has weight. layers copies base parts onto their outer layers. root and limbs do nothing
 * unless allowed passes and legs is at least 0.01.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

final class PlayerLocomotion {
    /**
     * Checked once when the class loads, so a mod list change afterwards is not seen.
     */
    private static final boolean MO_BENDS = ModList.get().isLoaded("mobends");

    private PlayerLocomotion() {}

    static boolean allowed(Player p) {
        // MoBends animates the player itself; other states here have their own poses.
        return !MO_BENDS && !p.m_5833_() && !p.m_6069_() && !p.m_6067_()
                && !p.m_6147_() && !p.m_20159_() && !p.m_21255_()
                && !p.m_5803_() && !p.m_21209_() && !p.m_20072_()
                && !p.m_150110_().f_35935_;
    }

    static void root(Player p, PoseStack pose, ClientFlight.Motion m,
                     float pt, float legs) {
        if (legs < 0.01F || !allowed(p)) return;
        float speed = m.running(pt);
        float visibleLegs = m.stride(pt);
        float cycle = GroundGait.phase(m.gait(pt), p.f_19797_ + pt, p.m_19879_());
        float rise = m.uplift(pt), fall = m.falling(pt), impact = m.impact(pt);
        float turn = m.direction(pt);
        float crouch = m.crouch(pt);
        // The gait lean and yaw are multiplied by 57.295776 to turn radians into degrees, matching
        // the degree values JumpPose gives for the root.
        float rootPitch = legs * (GroundGait.lean(cycle, speed)
                * 57.295776F * visibleLegs
                - 4.1F * rise + 6.4F * fall - 5.5F * impact);
        float rootYaw = legs * GroundGait.yaw(cycle, speed)
                * 57.295776F * visibleLegs * turn;
        float side = legs * Mth.m_14089_(cycle - 0.21F)
                * visibleLegs * (1.2F + speed * 2.0F);
        // Crouching damps the sway: at crouch 1 pitch keeps 35 percent, yaw 55 percent and the
        // side roll 35 percent.
        rootPitch *= 1.0F - 0.65F * crouch;
        rootYaw *= 1.0F - 0.45F * crouch;
        side *= 1.0F - 0.65F * crouch;
        float body = legs * (visibleLegs * GroundGait.springBody(cycle, speed)
                - 0.042F * impact);
        JumpPose.Pose jump = m.jump(pt);
        // The jump pose takes over the root in proportion to its weight times legs and cuts the
        // side roll by up to 70 percent.
        if (jump != null) {
            float visible = jump.weight() * legs;
            rootPitch = Mth.m_14179_(visible, rootPitch, jump.rootPitch());
            rootYaw = Mth.m_14179_(visible, rootYaw, jump.rootYaw());
            side *= 1.0F - 0.7F * visible;
            body += jump.lift() * visible;
        }
        // Move up to the pivot, rotate yaw, side roll, then pitch, and move back down, so the body
        // turns about that height rather than the feet; body raises the pivot for the bounce and
        // jump lift.
        pose.m_85837_(0.0D, 0.86D + body, 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(rootYaw));
        pose.m_252781_(Axis.f_252403_.m_252977_(side));
        pose.m_252781_(Axis.f_252529_.m_252977_(-rootPitch));
        pose.m_85837_(0.0D, -0.86D, 0.0D);
    }

    static void limbs(PlayerModel<?> model, Player p, ClientFlight.Motion m,
                      float pt, float age, float legs) {
        if (legs < 0.01F || !allowed(p)) return;
        float cycle = GroundGait.phase(m.gait(pt), age, p.m_19879_());
        float visibleLegs = m.stride(pt), speed = m.running(pt);
        float rise = m.uplift(pt), fall = m.falling(pt), impact = m.impact(pt);
        float turn = m.direction(pt), crouch = m.crouch(pt);
        float sway = Mth.m_14031_(age * 0.066F) * 0.031F;
        float legSwing = visibleLegs * (1.0F - 0.39F * crouch) * turn;
        float bias = -0.064F * visibleLegs + 0.115F * impact;
        float right = GroundGait.leg(cycle, speed) * legSwing + bias;
        // Adding π puts the legs in opposite phase; the left arm lags a further 0.09.
        float left = GroundGait.leg(cycle + (float) Math.PI, speed)
                * legSwing + bias;
        float armBase = 0.022F + 0.091F * impact - 0.130F * speed * visibleLegs;
        float armSwing = visibleLegs * (1.0F - 0.53F * crouch) * turn;
        float rightArm = armBase + GroundGait.arm(cycle, speed) * armSwing + sway;
        float leftArm = armBase + GroundGait.arm(cycle + (float) Math.PI + 0.09F, speed)
                * armSwing - sway;
        float roll = 0.075F;
        JumpPose.Pose j = m.jump(pt);
        boolean posed = j != null;
        float airborne = posed ? j.weight() : 0.0F;
        // Below a weight of 0.0045 the jump pose is ignored, and because posed is still true the
        // rise and fall offsets in the else branch are skipped too.
        if (posed && airborne > 0.0045F) {
            right = Mth.m_14179_(airborne, right, j.rightHip());
            left = Mth.m_14179_(airborne, left, j.leftHip());
            rightArm = Mth.m_14179_(airborne, rightArm, j.rightArm());
            leftArm = Mth.m_14179_(airborne, leftArm, j.leftArm());
            roll = Mth.m_14179_(airborne, roll, j.spread());
            // Each leg's f_104205_ angle is pulled toward 0.10 and -0.13 by the jump weight times
            // legs.
            model.f_102813_.f_104205_ = Mth.m_14179_(
                    airborne * legs, model.f_102813_.f_104205_, 0.10F);
            model.f_102814_.f_104205_ = Mth.m_14179_(
                    airborne * legs, model.f_102814_.f_104205_, -0.13F);
            ArticulatedJump.mark(model, j, airborne * legs,
                    !p.m_6117_() && !p.f_20911_);
        } else if (!posed) {
            // Without a jump pose, rising spreads the legs: rise 1 adds 0.11 to the right and
            // takes 0.16 from the left, while fall adds 0.06 to both.
            right += 0.110F * rise + 0.060F * fall;
            left -= 0.160F * rise - 0.060F * fall;
        }
        model.f_102813_.f_104203_ = Mth.m_14179_(
                legs, model.f_102813_.f_104203_, right);
        model.f_102814_.f_104203_ = Mth.m_14179_(
                legs, model.f_102814_.f_104203_, left);
        if (!p.m_6117_()) {
            freeArm(model.f_102811_, model.f_102816_, rightArm, roll, legs);
            freeArm(model.f_102812_, model.f_102815_, leftArm, -roll, legs);
        }
    }

    static void freeArm(ModelPart part, HumanoidModel.ArmPose pose,
                        float angle, float roll, float legs) {
        // Arms in any pose other than EMPTY or ITEM keep their own angles.
        if (pose != HumanoidModel.ArmPose.EMPTY
                && pose != HumanoidModel.ArmPose.ITEM) return;
        // An ITEM arm is set 0.22 short of the swing angle on the same axis.
        float item = pose == HumanoidModel.ArmPose.ITEM ? 0.22F : 0.0F;
        part.f_104203_ = Mth.m_14179_(
                legs, part.f_104203_, angle - item);
        part.f_104205_ = Mth.m_14179_(legs, part.f_104205_, roll);
    }

    /**
     * Copies each base part's pose onto its outer layer part.
     */
    static void layers(PlayerModel<?> model) {
        // Must run after limbs, since each copy takes the base part's pose as it stands at this
        // moment.
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103378_.m_104315_(model.f_102810_);
    }
}
