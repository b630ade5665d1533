package com.alvemex.flight.client;

/** Pure player-specific view predicates with no Minecraft runtime dependency. */
final class FlightView {

    private FlightView() {}

    static boolean ownFirstPerson(boolean firstPerson, Object viewed,
                                   Object cameraEntity, Object avatar) {
        // Without a camera entity, the avatar is treated as the view owner. The comparison is by
        // identity.
        Object owner = cameraEntity != null ? cameraEntity : avatar;
        // A null viewed object never counts as the own first-person view.
        return firstPerson && viewed != null && viewed == owner;
    }

    /** True during the world pass when the player is not the own first-person view. */
    static boolean modelPass(boolean worldPass, boolean ownFirstPerson) {
        return worldPass && !ownFirstPerson;
    }
}
