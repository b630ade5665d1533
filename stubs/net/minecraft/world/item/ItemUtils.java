// Stand-in for Minecraft's ItemUtils: swapping a used item for its filled result (buckets, bottles), enough for alvemex.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    public static ItemStack m_41813_(ItemStack empty, Player player, ItemStack filled) {
        boolean creative = player.m_150110_().f_35937_;
        if (creative) { if (!contains(player, filled)) player.m_150109_().m_36054_(filled); return empty; }
        empty.m_41774_(1);
        if (empty.m_41619_()) return filled;
        // A stack that does not fit is only recorded here; the real method drops it into the
        // world.
        if (!player.m_150109_().m_36054_(filled)) standin.Trace.add("drop", player.m_6302_() + " " + filled);
        return empty;
    }

    private static boolean contains(Player player, ItemStack stack) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) { ItemStack s = player.m_150109_().m_8020_(i); if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true; }
        return false;
    }
}
