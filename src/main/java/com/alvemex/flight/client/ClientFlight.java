/*
 * Client-side flight presentation: it keeps the per-player flight flags and aura styles received
 * through updateRemote, advances one Motion animation state per nearby player on each client tick,
 * and serves those states to the rendering hooks. The tick handler refreshes the local player's
 * CreativeFlight profile, sends boost input through FlightWire only when it changes, prunes stale
 * views, and spawns dust particles and FlightAudio cues. The render-stage handler records whether
 * world players are being drawn and decides at which stage FlightAura renders and when
 * ShaderFlightLayer is flushed or discarded. tilt and poseLimbs read the same Motion through
 * shown(), which yields null whenever flight visuals must not apply. All state is static, and the
 * logout handler resets it.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alvemex.flight.CreativeFlight;
import com.alvemex.flight.FlightWire;
import com.alvemex.vipaura.Aura;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class ClientFlight {
    /**
     * Cap on REMOTE entries. Re-putting an existing key keeps its insertion slot, so eviction
     * removes the earliest-inserted id still present, not the least recently updated one.
     */
    private static final int MAX_STATES = 1024;

    /**
     * Server-sent state for one player, with flags already masked to the FLYING and BOOSTING bits.
     */
    private record Visual(int flags, Aura style) {}

    /**
     * Insertion-ordered so updateRemote can evict the oldest key once MAX_STATES is reached.
     */
    private static final Map<UUID, Visual> REMOTE = new LinkedHashMap<>();
    /**
     * Keyed by Player instance. Entries are dropped when the player is removed, moves to another
     * level, or is farther away than the tick handler's 80-block threshold.
     */
    private static final Map<Player, Motion> VIEWS = new HashMap<>();
    /**
     * Fallback for players with no REMOTE entry: no flags and Aura.NONE, so they show no flight
     * state.
     */
    private static final Visual DEFAULT = new Visual(0, Aura.NONE);
    /**
     * Last boost value sent through FlightWire.input, so a packet goes out only when the computed
     * boost changes.
     */
    private static boolean held;
    /**
     * Local player instance that held belongs to. A new instance resets held so the old state is
     * not carried over.
     */
    private static Player inputOwner;
    /**
     * True between the AFTER_CUTOUT_BLOCKS stage and AFTER_ENTITIES or AFTER_LEVEL. Passed to
     * FlightView.modelPass to tell world rendering apart from other model passes.
     */
    private static boolean worldPlayers;

    private ClientFlight() {
    }

    // Flag bit 1 marks flying, bit 2 marks boosting.
    public static void updateRemote(UUID id, int flags, Aura style) {
        // An ineligible style drops the player's entry and audio, so the player falls back to
        // DEFAULT.
        if (!style.eligible()) {
            REMOTE.remove(id);
            FlightAudio.forget(id);
            return;
        }
        // At 1024 entries, a new id first evicts the oldest key, keeping the size at 1024.
        // Updating an id already present never evicts.
        if (REMOTE.size() >= MAX_STATES && !REMOTE.containsKey(id)) REMOTE.remove(REMOTE.keySet().iterator().next());
        // Any flag bits other than FLYING and BOOSTING are discarded here.
        REMOTE.put(id, new Visual(flags & (FlightWire.FLYING | FlightWire.BOOSTING), style));
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears every cache, the input state and the CreativeFlight profile and prediction, so
        // the next session starts without data from this one.
        REMOTE.clear();
        VIEWS.clear();
        held = false;
        inputOwner = null;
        worldPlayers = false;
        FlightAudio.reset(Minecraft.m_91087_());
        ShaderFlightLayer.discard();
        CreativeFlight.clientProfile(null, Aura.NONE);
        CreativeFlight.predict(null, false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so the work happens once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        // Nothing to update without a local player and level, or while client.m_91104_() is true.
        if (client.f_91074_ == null || client.f_91073_ == null || client.m_91104_()) return;
        Player self = client.f_91074_;
        if (inputOwner != self) {
            held = false;
            inputOwner = self;
        }
        // The local style comes from the server-sent REMOTE entry, falling back to Aura.NONE.
        CreativeFlight.clientProfile(self.m_20148_(), REMOTE.getOrDefault(self.m_20148_(), DEFAULT).style());
        boolean flying = CreativeFlight.active(self);
        FlightAudio.self(client, self, self.m_150110_().f_35935_ && self.m_6084_() && !self.m_5833_()
                && !self.m_20159_() && !self.m_5803_() && !self.m_21255_());
        // Boost needs active flight, no screen open, both key mappings down, and self.m_6047_()
        // false.
        boolean boost = flying && client.f_91080_ == null && client.f_91066_.f_92085_.m_90857_()
                && client.f_91066_.f_92091_.m_90857_() && !self.m_6047_();
        // Only changes are sent, so holding the keys does not resend every tick.
        if (boost != held) {
            held = boost;
            FlightWire.input(boost);
        }
        // The prediction is refreshed every tick, including when boost is unchanged.
        CreativeFlight.predict(self, boost);
        // Views for players that are removed or in another level are dropped together with their
        // audio.
        VIEWS.keySet().removeIf(player -> {
            boolean removed = player.m_213877_() || player.m_9236_() != client.f_91073_;
            if (removed) FlightAudio.forget(player.m_20148_());
            return removed;
        });
        // With enhanced emission the dust particles below are skipped, and the aura is drawn
        // through the shader layer instead.
        boolean emissive = FlightShaderCompat.emission().enhanced();
        for (AbstractClientPlayer player : client.f_91073_.m_6907_()) {
            // Players past 80 blocks lose their view, so their Motion starts over from a fresh
            // snapshot when they come back into range.
            if (self.m_20280_(player) > 80.0 * 80.0) {
                VIEWS.remove(player);
                FlightAudio.forget(player.m_20148_());
                continue;
            }
            Visual remote = REMOTE.getOrDefault(player.m_20148_(), DEFAULT);
            // The local player uses flags computed this tick instead of the server copy, so its
            // own visuals follow input at once. For example, flying and boosting gives
            // FLYING|BOOSTING, while not flying gives 0 even when boost keys are held.
            int shared = player == self ? (flying ? FlightWire.FLYING | (boost ? FlightWire.BOOSTING : 0) : 0) : remote.flags();
            Aura style = player == self ? CreativeFlight.visualProfile(player) : remote.style();
            boolean airborne = (shared & FlightWire.FLYING) != 0 && !player.m_5833_() && player.m_6084_()
                    && !player.m_21255_() && !player.m_20159_() && !player.m_5803_();
            // Created lazily; the constructor snapshots position and yaw so the first tick sees
            // little movement.
            Motion motion = VIEWS.computeIfAbsent(player, key -> new Motion(player));
            // The aura is set before tick so that the dust options used by the particle methods
            // below already match the style.
            motion.setAura(style);
            motion.tick(player, airborne, (shared & FlightWire.BOOSTING) != 0);
            if (player != self && !player.m_20145_())
                FlightAudio.pass(client, self, player, airborne && (shared & FlightWire.BOOSTING) != 0, motion.delta);
            // Skips all particles with enhanced emission, for the viewer's own first-person body,
            // or for an invisible style.
            if (emissive || ownFirstPerson(client, player) || !style.visible()) continue;
            // Landing dust fires only on the tick the landing event was created, and only within
            // 30 blocks.
            if (motion.landingEffect != null && motion.landingEffect.tick() == player.f_19797_
                    && !player.m_20145_() && self.m_20280_(player) < 30.0 * 30.0)
                landParticles(client, player, motion);
            // Because && binds tighter than ||, a hard boost spawns trail dust every 2nd tick, and
            // any airborne flight spawns it every 8th tick. Both cases need the airborne, m_20145_
            // and 36-block checks. For example, at f_19797_ = 6 only a hard boost spawns.
            if (airborne && !player.m_20145_() && self.m_20280_(player) < 36.0 * 36.0 && ((
                    motion.power.now() > 0.34F && motion.delta.m_82556_() > 0.035) && player.f_19797_ % 2 == 0
                    || player.f_19797_ % 8 == 0))
                particles(client, player, motion);
        }
    }

    /**
     * Spawns an evenly spaced ring of 12 dust particles, or 5 at minimal particle settings, at
     * radius 0.39 around the landing origin. Each angle gets up to 0.2 rad of jitter, and outward
     * speed grows from 0.095 by 0.063 per unit of charge. Indices 0, 4 and 8 use lightDust, so a
     * 12-particle ring has 3 light puffs.
     */
    private static void landParticles(Minecraft client, Player player, Motion motion) {
        LandingBurst.Event landing = motion.landingEffect;
        int ring = client.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL ? 5 : 12;
        for (int index = 0; index < ring; index++) {
            double angle = Math.PI * 2.0 * index / ring + player.m_217043_().m_188501_() * 0.2;
            double outward = Math.cos(angle);
            double side = Math.sin(angle);
            Vec3 origin = landing.origin();
            client.f_91073_.m_7106_(index % 4 == 0 ? motion.lightDust : motion.dust, origin.f_82479_ + outward * 0.39, origin.f_82480_ + 0.07,
                    origin.f_82481_ + side * 0.39, outward * (0.095 + landing.charge() * 0.063), 0.047 + player.m_217043_().m_188500_() * 0.05,
                    side * (0.095 + landing.charge() * 0.063));
        }
    }

    /**
     * Emits a trail behind the player. The heading is horizontal velocity when its squared length
     * exceeds 0.007, and otherwise the yaw f_20883_. A hard boost emits 5 puffs, or 1 at minimal
     * settings; otherwise 1 puff.
     */
    private static void particles(Minecraft client, Player player, Motion motion) {
        Vec3 heading = motion.velocity.m_165925_() > 0.007
                ? new Vec3(motion.velocity.f_82479_, 0.0, motion.velocity.f_82481_).m_82541_() : Vec3.m_82498_(0.0F, player.f_20883_);
        RandomSource random = player.m_217043_();
        boolean hardBoost = motion.power.now() > 0.34F && motion.delta.m_82556_() > 0.035;
        int count = hardBoost ? 5 : 1;
        if (client.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) count = 1;
        for (int puff = 0; puff < count; puff++) {
            // During a hard boost, puffs alternate between 0.39 on one side and 0.39 on the other,
            // plus up to ±0.155 jitter; otherwise only the jitter applies.
            float side = (hardBoost ? (puff & 1) == 0 ? 0.39F : -0.39F : 0.0F) + (random.m_188501_() - 0.5F) * 0.31F;
            // Spreads puffs back along this tick's movement. For example, puff 2 of 5 lands
            // between 0.4 and 0.6 of delta behind the current position.
            double along = hardBoost ? (puff + random.m_188500_()) / count : 1.0;
            Vec3 point = player.m_20182_().m_82546_(motion.delta.m_82490_(along));
            // Parsed as hardBoost ? 0.48 : (0.30 + glide × 0.30), so only soft puffs trail farther
            // as glide grows.
            double tailDistance = hardBoost ? 0.48 : 0.30 + motion.glide.now() * 0.30;
            // (heading.z, −heading.x) is perpendicular to the heading, so side shifts the puff
            // sideways while tailDistance moves it back.
            double x = point.f_82479_ - heading.f_82479_ * tailDistance + side * heading.f_82481_;
            double z = point.f_82481_ - heading.f_82481_ * tailDistance - side * heading.f_82479_;
            // In a hard boost every puff except index 1 uses lightDust.
            client.f_91073_.m_7106_(hardBoost && puff != 1 ? motion.lightDust : motion.dust, x,
                    point.f_82480_ + 0.94 + random.m_188500_() * 0.42, z, -heading.f_82479_ * 0.038,
                    0.015, -heading.f_82481_ * 0.038);
        }
    }

    static boolean ownFirstPerson(Minecraft client, Player player) {
        return FlightView.ownFirstPerson(client.f_91066_.m_92176_().m_90612_(), player,
                client.m_91288_(), client.f_91074_);
    }

    /**
     * Returns the player's Motion only during an allowed model pass, for a living player in the
     * client level who passes the state checks, and while no container screen is open. Otherwise
     * it returns null, which every caller treats as having no flight visuals.
     */
    private static Motion shown(Player player) {
        Minecraft client = Minecraft.m_91087_();
        if (!FlightView.modelPass(worldPlayers, ownFirstPerson(client, player)) || client.f_91073_ == null
                || player.m_9236_() != client.f_91073_ || player.m_20145_() || !player.m_6084_()
                || player.m_5833_() || player.m_20159_() || player.m_5803_()
                || player.m_21255_() || player.m_21209_()
                || client.f_91080_ instanceof AbstractContainerScreen<?>) return null;
        return VIEWS.get(player);
    }

    /**
     * The value is 0 past 52 blocks. Squared distances from 324 (18²) to 2704 (52²) feed smooth,
     * which can cut the value by up to 80%. The power term scales the result by 0.84 plus 0.16
     * times power.
     */
    static float glowStrength(Player player, float partialTick) {
        Motion motion = shown(player);
        if (motion == null || !motion.aura.visible()) return 0.0F;
        double distanceSquared = player.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_());
        if (distanceSquared > 52.0 * 52.0) return 0.0F;
        float distanceFade = 1.0F
                - 0.80F * FlightKinematics.smooth(324.0F, 2704.0F, (float) distanceSquared);
        return motion.flight(partialTick) * (0.84F + 0.16F * motion.power(partialTick)) * distanceFade;
    }

    /**
     * Reads VIEWS directly instead of through shown(), so it still reports the aura while the
     * player is hidden from flight posing.
     */
    static Aura palette(Player player) {
        Motion motion = VIEWS.get(player);
        return motion == null ? Aura.NONE : motion.aura;
    }

    /**
     * Unpacks 0xRRGGBB into 0–1 channels. For example, 0xFF8000 gives (1.0, about 0.502, 0.0).
     */
    private static DustParticleOptions dust(int color, float scale) {
        return new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F,
                (color & 255) / 255.0F), scale);
    }

    static float dashAura(Player player, float partialTick) {
        Motion motion = shown(player);
        if (motion == null) return 0.0F;
        float speed = (float) motion.velocity.m_82553_();
        // Scaled by flight weight, so a player who is not flying gives 0 whatever the pressure.
        return motion.flight(partialTick) * DashAtmosphere.pressure(motion.power(partialTick), speed);
    }

    /**
     * Flight posing takes over the attack swing when the player is shown, player.m_6117_() is
     * false, and either the flight weight is above 0.034 or PlayerLocomotion allows the player.
     */
    public static boolean ownsAttack(Player player) {
        Motion motion = shown(player);
        return motion != null && !player.m_6117_()
                && (motion.weight.now() > 0.034F || PlayerLocomotion.allowed(player));
    }

    /**
     * Returns a zero vector when the player has no view; this is also read for hidden players.
     */
    static Vec3 airflow(Player player) {
        Motion motion = VIEWS.get(player);
        return motion == null ? Vec3.f_82478_ : motion.velocity;
    }

    /**
     * Active while the aura is visible and either flight weight exceeds 0.025 or the newest wake
     * knot still has strength above 0.10.
     */
    static boolean anchorActive(Player player) {
        Motion motion = shown(player);
        return motion != null && motion.aura.visible()
                && (motion.weight.now() > 0.025F || (motion.wakeHead != null && motion.wakeHead.strength() > 0.10F));
    }

    /**
     * With emission replacement, effects are captured after entities, ahead of the composite at
     * AFTER_LEVEL; without it they are drawn after particles.
     */
    static boolean captureFxAt(RenderLevelStageEvent.Stage stage, boolean emissionReplacement) {
        return stage == (emissionReplacement ? RenderLevelStageEvent.Stage.AFTER_ENTITIES
                : RenderLevelStageEvent.Stage.AFTER_PARTICLES);
    }

    /**
     * Only the emission-replacement path composites, and only at AFTER_LEVEL.
     */
    static boolean compositeFxAt(RenderLevelStageEvent.Stage stage, boolean emissionReplacement) {
        return emissionReplacement && stage == RenderLevelStageEvent.Stage.AFTER_LEVEL;
    }

    @SubscribeEvent
    public static void wake(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // worldPlayers is set before the stage filter below, so the window is tracked even for
        // stages that do no rendering.
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) worldPlayers = true;
        else if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES || stage == RenderLevelStageEvent.Stage.AFTER_LEVEL)
            worldPlayers = false;
        // Only these three stages capture, composite or discard; every other stage returns here.
        if (stage != RenderLevelStageEvent.Stage.AFTER_ENTITIES && stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                && stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        // Shadow passes draw nothing, so no aura ends up in shadows.
        if (FlightShaderCompat.shadowPass()) return;
        FlightEmission emission = FlightShaderCompat.emission();
        if (captureFxAt(stage, emission.enhanced())) {
            // Without enhanced emission, rendering is direct. With it, rendering needs
            // ShaderFlightLayer.prepareWorld() to succeed first.
            if (!VIEWS.isEmpty() && (!emission.enhanced() || ShaderFlightLayer.prepareWorld())) FlightAura.render(event, VIEWS, emission);
        } else if (compositeFxAt(stage, emission.enhanced())) {
            if (!VIEWS.isEmpty() && ShaderFlightLayer.prepareWorld()) FlightAura.render(event, VIEWS, emission);
            // The flush runs even when nothing was rendered this frame, so the layer is emptied
            // every frame.
            ShaderFlightLayer.flush();
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // Without emission replacement, AFTER_LEVEL only discards anything left in the layer.
            ShaderFlightLayer.discard();
        }
    }

    /**
     * Tilts the whole player pose about a point 1 unit up: it translates up, applies steer, roll
     * and negated pitch in that order, then translates back. Angles are scaled by flight weight,
     * and the landing impact adds its own pitch and sink.
     */
    public static void tilt(Player player, PoseStack pose, float partialTick) {
        Motion motion = shown(player);
        if (motion == null) return;
        float weight = motion.flight(partialTick);
        // Returns early when nothing applies: no flight weight, no ground locomotion and no
        // landing effect.
        if (weight < 0.01F && !PlayerLocomotion.allowed(player) && motion.landingEffect == null) return;
        // Root motion is applied with the ground share 1 − weight before the later check, so a
        // grounded walk still reaches it.
        PlayerLocomotion.root(player, pose, motion, partialTick, 1.0F - weight);
        float age = player.f_19797_ + partialTick;
        ActionMotion.Accent action = motion.accent(player.m_19879_(), age, partialTick);
        float impact = motion.landingPose(age);
        FlightStyle.Pose style = motion.flyingStyle(player.m_19879_(), age, partialTick);
        // The landing impact adds up to 12.8° of pitch whatever the weight. For example, with
        // weight 0.5, curve pitch 20, action 2 and style −2, pitch is 10 + 12.8 × impact.
        float pitch = (motion.pitch.at(partialTick) + action.pitch() + style.pitch()) * weight + 12.8F * impact;
        float roll = (motion.roll.at(partialTick) + action.bank() + style.roll()) * weight;
        float steer = (motion.steer.at(partialTick) + action.yaw()) * weight;
        // Past root motion, the body transform is skipped when both flight and impact are
        // negligible.
        if (weight < 0.01F && impact < 0.01F) return;
        // Lift scales with flight, and the impact lowers the pivot by up to 0.11.
        pose.m_85837_(0.0, 1.0 + (action.rise() + style.lift()) * weight - 0.11F * impact, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(steer));
        pose.m_252781_(Axis.f_252403_.m_252977_(roll));
        pose.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        pose.m_85837_(0.0, -1.0, 0.0);
    }

    public static void poseLimbs(PlayerModel<?> model, Player player, float limbSwing, float limbSwingAmount, float ageInTicks) {
        // Cleared before any early return so no jump mark from a previous frame stays on the
        // model.
        ArticulatedJump.clear(model);
        Motion motion = shown(player);
        if (motion == null) return;
        float partialTick = ageInTicks - Mth.m_14143_(ageInTicks);
        float flight = motion.flight(partialTick);
        PlayerLocomotion.limbs(model, player, motion, partialTick, ageInTicks, 1.0F - flight);
        ActionMotion.Accent action = motion.accent(player.m_19879_(), ageInTicks, partialTick);
        FlightStyle.Pose style = motion.flyingStyle(player.m_19879_(), ageInTicks, partialTick);
        float impact = motion.landingPose(ageInTicks);
        // Arm, body and leg blending toward the style targets runs only when flight weight is
        // above 0.01.
        if (flight > 0.01F) {
            resetArmShift(model.f_102812_, flight);
            resetArmShift(model.f_102811_, flight);
            // At full flight only 16% of f_104204_ on f_102810_ remains.
            model.f_102810_.f_104204_ *= 1.0F - flight * 0.84F;
            // Arms are left alone while player.m_6117_() is true, the same condition that keeps
            // ownsAttack false.
            if (!player.m_6117_()) {
                PlayerLocomotion.freeArm(model.f_102811_, model.f_102816_,
                        style.armR() + action.rightArm(), style.spread(), flight);
                PlayerLocomotion.freeArm(model.f_102812_, model.f_102815_,
                        style.armL() + action.leftArm(), -style.spread(), flight);
            }
            model.f_102813_.f_104203_ = Mth.m_14179_(flight, model.f_102813_.f_104203_, style.hipR() + action.rightFoot());
            model.f_102814_.f_104203_ = Mth.m_14179_(flight, model.f_102814_.f_104203_, style.hipL() + action.leftFoot());
            model.f_102813_.f_104205_ = Mth.m_14179_(flight, model.f_102813_.f_104205_, style.boots());
            model.f_102814_.f_104205_ = Mth.m_14179_(flight, model.f_102814_.f_104205_, -style.boots());
        }
        if (ownsAttack(player))
            UnifiedSwing.apply(model, player, motion.swing.at(partialTick), flight, motion.thrust(partialTick));
        // A landing impact pulls both legs back, the f_102813_ leg a little more than the other.
        if (impact > 0.025F) {
            model.f_102814_.f_104203_ -= 0.35F * impact;
            model.f_102813_.f_104203_ -= 0.40F * impact;
        }
        // The knee values are divided by jumpAmount so that marking at strength jumpAmount
        // restores the mixed amount. For example, with flight 0 and impact 0.5, kneeR becomes 0.27
        // / 0.5 = 0.54.
        float jumpAmount = Math.max(impact, flight);
        if (jumpAmount > 0.055F)
            ArticulatedJump.mark(model, new JumpPose.Pose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                    0.0F, (style.kneeR() * flight + impact * 0.54F) / jumpAmount,
                    (style.kneeL() * flight + impact * 0.52F) / jumpAmount, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F), jumpAmount, false);
        // The head look and layers run last so they act on the final limb pose.
        FlightHeadLook.finish(model, player, motion, partialTick, impact);
        PlayerLocomotion.layers(model);
    }

    /**
     * Pulls the arm's two offsets toward the PartPose from m_233566_ by 93% of the flight weight.
     */
    private static void resetArmShift(ModelPart arm, float flight) {
        PartPose resting = arm.m_233566_();
        arm.f_104200_ = Mth.m_14179_(flight * 0.93F, arm.f_104200_, resting.f_171405_);
        arm.f_104202_ = Mth.m_14179_(flight * 0.93F, arm.f_104202_, resting.f_171407_);
    }

    /**
     * Per-player animation state advanced once per client tick by tick(). Render-time readers
     * interpolate each value between its previous and current tick through partialTick, either as
     * last/current field pairs or through FlightCurve.at.
     */
    static final class Motion {
        /**
         * Unit curves that share the trailing arguments 0, 1, 0. The angle curves below pass their
         * own bounds, and roll is later divided by 46, matching its constructor.
         */
        private static FlightCurve response(float speed) {
            return new FlightCurve(speed, 0.0F, 1.0F, 0.0F);
        }

        final FlightCurve power = response(0.76F);
        final FlightCurve weight = response(0.78F);
        final FlightCurve glide = response(0.58F);
        final FlightCurve soar = response(0.55F);
        final FlightCurve rise = response(0.65F);
        final FlightCurve dive = response(0.57F);
        final FlightCurve brake = response(0.81F);
        final FlightCurve recoil = response(1.04F);
        final FlightCurve fallHeight = response(0.64F);
        final FlightCurve sneak = response(0.94F);
        final FlightCurve turnCurve = new FlightCurve(0.74F, -28.0F, 28.0F, 0.0F);
        final FlightCurve pitch = new FlightCurve(0.65F, -33.0F, 86.0F, 0.0F);
        final FlightCurve roll = new FlightCurve(0.63F, -46.0F, 46.0F, 0.0F);
        final FlightCurve steer = new FlightCurve(0.60F, -30.0F, 30.0F, 0.0F);
        final FlightCurve lookYaw = new FlightCurve(0.91F, -0.60F, 0.60F, 0.0F);
        final FlightCurve lookPitch = new FlightCurve(0.73F, -1.25F, 1.25F, 0.0F);
        boolean flyingPose;
        /**
         * Set to 7 on every flying tick and on the landing tick, then counts down by one per tick.
         */
        int handoff;
        float speedPhase;
        float lastSpeedPhase;
        float gaitVelocity;
        float run;
        float lastRun;
        float move;
        float lastMove;
        float up;
        float lastUp;
        float fall;
        float lastFall;
        float land;
        float lastLand;
        /**
         * Smoothed forward or backward sign, following 1 or −1 in tick.
         */
        float dir = 1.0F;
        float lastDir = 1.0F;
        float jumpSide = 1.0F;
        float lastYaw;
        float forward;
        float slowForward;
        float wakeSideX;
        float wakeSideZ;
        /**
         * −20 means no jump in progress; jump() returns null below −0.35.
         */
        float jumpClock = -20.0F;
        float lastJumpClock = -20.0F;
        float jumpMotion;
        float jumpRun;
        float touchdown;
        float visualY;
        float oldVisualY;
        float oldTouchdown;
        float landClock;
        float oldLandClock;
        float landImpact;
        float oldSurge;
        boolean jumpLanded;
        boolean dropped;
        int bump;
        /**
         * Smoothed per-tick movement, reset to zero on a teleport-sized jump.
         */
        Vec3 velocity = Vec3.f_82478_;
        Vec3 position;
        Vec3 delta = Vec3.f_82478_;
        boolean wasGround;
        boolean flightContact;
        final SwingVisual swing = new SwingVisual();
        LandingBurst.Event landingEffect;
        final WakePath wake = new WakePath();
        Aura aura = Aura.NONE;
        DustParticleOptions dust;
        DustParticleOptions lightDust;
        WakePath.Knot wakePrevious;
        WakePath.Knot wakeHead;
        boolean boostingLast;
        /**
         * Counts down 5, 4, …, 0 from the tick a boost starts; oldSurge holds the previous value
         * for interpolation.
         */
        int surge;

        /**
         * Does nothing for an equal aura. A visible aura rebuilds both dust options; an invisible
         * one clears the wake and keeps the old dust options, which particles never use while the
         * style is invisible.
         */
        void setAura(Aura next) {
            if (aura.equals(next)) return;
            aura = next;
            if (next.visible()) {
                dust = ClientFlight.dust(next.first(), 0.68F);
                lightDust = ClientFlight.dust(next.tone(0.65F, 0.35F), 0.94F);
            } else {
                wake.clear();
                wakeHead = null;
                wakePrevious = null;
            }
        }

        Motion(Player player) {
            this.position = player.m_20182_();
            this.lastYaw = player.f_20883_;
            this.wasGround = player.m_20096_();
        }

        float flight(float partialTick) { return weight.at(partialTick); }

        float power(float partialTick) { return power.at(partialTick); }

        /**
         * Each of these methods interpolates its last/current pair for render frames between
         * ticks.
         */
        float gait(float partialTick) { return Mth.m_14179_(partialTick, lastSpeedPhase, speedPhase); }

        float running(float partialTick) { return Mth.m_14179_(partialTick, lastRun, run); }

        float stride(float partialTick) { return Mth.m_14179_(partialTick, lastMove, move); }

        float uplift(float partialTick) { return Mth.m_14179_(partialTick, lastUp, up); }

        float falling(float partialTick) { return Mth.m_14179_(partialTick, lastFall, fall); }

        float impact(float partialTick) { return Mth.m_14179_(partialTick, lastLand, land); }

        float direction(float partialTick) { return Mth.m_14179_(partialTick, lastDir, dir); }

        float thrust(float partialTick) {
            return soar.at(partialTick) * FlightKinematics.smooth(0.17F, 0.80F, power.at(partialTick));
        }

        float crouch(float partialTick) { return sneak.at(partialTick); }

        FlightStyle.Pose flyingStyle(int seed, float age, float partialTick) {
            return FlightStyle.pose(age, seed, glide.at(partialTick), thrust(partialTick),
                    rise.at(partialTick), dive.at(partialTick), brake.at(partialTick),
                    roll.at(partialTick) / 46.0F, recoil.at(partialTick));
        }

        /**
         * Time since the landing tick, offset by 0.57, rises over −0.25 to 1.72 and fades over
         * 2.02 to 6.55, scaled from 0.59 to 1.0 by charge. The result is 0 with no landing effect,
         * which tick clears after 16 ticks.
         */
        float landingPose(float age) {
            if (landingEffect == null) return 0.0F;
            float local = age - landingEffect.tick() + 0.57F;
            return FlightKinematics.smooth(-0.25F, 1.72F, local)
                    * (1.0F - FlightKinematics.smooth(2.02F, 6.55F, local))
                    * (0.59F + 0.41F * landingEffect.charge());
        }

        ActionMotion.Accent accent(int seed, float age, float partialTick) {
            return ActionMotion.flight(age, seed, glide.at(partialTick), thrust(partialTick),
                    rise.at(partialTick), dive.at(partialTick), brake.at(partialTick),
                    roll.at(partialTick) / 46.0F, recoil.at(partialTick),
                    Mth.m_14179_(partialTick, oldSurge, surge) / 5.0F);
        }

        JumpPose.Pose jump(float partialTick) {
            if (jumpClock < -0.35F) return null;
            return JumpPose.sample(Mth.m_14179_(partialTick, lastJumpClock, jumpClock), jumpMotion, jumpRun, jumpSide,
                    Mth.m_14179_(partialTick, oldVisualY, visualY), Mth.m_14179_(partialTick, oldTouchdown, touchdown),
                    jumpLanded, dropped, fallHeight.at(partialTick), landImpact, Mth.m_14179_(partialTick, oldLandClock, landClock));
        }

        WakePath.Knot wakeTip(float partialTick) {
            // Needs two consecutive knots to interpolate between, so it is null for the first knot
            // after a gap.
            return wakeHead != null && wakePrevious != null ? wakePrevious.toward(wakeHead, partialTick) : null;
        }

        void tick(Player player, boolean flyingPose, boolean boosting) {
            // Previous values are saved before any update, so the interpolation pairs always span
            // exactly one tick.
            this.lastSpeedPhase = speedPhase;
            this.lastRun = run;
            this.lastMove = move;
            this.lastUp = up;
            this.lastFall = fall;
            this.lastLand = land;
            this.lastDir = dir;
            float previousSpeed = (float) velocity.m_165924_();
            Vec3 shift = player.m_20182_().m_82546_(position);
            position = player.m_20182_();
            // A jump of more than three blocks in one tick is treated as a teleport.
            boolean snapped = shift.m_82556_() > 3.0 * 3.0;
            this.flyingPose = flyingPose;
            // FlightHeadLook.tick runs before delta and velocity are updated, so it sees the
            // previous tick's motion along with the snap flag.
            handoff = flyingPose ? 7 : Math.max(0, handoff - 1);
            FlightHeadLook.tick(this, player, snapped);
            delta = snapped ? Vec3.f_82478_ : shift;
            if (snapped) {
                velocity = Vec3.f_82478_;
                wake.clear();
                wakeHead = null;
                wakePrevious = null;
                forward = 0.0F;
                slowForward = 0.0F;
                turnCurve.reset(0.0F);
            } else velocity = velocity.m_165921_(delta, flyingPose ? 0.38 : 0.43);
            Vec3 facing = Vec3.m_82498_(0.0F, player.f_20883_);
            float longitudinal = (float) velocity.m_82526_(facing);
            // Horizontal cross product of velocity and facing, giving signed sideways speed.
            float lateral = (float) (velocity.f_82479_ * facing.f_82481_ - velocity.f_82481_ * facing.f_82479_);
            float yawDelta = snapped ? 0.0F : Mth.m_14177_(player.f_20883_ - lastYaw);
            lastYaw = player.f_20883_;
            float vertical = (float) velocity.f_82480_;
            weight.update(flyingPose ? 1 : 0);
            power.update(boosting ? 1 : 0);
            swing.tick(player.f_20911_, player.m_21324_(1.0F), UnifiedSwing.side(player),
                    !player.m_6117_() && (flyingPose || PlayerLocomotion.allowed(player)), weight.now());
            sneak.update(player.m_6047_() ? 1 : 0);
            turnCurve.update(yawDelta);
            // A wall hit is flying pose, player.f_19862_ set, previous speed above 0.27, and new
            // horizontal speed below 54% of it. For example, 0.4 dropping to 0.2 (below 0.216)
            // sets bump to 4, and recoil then targets 1, 0.75, 0.5 and so on.
            if (flyingPose && player.f_19862_ && previousSpeed > 0.27F
                    && delta.m_165924_() < previousSpeed * 0.54F) bump = 4;
            else if (bump > 0) --bump;
            // Recoil never builds up outside flight or across a teleport.
            if (!flyingPose || snapped) bump = 0;
            recoil.update(bump / 4.0F);
            FlightKinematics.FlightPose target = FlightKinematics.target(longitudinal, lateral, vertical, turnCurve.now(),
                    Math.max(forward, slowForward), power.now());
            pitch.update(target.pitch());
            roll.update(target.roll());
            // Bank angle in degrees. The denominator is kept at least 0.23 so moving backward
            // cannot flip the sign. For example, lateral 0.23 with longitudinal 0 gives 45°,
            // clamped to 30.
            float bank = (float) (Math.atan2(lateral, Math.max(0.23F, longitudinal + 0.23F)) * 180.0 / Math.PI);
            steer.update(Mth.m_14036_(bank, -30.0F, 30.0F));
            glide.update(target.glide());
            soar.update(target.soar());
            rise.update(target.rise());
            dive.update(target.dive());
            brake.update(target.brake());
            slowForward = FlightKinematics.follow(slowForward, longitudinal, 0.51F);
            forward = longitudinal;
            boolean ground = player.m_20096_();
            // flightContact arms while airborne in flying pose. The first grounded tick after that
            // creates a landing event, and mounts, the other blocking states and teleports cancel
            // it.
            if (snapped || player.m_20159_() || player.m_20072_() || player.m_21255_()) {
                flightContact = false;
                landingEffect = null;
            } else if (!ground && flyingPose) flightContact = true;
            else if (ground && flightContact && !wasGround) {
                // Charge uses the larger of the smoothed and the raw downward speed, so one slow
                // last tick does not weaken a fast landing.
                float charge = FlightKinematics.smooth(0.064F, 0.55F, Math.max(-visualY, (float) -shift.f_82480_));
                landingEffect = new LandingBurst.Event(player.m_20182_().m_82520_(0.0, 0.045, 0.0), player.f_19797_, charge);
                flightContact = false;
            } else if (ground) flightContact = false;
            // The landing tick holds handoff at 7 or more, like a flying tick.
            if (landingEffect != null && landingEffect.tick() == player.f_19797_) handoff = Math.max(handoff, 7);
            if (landingEffect != null && player.f_19797_ - landingEffect.tick() > 16) landingEffect = null;
            float speed = (float) velocity.m_165924_();
            lastJumpClock = jumpClock;
            oldVisualY = visualY;
            oldTouchdown = touchdown;
            oldLandClock = landClock;
            // Smoothed vertical movement, kept at 0 across a snap so it causes no false landing or
            // fall.
            visualY = snapped ? 0.0F : Mth.m_14179_(0.58F, visualY, (float) delta.f_82480_);
            fallHeight.update(!ground && !flyingPose ? Math.max(FlightKinematics.smooth(1.4F, 8.0F, player.f_19789_),
                    FlightKinematics.smooth(0.26F, 0.80F, -visualY)) : 0.0F);
            // Flight, a teleport or ground locomotion not being allowed cancels any jump
            // animation.
            if (snapped || flyingPose || !PlayerLocomotion.allowed(player)) {
                lastJumpClock = -20.0F;
                jumpClock = -20.0F;
                touchdown = 0.0F;
                jumpLanded = false;
                dropped = false;
            } else if (!ground && (wasGround || jumpClock < -0.35F)) {
                jumpSide = Mth.m_14089_(speedPhase) > 0.0F ? 1 : -1;
                dropped = delta.f_82480_ <= 0.035 && player.m_20184_().f_82480_ <= 0.17;
                lastJumpClock = -0.29F;
                jumpClock = 0.75F;
                touchdown = 0.0F;
                jumpLanded = false;
                oldLandClock = 0.0F;
                landClock = 0.0F;
                jumpMotion = FlightKinematics.smooth(0.031F, 0.225F, speed);
                jumpRun = Math.max(run, player.m_20142_() ? 0.78F : 0.0F);
            } else if (jumpClock >= -0.35F) {
                jumpClock += 1.0F;
                if (ground) {
                    if (!wasGround) {
                        jumpLanded = true;
                        oldTouchdown = 1.0F;
                        touchdown = 0.97F;
                        landClock = 0.60F;
                        oldLandClock = -0.22F;
                        landImpact = FlightKinematics.smooth(0.10F, 0.84F, -oldVisualY);
                    } else {
                        landClock += 1.0F;
                        touchdown = 1.0F - FlightKinematics.smooth(0.30F, 5.30F, landClock);
                        if (landClock > 6.15F) {
                            lastJumpClock = -20.0F;
                            jumpClock = -20.0F;
                            touchdown = 0.0F;
                            jumpLanded = false;
                        }
                    }
                }
            }
            float walk = !ground || flyingPose ? 0.0F : FlightKinematics.smooth(0.019F, 0.185F, speed);
            float sprint = player.m_20142_() ? FlightKinematics.smooth(0.086F, 0.291F, speed) : 0.0F;
            move = FlightKinematics.follow(move, walk, walk > move ? 0.29F : 0.25F);
            run = FlightKinematics.follow(run, sprint, 0.23F);
            up = FlightKinematics.follow(up, !ground && !flyingPose ? FlightKinematics.smooth(0.045F, 0.300F, vertical) : 0.0F, 0.44F);
            fall = FlightKinematics.follow(fall, !ground && !flyingPose ? FlightKinematics.smooth(0.080F, 0.490F, -vertical) : 0.0F, 0.33F);
            // Decays by 0.64 per tick. A non-flying touchdown raises it to at least 0.29, or to
            // fall if that is larger.
            land = Math.max(land * 0.64F, !ground || wasGround || flyingPose ? 0.0F : Math.max(fall, 0.29F));
            dir = FlightKinematics.follow(dir, longitudinal < -0.043F ? -1 : 1, 0.29F);
            float footfall = ground && !flyingPose && speed > 0.009 ? GroundGait.stepRate(speed, run, player.m_6047_()) : 0.0F;
            gaitVelocity = FlightKinematics.follow(gaitVelocity, footfall, 0.31F);
            // The gait phase advances only while both the step rate and the stride blend are above
            // small thresholds, so standing still freezes it.
            if (gaitVelocity > 0.006F && move > 0.012F) speedPhase += gaitVelocity;
            // Wrap the gait phase by a whole number of turns to keep float precision.
            if (speedPhase > 4096.0F) {
                // 1024π is 512 whole turns, so periodic functions of the phase are unchanged.
                // Shifting both values keeps interpolation intact; for example, 4096.1 becomes
                // about 879.2.
                speedPhase -= 1024.0F * (float) Math.PI;
                lastSpeedPhase -= 1024.0F * (float) Math.PI;
            }
            // Updated after every use this tick, so landing and jump checks compare with the
            // previous tick.
            wasGround = ground;
            tickWake(player, flyingPose, boosting, snapped, speed);
        }

        private void tickWake(Player player, boolean flyingPose, boolean boosting, boolean snapped, float horizontal) {
            oldSurge = surge;
            // A boost rising edge restarts surge at 5; holding the boost lets it count down.
            if (boosting && !boostingLast) surge = 5;
            else if (surge > 0) --surge;
            boostingLast = boosting;
            // Hidden players and invisible styles get no wake, and their knots are dropped.
            if (player.m_20145_() || !aura.visible()) {
                wake.clear();
                wakeHead = null;
                wakePrevious = null;
                return;
            }
            WakePath.Knot current = null;
            // Vertical speed counts at 65% toward wake speed.
            float speed = (float) Math.hypot(horizontal, velocity.f_82480_ * 0.65);
            float fast = FlightKinematics.smooth(0.57F, 0.91F, speed);
            float visible = FlightKinematics.smooth(0.075F, 0.36F, speed);
            // Outside flying pose the strength is 0, so no knot is made and the wake receives
            // null.
            float strength = flyingPose ? visible * Math.max(fast * 0.66F,
                    Math.max(power.now(), boosting ? 0.41F : 0.0F)) : 0.0F;
            if (strength > 0.075F && !snapped) {
                Vec3 direction = velocity.m_82556_() > 0.001 ? velocity.m_82541_()
                        : Vec3.m_82498_(0.0F, player.f_20883_);
                Vec3 side = direction.m_165925_() > 0.012 ? new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_()
                        : Vec3.m_82498_(0.0F, player.f_20883_);
                if (wakeHead == null) {
                    // (z, −x) is perpendicular to the horizontal direction. The first knot takes
                    // it directly, and later knots move toward it by 0.43 per tick.
                    wakeSideX = (float) side.f_82481_;
                    wakeSideZ = -(float) side.f_82479_;
                } else {
                    wakeSideX = Mth.m_14179_(0.43F, wakeSideX, (float) side.f_82481_);
                    wakeSideZ = Mth.m_14179_(0.43F, wakeSideZ, -(float) side.f_82479_);
                }
                // The side vector is normalized, with the raw perpendicular as the fallback when
                // the smoothed one nearly cancels out.
                float horizontalSide = (float) Math.hypot(wakeSideX, wakeSideZ);
                Vec3 anchor = position.m_82520_(-direction.f_82479_ * 0.27, 0.98 - direction.f_82480_ * 0.22, -direction.f_82481_ * 0.27);
                // Adds up to 5 × 0.038 = 0.19 at the start of a boost; the sum is capped at 1.
                float shot = boosting ? surge * 0.038F : 0.0F;
                current = new WakePath.Knot(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, player.f_19797_,
                        Math.min(1.0F, strength + shot), horizontalSide < 0.001F
                        ? (float) side.f_82481_ : wakeSideX / horizontalSide,
                        horizontalSide < 0.001F ? -(float) side.f_82479_ : wakeSideZ / horizontalSide);
            }
            // The head shifts every tick, even to null, so wakeTip stays null for a tick after any
            // gap in the wake.
            wakePrevious = wakeHead;
            wakeHead = current;
            wake.tick(player.f_19797_, snapped, current);
        }
    }
}
