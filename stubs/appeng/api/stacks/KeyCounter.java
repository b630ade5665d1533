// Stand-in for Applied Energistics 2's KeyCounter: amounts per AEKey, enough for alvemex.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import java.util.Iterator;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    /**
     * An add that brings a key's total to zero removes the key here, while Applied Energistics 2's
     * KeyCounter keeps zero entries until removeZeros is called.
     */
    public void add(AEKey key, long amount) {
        long total = amounts.getLong(key) + amount;
        if (total == 0) amounts.removeLong(key); else amounts.put(key, total);
    }

    public long get(AEKey key) { return amounts.getLong(key); }
    public boolean isEmpty() { return amounts.isEmpty(); }
    @Override public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return amounts.object2LongEntrySet().iterator(); }
}
