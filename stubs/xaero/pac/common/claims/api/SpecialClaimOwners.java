// Stand-in for Open Parties and Claims' special claim owner ids (the server's claims, expired claims), enough for alvemex.
package xaero.pac.common.claims.api;

import java.util.UUID;

public final class SpecialClaimOwners {
    private SpecialClaimOwners() {}

    public static final UUID SERVER = new UUID(0L, 0L);
    public static final UUID EXPIRED = new UUID(0L, 1L);
}
