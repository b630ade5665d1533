package com.alvemex.flight.client;

/** Pure player-specific view predicates with no Minecraft runtime dependency. */
final class FlightView {

    private FlightView() {}

    static boolean ownFirstPerson(boolean flying, Object viewed,
                                   Object preferredDriver, Object avatar) {
        Object owner = preferredDriver != null ? preferredDriver : avatar;
        return flying && viewed != null && viewed == owner;
    }

    /** True when the local first-person view is active and the avatar itself is not rendered. */
    static boolean modelPass(boolean localFirstPerson, boolean avatarRendered) {
        return localFirstPerson && !avatarRendered;
    }
}
