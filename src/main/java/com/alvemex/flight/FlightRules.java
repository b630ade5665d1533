package com.alvemex.flight;

/** Pure flight policy shared by networked server simulation and client-local prediction. */
public final class FlightRules {
    public static final int RAMP_TICKS = 10;
    public static final float PEAK_MULTIPLIER = 1.5F;

    private FlightRules() { }

    public static boolean active(boolean rankAccess, boolean spectator, boolean flying, boolean elytra,
            boolean riding, boolean alive) {
        return rankAccess && !spectator && flying && !elytra && !riding && alive;
    }

    public static int step(int progress, boolean active, boolean boost) {
        // Any tick without both active and boost drops progress straight to 0; otherwise it climbs
        // one per tick and stays at 10.
        return active && boost ? Math.min(RAMP_TICKS, progress + 1) : 0;
    }

    /** Smoothstep from the vanilla-compatible base to a 50% faster peak. */
    public static float speed(float base, int progress) {
        float t = Math.max(0, Math.min(progress, RAMP_TICKS)) / (float) RAMP_TICKS;
        // Progress 5 gives t 0.5 and a 1.25x multiplier; progress 10 gives 1.5x.
        return base * (1.0F + (PEAK_MULTIPLIER - 1.0F) * t * t * (3.0F - 2.0F * t));
    }
}
