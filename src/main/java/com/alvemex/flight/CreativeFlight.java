/*
 * Decides when a player's creative flight is active and scales horizontal speed along a boost
 * ramp. Authoritative state lives on the server, and the client keeps a prediction for one player.
 * Each server tick resolves the player's Aura from tags, advances progress through
 * FlightRules.step and broadcasts through FlightWire only on change. Boost input reaches request()
 * from FlightWire, and tracking events send the current or cleared visual to single observers.
 */
package com.alvemex.flight;

import com.alvemex.vipaura.Aura;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Authoritative speed, eligibility, and visual-state policy for creative flight. */
@Mod.EventBusSubscriber(modid = "alvemex")
public final class CreativeFlight {

    public static void clientProfile(UUID uuid, Aura style) { localProfileId = uuid; localProfile = style; }
    public static Aura visualProfile(Player player) {
        // Only the player whose UUID matches the one given to clientProfile gets the stored style,
        // and only while m_9236_().m_5776_() is true; everyone else gets Aura.NONE.
        Aura style = player.m_9236_().m_5776_() && player.m_20148_().equals(localProfileId) ? localProfile : Aura.NONE;
        return player.m_7500_() ? Aura.creative(style) : style;
    }
    public static boolean active(Player player) {
        Aura style = player.m_7500_() ? Aura.CREATIVE
                : player instanceof ServerPlayer sp ? (SERVER.get(sp) == null ? Aura.NONE : SERVER.get(sp).style)
                : visualProfile(player);
        return active(player, style);
    }
    /**
     * Needs an eligible style together with m_7500_() or f_35936_; the other five values fill the
     * spectator, flying, elytra, riding and alive parameters of FlightRules.active, in that order.
     */
    private static boolean active(Player player, Aura style) { return FlightRules.active(style.eligible()
            && (player.m_7500_()
            || player.m_150110_().f_35936_), player.m_5833_(), player.m_150110_().f_35935_,
            player.m_21255_(), player.m_20159_(), player.m_6084_()); }

    private static final Map<ServerPlayer, State> SERVER = new WeakHashMap<>();
    private static Player local; private static int localProgress;
    private static UUID localProfileId; private static Aura localProfile = Aura.NONE;

    private CreativeFlight() { }

    /** Client-local prediction only. Both endpoints must use the same ramp formula. */
    public static void predict(Player player, boolean boost) {
        // Switching to another player restarts the ramp, and a null player counts as inactive,
        // which resets progress to 0.
        if (local != player) { localProgress = 0; local = player; }
        localProgress = FlightRules.step(localProgress, player != null && active(player), boost);
    }

    public static float horizontalSpeed(Player player, float required) {
        if (!active(player)) return required;
        // Example: required 0.05 with progress 5 gives t 0.5, smoothstep 0.5 and a speed of
        // 0.0625; progress 10 reaches the 1.5x peak of 0.075.
        if (player == local && player.m_9236_().m_5776_()) return FlightRules.speed(required, localProgress);
        if (player instanceof ServerPlayer server) {
            State s = SERVER.get(server);
            return s == null ? required : FlightRules.speed(required, s.progress);
        }
        return required;
    }

    static void request(ServerPlayer player, boolean boost) {
        if (player == null) return;
        State s = SERVER.get(player);
        // held is set only while the stored style still makes the player active.
        if (s != null) s.held = boost && active(player, s.style);
        // Creative players may send input before their first server tick has created a state.
        else if (player.m_7500_() && active(player, Aura.CREATIVE)) SERVER.computeIfAbsent(player, p -> new State()).held = boost;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer player)) return;
        State existing = SERVER.get(player);
        Aura oldStyle = existing == null ? Aura.NONE : existing.style;
        Aura style = profile(player, existing);
        if (existing == null && !style.eligible()) return;
        State s = existing; if (s == null) SERVER.put(player, s = new State());
        // Clearing held means a later activation stays unboosted until request() sets it again.
        s.style = style; boolean active = active(player, style); if (!active) s.held = false;
        // progress climbs by one per tick, up to 10, while the player is active and held, and
        // drops to 0 otherwise.
        s.progress = FlightRules.step(s.progress, active, s.held);
        int flags = active ? FlightWire.FLYING | (s.held ? FlightWire.BOOSTING : 0) : 0;
        // Only changes are broadcast; an ineligible style always yields flags 0, which is sent
        // here when it differs from the last value, before the state is dropped below.
        if (flags != s.flags || !style.equals(oldStyle)) { s.flags = flags; FlightWire.broadcast(player, flags, style); }
        if (!style.eligible()) SERVER.remove(player);
    }

    private static Aura profile(ServerPlayer player, State s) {
        if (player.m_5833_() || !player.m_150110_().f_35936_) return Aura.NONE;
        // The check now >= checkedAt rejects the cache if the clock moved backwards, and nothing
        // is cached without a State, so a player's first tick always scans the tags.
        long now = System.currentTimeMillis();
        // Reuse the last parsed tag for up to 250 ms while the player still carries it.
        if (s != null && s.lease != null && now >= s.checkedAt && now - s.checkedAt < 250
                && player.m_19880_().contains(s.lease))
            return player.m_7500_() ? Aura.creative(s.parsed) : s.parsed;
        for (String tag : player.m_19880_()) {
            if (!tag.startsWith(Aura.PREFIX)) continue;
            Aura style = Aura.readTag(tag, now);
            // The first prefixed tag that parses as eligible wins, and when m_7500_() is true it
            // must also be a creativeRank style.
            if (style.eligible() && (!player.m_7500_() || style.creativeRank())) {
                if (s != null) { s.lease = tag; s.parsed = style; s.checkedAt = now; }
                return style;
            }
        }
        if (s != null) s.lease = null;
        return player.m_7500_() ? Aura.CREATIVE : Aura.NONE;
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer observer) || !(event.getTarget() instanceof ServerPlayer target)) return;
        // s may be null, and the observer then gets no boost bit.
        State s = SERVER.get(target); Aura style = profile(target, s);
        if (style.eligible()) FlightWire.send(observer, target, active(target, style)
                ? FlightWire.FLYING | (s != null && s.held ? FlightWire.BOOSTING : 0) : 0, style);
    }

    /** Clears a remote player's flight visual when the observer stops tracking them. */
    @SubscribeEvent
    public static void untrack(PlayerEvent.StopTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer observer) || !(event.getTarget() instanceof ServerPlayer target)
                || !SERVER.containsKey(target)) return;
        FlightWire.send(observer, target, 0, Aura.NONE);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && SERVER.remove(player) != null) FlightWire.broadcast(player, 0, Aura.NONE);
    }

    /**
     * lease, parsed and checkedAt form the cache for profile(), and flags holds the bits last
     * broadcast.
     */
    private static final class State { boolean held; int progress, flags; Aura style = Aura.NONE, parsed = Aura.NONE; String lease; long checkedAt; }
}
