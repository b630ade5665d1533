/*
 * A plain item with no behaviour beyond the base Item.
 */
package com.alvemex.content;

import net.minecraft.world.item.Item;

public final class SkinMineStaffItem extends Item {
    public SkinMineStaffItem(Properties properties) {
        super(properties);
    }
}
