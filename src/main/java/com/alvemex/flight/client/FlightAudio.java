package com.alvemex.flight.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Turns the listener's flying state and nearby riders' passes into sound.
 */
final class FlightAudio {
    /** Engine loop, start/stop cues and the pass cue. */
    private static final SoundEvent ON = sound("fly_on"),
        START = sound("fly_turnon"),
        STOP = sound("fly_close"),
        PASS = sound("fly_outher");

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("alvemex", "flight." + name));
    }

    /** Pass hearing and re-arm distances. */
    static final double HEAR = 12, REARM = 16;
    static final float LOOP_VOLUME = 0.19F;
    /** One fly_outher per pass per rider - never stacks under fast flight. */
    private static final Set<UUID> inside = new HashSet<>();
    private static Player listener;
    private static Hum hum;
    private static boolean priorFly;
    private static int lastPass = -50, humStart;

    private FlightAudio() {}

    /**
     * The listener's own engine hum and start/stop cues.
     */
    static void self(Minecraft minecraft, Player listener, boolean fly) {
        // A new listener starts clean and adopts its current state, so switching never fires a
        // start or stop cue.
        if (listener != FlightAudio.listener) {
            reset(minecraft);
            FlightAudio.listener = listener;
            priorFly = fly;
        }
        if (priorFly != fly) {
            play(minecraft, fly ? START : STOP, fly ? 0.52F : 0.7F, null);
            priorFly = fly;
        }
        if (fly) {
            // The 40-tick grace stops a freshly queued hum from being replaced before the sound
            // manager check can pass.
            if (hum == null || hum.m_7801_() || listener.f_19797_ - humStart > 40
                && !minecraft.m_91106_().m_120403_(hum)) {
                hum = new Hum();
                humStart = listener.f_19797_;
                minecraft.m_91106_().m_120367_(hum);
            }
            // The hum is never stopped directly; clearing wanted lets it fade out in its own tick.
            hum.wanted = true;
        } else if (hum != null) {
            hum.wanted = false;
        }
    }

    /**
     * The pass cue: played at the point of the rider's last movement closest
     * to the listener, once per rider until it leaves {@link #REARM} range.
     */
    static void pass(Minecraft minecraft, Player listener, Player other, boolean fly, Vec3 velocity) {
        Vec3 center = other.m_20182_().m_82520_(0, other.m_20206_() * 0.58D, 0);
        Vec3 ear = listener.m_146892_();
        UUID id = other.m_20148_();
        // Riders beyond re-arm range earn a fresh cue.
        if (center.m_82557_(ear) > REARM * REARM) inside.remove(id);
        // Speeds are per tick: below 0.27 or above 3 blocks give no cue.
        if (!fly || velocity.m_82556_() < 0.0729D
            || velocity.m_82556_() > 3 * 3 || inside.contains(id)) return;
        // Closest point of this tick's movement to the ear.
        Vec3 point = closest(center.m_82546_(velocity), center, ear);
        if (ear.m_82557_(point) > HEAR * HEAR) return;
        // Global cooldown so several riders can't stack cues within a few ticks.
        if (listener.f_19797_ - lastPass < 5) return;
        inside.add(id);
        lastPass = listener.f_19797_;
        play(minecraft, PASS, 0.64F, point);
    }

    static Vec3 closest(Vec3 start, Vec3 end, Vec3 ear) {
        Vec3 delta = end.m_82546_(start);
        double lengthSqr = delta.m_82556_();
        // A zero-length segment returns its end point.
        if (lengthSqr < 1.0e-8D) return end;
        // The projection is clamped so the point stays on the segment.
        double t = Mth.m_14008_(ear.m_82546_(start).m_82526_(delta) / lengthSqr, 0, 1);
        return start.m_82549_(delta.m_82490_(t));
    }

    static void forget(UUID id) { inside.remove(id); }

    /** Stops the hum and clears all tracking state. */
    static void reset(Minecraft minecraft) {
        if (hum != null && minecraft != null) minecraft.m_91106_().m_120399_(hum);
        hum = null;
        listener = null;
        priorFly = false;
        inside.clear();
        lastPass = -50;
    }

    /** A cue without a position plays relative to the listener; others are positional. */
    private static void play(Minecraft minecraft, SoundEvent sound, float volume, Vec3 at) {
        RandomSource random = RandomSource.m_216327_();
        SoundInstance.Attenuation attenuation = at == null ? SoundInstance.Attenuation.NONE
            : SoundInstance.Attenuation.LINEAR;
        // A relative cue sits at zero offset from the listener.
        Vec3 pos = at == null ? Vec3.f_82478_ : at;
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(),
            SoundSource.PLAYERS, volume, 1, random, false, 0, attenuation,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, at == null));
    }

    private static final class Hum extends AbstractTickableSoundInstance {
        private boolean wanted = true;

        Hum() {
            super(ON, SoundSource.PLAYERS, RandomSource.m_216327_());
            // Starts near silent and fades in.
            f_119573_ = 0.008F;
            f_119578_ = true;
            f_119579_ = 0;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public boolean m_7784_() { return true; }

        @Override
        public void m_7788_() {
            // Each tick it moves 19% of the way toward 0.19 while wanted, or 29% toward 0 when
            // not. From full volume it falls under 0.004 and stops after 12 ticks.
            f_119573_ += ((wanted ? LOOP_VOLUME : 0) - f_119573_) * (wanted ? 0.19F : 0.29F);
            if (!wanted && f_119573_ < 0.004F) m_119609_();
        }
    }
}
