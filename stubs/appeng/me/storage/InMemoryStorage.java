// Stand-in for Applied Energistics 2's storage cells: an in-memory AEKey -> amount store with a total capacity, enough for alvemex.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

/**
 * Insert is capped by capacity minus the total stored, and extract by the key's stored amount;
 * SIMULATE gives the same count without changing anything.
 */
public final class InMemoryStorage implements MEStorage {
    private final KeyCounter stored = new KeyCounter();
    public long capacity = Long.MAX_VALUE;
    private long total;

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long n = Math.max(0, Math.min(amount, capacity - total));
        if (mode == Actionable.MODULATE && n > 0) { stored.add(what, n); total += n; }
        return n;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long n = Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE && n > 0) { stored.add(what, -n); total -= n; }
        return n;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (Object2LongMap.Entry<AEKey> e : stored) out.add(e.getKey(), e.getLongValue());
    }
}
