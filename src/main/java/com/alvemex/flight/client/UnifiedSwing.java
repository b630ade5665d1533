/*
 * Applies a swing gesture to one arm of a player model. It picks the arm from the gesture's sign
 * and skips arms already in other poses. It turns the arm's current angles into a quaternion, lets
 * SwingArcs.pose add the swing and writes back the angles from euler.
 */
package com.alvemex.flight.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class UnifiedSwing {
    private UnifiedSwing() {}

    /**
     * The sign matches the hand value that SwingArcs uses for mirroring.
     */
    static float side(Player player) {
        // An off-hand swing plays on the side opposite the main arm.
        boolean right = player.m_5737_() == HumanoidArm.RIGHT;
        if (player.f_20912_ == InteractionHand.OFF_HAND) right = !right;
        return right ? 1.0F : -1.0F;
    }

    static void apply(PlayerModel<?> model, Player player, SwingVisual.Gesture gesture, float flight,
        float reach) {
        if (gesture.weight() < 3.0E-3F || player.m_6117_()) return;
        boolean right = gesture.hand() > 0.0F;
        HumanoidModel.ArmPose pose = right ? model.f_102816_ : model.f_102815_;
        // Arms whose pose is anything other than EMPTY or ITEM are left as they are.
        if (pose != HumanoidModel.ArmPose.EMPTY && pose != HumanoidModel.ArmPose.ITEM) return;
        // Uses m_21205_ when the swinging side equals the side m_5737_ reports, otherwise
        // m_21206_.
        ItemStack stack = right == (player.m_5737_() == HumanoidArm.RIGHT)
            ? player.m_21205_() : player.m_21206_();
        // Swords, axes and tridents use the slash keyframes and the larger air yaw.
        boolean sword = stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem
            || stack.m_41720_() instanceof TridentItem;
        ModelPart part = right ? model.f_102811_ : model.f_102812_;
        // The angles go in the order euler returns them, so the write-back is a round trip.
        Quaternionf base = SwingArcs.quat(part.f_104203_, part.f_104204_, part.f_104205_);
        Quaternionf swung = SwingArcs.pose(base, gesture, flight, reach, sword);
        Vector3f angles = SwingArcs.euler(swung);
        part.f_104203_ = angles.x;
        part.f_104204_ = angles.y;
        part.f_104205_ = angles.z;
        // The value is negative and shrinks by up to 38% as flight nears 1; example: wind 1 at
        // flight 0 gives -0.73.
        if (stack.m_41619_())
            ArticulatedJump.markAttackArm(model, right,
                -(0.730000F * gesture.wind() + 0.140000F * gesture.hit()
                    + 0.270000F * gesture.follow()) * (1.0F - 0.38F * flight));
    }
}
