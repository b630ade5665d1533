/*
 * Exposes FlightShaderCompat's shadow-pass check as a public static query.
 */
package com.alvemex.flight.client;

public final class SkinFlight {
    private SkinFlight() {}

    public static boolean shadowPass() { return FlightShaderCompat.shadowPass(); }
}
