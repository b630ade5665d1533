/*
 * Draws animated gift NPCs (WUMPUS, ALLAY, GOLEM, GIFT) on item displays whose stack carries a
 * matching preset tag. The draw method identifies the kind, keeps per-display motion state in a
 * weak map, refreshes the nearest-player distance at most every 0.10 s and asks NpcMotion for a
 * pose frame. It then undoes the display's rotation, turns to the frame yaw and hands off to
 * renderPose. The WUMPUS is built from WumpusMesh parts on the pose stack; the other kinds move
 * the children of one shared baked rig each and render that rig.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Itens-display das prendas: WUMPUS, ALLAY, GOLEM e presente. */
public final class NpcModels {
    /**
     * Time origin for every animation clock, so seconds counts from class load and stays small
     * enough for float trig.
     */
    private static final long ZERO = System.nanoTime();
    /**
     * Weak keys let a display's motion state be dropped once the display itself is no longer
     * referenced elsewhere.
     */
    private static final Map<Display.ItemDisplay, NpcMotion> MOTION = new WeakHashMap<>();
    private static final ResourceLocation WUMPUS = tex("wumpus");
    private static final ResourceLocation GOLEM = tex("amethyst_golem_natal");
    private static final ResourceLocation GIFT = tex("presente_roxo_vivo");
    private static final ResourceLocation[] ALLAY = {tex("santa_allay"), tex("santa_allay_blink_1"),
        tex("santa_allay_blink_2"), tex("santa_allay_blink_3"), tex("santa_allay_blink_4")};
    private static final DustParticleOptions MOTE = new DustParticleOptions(new Vector3f(0.53f, 0.65f, 0.95f), .49f);
    /**
     * Degrees to radians, pi/180; for example 9 degrees becomes about 0.157 rad.
     */
    private static final float DEG = 0.017453292F;
    private NpcModels() {}

    /**
     * Returns null unless the stack is of the one accepted item and has a tag. A match needs the
     * stored preset to equal the kind id, a colon and this display's id, so the same stack on a
     * display with another id is rejected. A stack without a preset match can still be a WUMPUS
     * through the older wumpus key.
     */
    static NpcMotion.Kind kind(ItemStack stack, UUID id) {
        var tag = stack.m_41783_();
        if (tag == null || !stack.m_150930_(Items.f_42516_)) return null;
        var values = tag.m_128469_("PublicBukkitValues");
        String own = values.m_128461_("starutils:npc_preset");
        for (var k : NpcMotion.Kind.values())
            if ((k.id + ":" + id).equals(own)) return k;
        return (("wumpus:" + id).equals(values.m_128461_("starutils:wumpus_npc")))
            ? NpcMotion.Kind.WUMPUS : null;
    }

    /**
     * All textures live under the alvemex namespace at textures/entity/<name>.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("alvemex", "textures/entity/" + name + ".png");
    }

    /** false = a cabeça não é de um NPC reconhecido e nada foi desenhado. */
    public static boolean draw(Display.ItemDisplay display, ItemStack stack, PoseStack pose,
                               MultiBufferSource buffers, int combinedLight) {
        // If the level is absent, true is still returned, so the caller treats the display as
        // handled although nothing was drawn.
        var kind = kind(stack, display.m_20148_());
        if (kind == null) return false;
        var minecraft = Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        if (level == null) return true;

        // Motion state is created once per display and seeded with its id, so two displays of one
        // kind animate out of phase.
        var motion = MOTION.computeIfAbsent(display, ignored -> new NpcMotion(display.m_20148_()));
        double seconds = (System.nanoTime() - ZERO) * 1.0e-9;
        // The player scan runs at most ten times a second; between scans the last distance is
        // reused. If no player passes the three checks, the distance stays infinite, so no motes
        // spawn.
        if (seconds >= motion.scanAt) {
            motion.scanAt = seconds + 0.10;
            double nearest = Double.POSITIVE_INFINITY;
            for (var player : level.m_6907_())
                if (player.m_6084_() && !player.m_5833_() && !player.m_20145_())
                    nearest = Math.min(nearest, display.m_20238_(player.m_20318_(minecraft.m_91296_())));
            motion.distance = nearest;
        }
        var frame = motion.step(kind, seconds, display.m_146908_(), motion.distance);
        // Motes only spawn for the WUMPUS and only when the distance value is below 36. The next
        // spawn waits 1.55 to 2.18 s, since cadence stays in 0..1; for example a cadence of 0.5
        // gives 1.865 s.
        if (kind == NpcMotion.Kind.WUMPUS && motion.distance < 36.0 && seconds >= motion.moteAt) {
            double cadence = 0.5 + 0.5 * Math.sin(seconds * .88 + frame.seed());
            motion.moteAt = seconds + 1.55 + 0.63 * cadence;
            double angle = seconds * 1.93 + frame.seed();
            // The mote is placed on a circle of radius 0.41 around the display, about 0.77 up with
            // a 0.22 bob. Its small velocity points outward along that circle and upward.
            level.m_7106_(MOTE, display.m_20185_() + .41 * Math.cos(angle), display.m_20186_() + .77 + .22 * Math.sin(angle * .6),
                display.m_20189_() + .41 * Math.sin(angle), .0016 * Math.cos(angle), .007,
                .0016 * Math.sin(angle));
        }
        // Push and pop in try/finally keep the caller's pose stack balanced even if rendering
        // throws.
        pose.m_85836_();
        try {
            // Inverting the display's own quaternion cancels its rotation, so the model's facing
            // comes only from the frame yaw that follows.
            pose.m_252781_(new Quaternionf(display.m_269190_()).invert());
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - frame.yaw()));
            renderPose(kind, frame, pose, buffers, combinedLight);
        } finally {
            pose.m_85849_();
        }
        return true;
    }

    static ResourceLocation texture(NpcMotion.Kind k, int blink) {
        return switch (k) {
            case WUMPUS -> WUMPUS;
            // The blink index is clamped to 0..4 to fit the five textures; eyelids of 7 pick frame
            // 4 and -2 picks frame 0.
            case ALLAY -> ALLAY[Math.max(0, Math.min(4, blink))];
            case GOLEM -> GOLEM;
            case GIFT -> GIFT;
        };
    }

    /** Renderiza a cinemática em coordenadas já centradas no display. */
    static void renderPose(NpcMotion.Kind k, NpcMotion.Pose frame, PoseStack stack,
                           MultiBufferSource buffers, int light) {
        var texture = texture(k, frame.eyelids());
        // The ALLAY gets a different render type from the other kinds; all kinds share the one
        // consumer picked here.
        VertexConsumer consumer = buffers.m_6299_(k == NpcMotion.Kind.ALLAY
            ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
        stack.m_85836_();
        try {
            switch (k) {
                case WUMPUS -> wumpus(stack, consumer, light, frame);
                case ALLAY -> allay(stack, consumer, light, frame);
                case GOLEM -> golem(stack, consumer, light, frame);
                case GIFT -> gift(stack, consumer, light, frame);
                default -> { }
            }
        } finally {
            stack.m_85849_();
        }
    }

    private static float sin(double value) { return (float) Math.sin(value); }

    /**
     * Rotates about the point (x, y, z) given in sixteenths of a block, Z then Y then X, by moving
     * there, rotating and moving back. Zero angles are skipped. For example pivot(stack, 0, 5, 0,
     * ...) turns about a point 0.3125 up.
     */
    private static void pivot(PoseStack stack, float x, float y, float z,
                              float degreesX, float degreesY, float degreesZ) {
        stack.m_252880_(x / 16f, y / 16f, z / 16f);
        if (degreesZ != 0.0F) stack.m_252781_(Axis.f_252403_.m_252977_(degreesZ));
        if (degreesY != 0.0F) stack.m_252781_(Axis.f_252436_.m_252977_(degreesY));
        if (degreesX != 0.0F) stack.m_252781_(Axis.f_252529_.m_252977_(degreesX));
        stack.m_252880_(-x / 16f, -y / 16f, -z / 16f);
    }

    private static void wumpus(PoseStack stack, VertexConsumer consumer, int light,
                               NpcMotion.Pose frame) {
        float seconds = frame.seconds(), offset = frame.seed();
        float breath = frame.breathing(), burst = frame.greeting(), action = frame.wave();

        // The legs are drawn before the body push, so they stay still while the torso, arms and
        // head sway.
        stack.m_85841_(1.15F, 1.15F, 1.15F);
        WumpusMesh.part(stack, consumer, light, 2.25F, -4.0F, -.95F, WumpusMesh.LEFT_LEG);
        WumpusMesh.part(stack, consumer, light, -2.25F, -4.0F, -.95F, WumpusMesh.RIGHT_LEG);
        stack.m_85836_();
        try {
            pivot(stack, 0, 5, 0, 1.2F * sin(seconds * 1.83 + offset), 0,
                2.6F * sin(seconds * 1.40 + offset) + 6.0F * burst);
            // Scaling between these two moves makes the breathing swell grow from the pivot height
            // 5/16 rather than from the origin.
            stack.m_85837_(0.0, 5f / 16f, 0.0);
            stack.m_85841_(1.0F + 0.026F * breath, 1.0F + 0.044F * breath, 1.0F + 0.049F * breath);
            stack.m_85837_(0.0, -5f / 16f, 0.0);
            WumpusMesh.part(stack, consumer, light, 0, -3.2F, .55F, WumpusMesh.UPPERBODY);
            // Each arm gets its own push so its rotation does not carry over to the other arm or
            // to the head.
            stack.m_85836_();
            try {
                pivot(stack, 3.2F, 10.1F, 0, 4.0F * sin(seconds * 1.80 + offset) - 19.0F * burst, 0,
                    7.0F + 3.0F * breath + 13.0F * burst);
                WumpusMesh.part(stack, consumer, light, 2.4F, 2.15F, .55F, WumpusMesh.LEFT_ARM);
            } finally {
                stack.m_85849_();
            }
            stack.m_85836_();
            try {
                // The right arm carries the greeting: at burst 1 and wave 0 its Z angle is -7 -
                // 3*breath - 121, so it swings up about 128 degrees plus breathing.
                pivot(stack, -3.2F, 10.1F, 0, -5.0F * sin(seconds * 1.80 + offset) + burst
                        * (21.0F + 9.0F * action),
                    burst * (8.0F + 17.0F * action),
                    -7.0F - 3.0F * breath + burst * (-121.0F + 21.0F * action));
                WumpusMesh.part(stack, consumer, light, -2.4F, 2.15F, .55F, WumpusMesh.RIGHT_ARM);
            } finally {
                stack.m_85849_();
            }
            stack.m_85836_();
            try {
                stack.m_85837_(0.0, .013 * breath, 0.0);
                pivot(stack, 0, 10.4F, 0,
                    4.0F * sin(seconds * 1.36 + offset) - 8.0F * burst,
                    -13.0F * frame.turn(),
                    -3.0F * sin(seconds * 1.38 + offset) - 6.0F * burst);
                WumpusMesh.part(stack, consumer, light, 0, 2.55F, -.38F, WumpusMesh.HEAD);
                WumpusMesh.part(stack, consumer, light, 0, 5.75F, 3.9F, WumpusMesh.SNOUT);
                WumpusMesh.part(stack, consumer, light, -1.5F, 5.75F, 4.44F, WumpusMesh.NOSTRILS);
                // Raising a clamped sine to the 12th power keeps the twitch near zero except close
                // to its peak; 0.9 gives about 0.28 but 0.5 only about 0.0002. This makes a short
                // flick of the ears about every 7.9 s.
                float ear = (float) Math.pow(Math.max(0.0F, sin(seconds * .8 + offset)), 12.0)
                    * sin(seconds * 12 + offset)
                    * 6.0F;
                stack.m_85836_();
                try {
                    pivot(stack, 3.2F, 15.9F, .9F, 2.0F * sin(seconds * 2.8 + offset), 0,
                        -19.0F + 3.2F * breath + ear);
                    WumpusMesh.part(stack, consumer, light, 2.25F, 11.1F, .94F, WumpusMesh.LEFT_EAR);
                } finally {
                    stack.m_85849_();
                }
                stack.m_85836_();
                try {
                    pivot(stack, -3.2F, 15.9F, .9F, -2.0F * sin(seconds * 2.3 + offset), 0,
                        19.0F - 3.2F * breath - ear * .72F);
                    WumpusMesh.part(stack, consumer, light, -2.25F, 11.1F, .94F, WumpusMesh.RIGHT_EAR);
                } finally {
                    stack.m_85849_();
                }
                float sway = 24.0F + 3.5F * breath + 2.4F * sin(seconds * 3.6 + offset);
                // The leaf pivot is applied last inside the head group, after both ear pops, so
                // the leaf follows the head without a push of its own.
                pivot(stack, .35F, 17.58F, .75F, sway, 0, ear * .30F);
                WumpusMesh.part(stack, consumer, light, .27F, 9.65F, -.2F, WumpusMesh.LEAF);
            } finally {
                stack.m_85849_();
            }
        } finally {
            stack.m_85849_();
        }
    }

    /**
     * Scaling by (-1, -1, 1) flips X and Y. The -1.5 offset is then applied in the flipped frame,
     * so the rig sits 1.5 units higher in the outer frame. Rendering uses the default overlay and
     * white colour at full alpha.
     */
    private static void model(PoseStack stack, VertexConsumer consumer, int light, ModelPart root) {
        stack.m_85841_(-1.0F, -1.0F, 1.0F);
        stack.m_85837_(0.0, -1.5, 0.0);
        root.m_104306_(stack, consumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The rigs are shared static parts that are changed on every frame, and some edits are
     * relative (-= and +=). Restoring each part's pose and setting its three scale fields back to
     * 1 keeps those edits from piling up across frames and displays.
     */
    private static void reset(ModelPart part) {
        part.m_171331_().forEach(child -> {
            child.m_233569_();
            child.f_233553_ = child.f_233554_ = child.f_233555_ = 1.0F;
        });
    }

    private static void allay(PoseStack stack, VertexConsumer consumer, int light, NpcMotion.Pose frame) {
        ModelPart root = Rigs.ALLAY;
        reset(root);
        ModelPart head = root.m_171324_("head");
        ModelPart body = root.m_171324_("body");
        float seconds = frame.seconds(), offset = frame.seed(), breath = frame.breathing();
        // The hover is in blocks, about 0.57 up with two bobbing sines; the tilts below use
        // degrees, but the part angles after them are in radians.
        stack.m_85837_(.07 * sin(seconds * 1.2 + offset),
            .57 + .115 * sin(seconds * 2.47 + offset) + .035 * sin(seconds * 5.1 + offset),
            .047 * sin(seconds * 1.6 + offset));
        stack.m_252781_(Axis.f_252403_.m_252977_(5.8F * sin(seconds * 1.6 + offset) + 7.3F * frame.turn()));
        stack.m_252781_(Axis.f_252529_.m_252977_(3.8F * sin(seconds * 2.47 + offset + .5)));

        // A wing beat of 31 rad/s is about 4.9 beats a second, with a small harmonic on top. The
        // wing yaw and roll are mirrored by sign, while both wings share one pitch value.
        float flap = sin(seconds * 31.0 + offset) + .12F * sin(seconds * 61.0F + offset);
        ModelPart rightWing = body.m_171324_("right_wing");
        ModelPart leftWing = body.m_171324_("left_wing");
        rightWing.f_104204_ = -.91F + .54F * flap;
        leftWing.f_104204_ = .91F - .54F * flap;
        rightWing.f_104203_ = .20F + .12F * sin(seconds * 31.0 + offset - .61);
        leftWing.f_104203_ = rightWing.f_104203_;
        rightWing.f_104205_ = .07F * flap;
        leftWing.f_104205_ = -.07F * flap;
        body.f_233553_ = 1.0F + .023F * breath;
        body.f_233555_ = 1.0F + .043F * breath;
        body.f_104203_ = .07F + .043F * sin(seconds * 2.8 + offset);

        head.f_104203_ = .059F * sin(seconds * 1.94 + offset) - .08F;
        head.f_104204_ = .09F * sin(seconds * 1.35 + offset) + .16F * frame.turn();
        head.f_104205_ = -.085F * sin(seconds * 1.6 + offset - .47);
        // This offset is relative to the restored pose, so it depends on reset having run above.
        head.f_104201_ -= .38F * breath;
        head.m_171324_("santa_hat").f_104205_ = .028F * sin(seconds * 2.47 + offset - .43);

        ModelPart rightArm = body.m_171324_("right_arm");
        ModelPart leftArm = body.m_171324_("left_arm");
        rightArm.f_104203_ = -.54F + .13F * sin(seconds * 2.47 + offset - .35);
        leftArm.f_104203_ = -.54F + .13F * sin(seconds * 2.47 + offset - .55);
        rightArm.f_104205_ = .15F + .053F * sin(seconds * 1.6 + offset);
        leftArm.f_104205_ = -.15F - .053F * sin(seconds * 1.6 + offset);
        model(stack, consumer, light, root);
    }

    /**
     * The angles here are written in degrees and turned into radians with DEG.
     */
    private static void golem(PoseStack stack, VertexConsumer consumer, int light, NpcMotion.Pose frame) {
        ModelPart root = Rigs.GOLEM;
        reset(root);
        ModelPart body = root.m_171324_("body");
        ModelPart head = body.m_171324_("head");
        ModelPart rightArm = body.m_171324_("right_arm");
        ModelPart leftArm = body.m_171324_("left_arm");
        float seconds = frame.seconds(), offset = frame.seed();
        float burst = frame.greeting(), action = frame.wave(), breath = frame.breathing();
        body.f_104205_ = (-2.1F * sin(seconds * 1.35 + offset) - 9.0F * burst + 1.3F * burst * action)
            * DEG;
        body.f_104203_ = (1.5F * sin(seconds * 1.15 + offset) + 2.9F * burst) * DEG;
        body.f_104201_ -= .34F * breath;
        body.f_233555_ = 1.0F + .022F * breath;

        // At burst 1 and wave 0 the right arm rolls 129 degrees, about 2.25 rad, for the greeting.
        rightArm.f_104205_ = (4.0F + burst * (125.0F + 23.0F * action)) * DEG;
        rightArm.f_104203_ = (-2.0F + 4.0F * sin(seconds * 1.52 + offset) + burst * (-32.0F + 12.0F * action))
            * DEG;
        rightArm.f_104204_ = burst * (9.0F + 5.0F * action) * DEG;
        leftArm.f_104205_ = (-3.0F - 13.0F * burst) * DEG;
        leftArm.f_104203_ = (-3.0F * sin(seconds * 1.45 + offset) - 6.0F * burst) * DEG;

        head.f_104203_ = (2.7F * sin(seconds * 1.45 + offset - .5) - 6.0F * burst) * DEG;
        head.f_104204_ = (9.0F * frame.turn() + 3.0F * burst) * DEG;
        head.f_104205_ = (2.0F * sin(seconds * 1.35 + offset - .5) + 7.0F * burst) * DEG;
        body.m_171324_("santa_garland").f_104203_ = .019F * sin(seconds * 2.8 + offset)
            + .036F * burst * action;
        model(stack, consumer, light, root);
    }

    private static void gift(PoseStack stack, VertexConsumer consumer, int light, NpcMotion.Pose frame) {
        ModelPart root = Rigs.GIFT;
        reset(root);
        float seconds = frame.seconds(), offset = frame.seed();
        float squash = frame.squash(), burst = frame.kick(), breath = frame.breathing();
        // A squash of 0.2 scales X and Z to 1.11 and Y to 0.8. A negative squash stretches the box
        // upward instead, and the lid term below ignores it through max(0, squash).
        stack.m_252880_(0.0F, frame.lift(), 0.0F);
        stack.m_85841_(1.0F + .55F * squash, 1.0F - squash, 1.0F + .55F * squash);

        ModelPart body = root.m_171324_("body");
        ModelPart lid = body.m_171324_("lid");
        ModelPart ribbon = lid.m_171324_("ribbon");
        body.f_104205_ = (2.4F * sin(seconds * 1.88 + offset) + 7.5F * burst * sin(seconds * 8.0F + offset))
            * DEG;
        body.f_104203_ = (2.0F * sin(seconds * 2.0 + offset) + 4.6F * burst) * DEG;
        body.f_233555_ = 1.0F + .018F * breath;
        lid.f_104203_ = (-1.0F - 3.0F * breath - 11.0F * burst + 6.0F * Math.max(0F, squash)) * DEG;

        // The bows add to their restored rest angle instead of replacing it, which is correct only
        // because reset ran first.
        ribbon.m_171324_("bow_left").f_104205_ += (-2.5F * sin(seconds * 2.85 + offset) - 13.0F * burst) * DEG;
        ribbon.m_171324_("bow_right").f_104205_ += (2.5F * sin(seconds * 2.85 + offset) + 13.0F * burst) * DEG;
        body.m_171324_("arm_right").f_104205_ = (11.0F + 3.0F * breath + 29.0F * burst) * DEG;
        body.m_171324_("arm_left").f_104205_ = (-11.0F - 3.0F * breath - 29.0F * burst) * DEG;
        body.m_171324_("arm_right").f_104203_ = body.m_171324_("arm_left").f_104203_ = (-3.0F - 15.0F * burst) * DEG;
        root.m_171324_("foot_right").f_104203_ = -14.0F * burst * DEG;
        root.m_171324_("foot_left").f_104203_ = 12.0F * burst * DEG;
        model(stack, consumer, light, root);
    }

    /**
     * These rigs are baked on first use of a field of this holder class, so a rig is only built
     * once that kind is drawn. Each kind has one instance shared by all of its displays, which is
     * why every draw resets the rig before changing it.
     */
    private static final class Rigs {
        static final ModelPart ALLAY = ChristmasRigs.allay().m_171564_().m_171324_("root");
        static final ModelPart GOLEM = ChristmasRigs.golem().m_171564_().m_171324_("root");
        static final ModelPart GIFT = ChristmasRigs.gift().m_171564_().m_171324_("root");
    }
}
