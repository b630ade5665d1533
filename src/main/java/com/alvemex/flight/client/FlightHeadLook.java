/*
 * Drives the model's head from the motion's two look springs. tick runs each tick: it picks a look
 * source, which is BetterThirdPerson's player rotation in the local view that pilotPerspective
 * selects and the player's own values otherwise, then feeds the yaw and pitch targets into
 * motion.lookYaw and motion.lookPitch. finish runs later, at render time. It samples those springs
 * at the partial tick and blends them over the angles the model already set. The optional API is
 * looked up once; when the lookup fails, callers get null and use the player's own values.
 */
package com.alvemex.flight.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Head orientation after the vanilla model runs. BetterThirdPerson is used through reflection so
 * the mod stays optional.
 */
final class FlightHeadLook {

    private FlightHeadLook() {}

    /** Reflective endpoint used only when BetterThirdPerson is actually present. */
    private static final class OptionalApi {
        /**
         * Discovery runs on first use of this holder, not when FlightHeadLook loads. A null result
         * stays cached, so the lookup is never retried.
         */
        static final BetterApi BETTER_THIRD_PERSON = BetterApi.discover();
    }

    /** Validated resolved BTP values; absent API or unsafe values are represented by null. */
    record Aim(float yaw, float pitch) {}

    /** A method bundle is kept only if the expected public API shape loaded on the runtime classpath. */
    private record BetterApi(Method manager, Method camera, Method rotation,
                              Method yaw, Method pitch) {
        /**
         * Each method is looked up on the return type of the previous one. The entry class is
         * loaded without initialising it, and any missing class, method or link yields null.
         */
        static BetterApi discover() {
            try {
                Class<?> entry = Class.forName("io.socol.betterthirdperson.BetterThirdPerson",
                        false, FlightHeadLook.class.getClassLoader());
                Method manager = entry.getMethod("getCameraManager");
                Method camera = manager.getReturnType().getMethod("getCustomCamera");
                Method rotation = camera.getReturnType().getMethod("getPlayerRotation");
                Class<?> values = rotation.getReturnType();
                return new BetterApi(manager, camera, rotation,
                        values.getMethod("getYaw"), values.getMethod("getPitch"));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                return null;
            }
        }

        /**
         * A null at any step, a yaw or pitch that is not a Number (the cast error is caught as a
         * RuntimeException), or a non-finite value gives null.
         */
        Aim read() {
            try {
                Object source = manager.invoke(null);
                if (source == null) return null;
                Object live = camera.invoke(source);
                if (live == null) return null;
                Object rot = rotation.invoke(live);
                if (rot == null) return null;
                float rawYaw = ((Number) yaw.invoke(rot)).floatValue();
                float rawPitch = ((Number) pitch.invoke(rot)).floatValue();
                return Float.isFinite(rawYaw) && Float.isFinite(rawPitch)
                        ? new Aim(rawYaw, rawPitch) : null;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                return null;
            }
        }
    }

    static Aim betterThirdPerson() {
        BetterApi api = OptionalApi.BETTER_THIRD_PERSON;
        return api == null ? null : api.read();
    }

    static float yaw(Aim aim, float bodyYaw, float glide) {
        // The yaw difference from the body goes through m_14177_ and then m_14031_. The result is
        // weighted 0.58 at glide 0, falling to 0.42 at glide 1.
        float rawDelta = Mth.m_14177_(aim.yaw - bodyYaw) * 0.017453292F;
        return Mth.m_14031_(rawDelta) * (0.58F - 0.16F * Mth.m_14036_(glide, 0.0F, 1.0F));
    }

    static float pitch(Aim aim) {
        // A non-finite pitch becomes 0; otherwise it is bounded to ±68 before scaling.
        return Float.isFinite(aim.pitch) ? Mth.m_14036_(aim.pitch, -68.0F, 68.0F) * 0.017453292F : 0.0F;
    }

    /**
     * Advances the body-relative look response. In the local player's third-person view the
     * BetterThirdPerson aim is used and the yaw target returns to neutral.
     */
    static void tick(ClientFlight.Motion motion, Player player, boolean snap) {
        Minecraft client = Minecraft.m_91087_();
        // localVantage requires the player to be both the client's f_91074_ and its m_91288_
        // result.
        boolean localVantage = client.f_91074_ == player && client.m_91288_() == player;
        boolean pilotPerspective = localVantage && !client.f_91066_.m_92176_().m_90612_();
        Aim better = pilotPerspective ? betterThirdPerson() : null;
        Aim raw = better != null ? better : new Aim(player.m_6080_(), player.m_146909_());
        // A non-finite yaw also yields 0. A NaN passed to the spring would survive its
        // Math.max/min clamp and stay in its value for good.
        float targetYaw = better == null && Float.isFinite(raw.yaw) && Float.isFinite(player.f_20883_)
                ? yaw(raw, player.f_20883_, motion.glide.now())
                : 0.0F;
        // Resetting drops the spring speed, so the head jumps to the target instead of swinging
        // in.
        if (snap) {
            motion.lookYaw.reset(targetYaw);
            motion.lookPitch.reset(pitch(raw));
        } else {
            motion.lookYaw.update(targetYaw);
            motion.lookPitch.update(pitch(raw));
        }
    }

    static float handoff(int elapsed, float wanted, float impact, boolean flying) {
        // Before five elapsed steps, the blend is the largest of wanted*1.12, impact and
        // elapsed/5. For elapsed 2 and wanted 0.3, that is max(0.336, impact, 0.4).
        if (flying || elapsed >= 5) return 1.0F;
        return Mth.m_14036_(Math.max(Math.max(wanted * 1.12F, impact), elapsed / 5.0F), 0.0F, 1.0F);
    }

    static void finish(PlayerModel<?> model, Player player, ClientFlight.Motion motion,
                        float partial, float impact) {
        float wanted = motion.flight(partial);
        float amount = handoff(motion.handoff, wanted, impact, motion.flyingPose);
        // Below 0.02 the head is left exactly as the vanilla model posed it.
        if (amount < 0.02F) return;

        ModelPart head = model.f_102808_;
        PartPose rest = head.m_233566_();
        // Restore visibility and fall back to the initial pose where position or scale is invalid.
        head.f_104207_ = true;
        head.f_233556_ = false;
        head.f_104200_ = position(head.f_104200_, rest.f_171405_);
        head.f_104201_ = position(head.f_104201_, rest.f_171406_);
        head.f_104202_ = position(head.f_104202_, rest.f_171407_);
        head.f_233553_ = scale(head.f_233553_);
        head.f_233554_ = scale(head.f_233554_);
        head.f_233555_ = scale(head.f_233555_);

        // The neck term is scaled by wanted before it is subtracted from the look pitch, so it
        // fades as the flight weight falls.
        float neck = motion.glide.at(partial) * 0.63F
                + motion.dive.at(partial) * 0.09F
                - motion.rise.at(partial) * 0.15F;
        // The current angles are made finite and bounded first, so a bad value from earlier
        // animation cannot reach the blend.
        float targetYaw = cleanAngle(head.f_104204_, 0.86F);
        float targetPitch = cleanAngle(head.f_104203_, 1.3F);
        float targetRoll = cleanAngle(head.f_104205_, 0.7F);
        // amount weights the cleaned current angle against the spring output; roll is blended
        // toward 0.
        head.f_104204_ = Mth.m_14179_(amount, targetYaw, motion.lookYaw.at(partial));
        head.f_104203_ = Mth.m_14036_(Mth.m_14179_(amount, targetPitch,
                motion.lookPitch.at(partial) - neck * wanted), -1.25F, 1.15F);
        head.f_104205_ = Mth.m_14179_(amount, targetRoll, 0.0F);

        // The hat layer's visibility is set again from the player's HAT setting after the head
        // edits.
        boolean hat = player.m_36170_(PlayerModelPart.HAT);
        model.f_102809_.f_104207_ = hat;
        model.f_102809_.f_233556_ = false;
    }

    private static float cleanAngle(float value, float bound) {
        return Float.isFinite(value) ? Mth.m_14036_(value, -bound, bound) : 0.0F;
    }

    private static float position(float value, float rest) {
        // A position is kept only when it is finite and within 9 of the rest value.
        return Float.isFinite(value) && Math.abs(value - rest) < 9.0F ? value : rest;
    }

    private static float scale(float value) {
        // A scale is kept only when it is finite and strictly between 0.005 and 3; otherwise it
        // becomes 1.
        return Float.isFinite(value) && value > 0.005F && value < 3.0F ? value : 1.0F;
    }
}
