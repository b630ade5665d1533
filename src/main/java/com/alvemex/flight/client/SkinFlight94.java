package com.alvemex.flight.client;

public final class SkinFlight94 {
    private SkinFlight94() {}

    public static boolean shadowPass() { return FlightShaderCompat.shadowPass(); }
}
