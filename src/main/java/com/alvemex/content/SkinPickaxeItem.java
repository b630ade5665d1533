/*
 * A plain item with no behaviour beyond the base Item.
 */
package com.alvemex.content;

import net.minecraft.world.item.Item;

public final class SkinPickaxeItem extends Item {
    public SkinPickaxeItem(Properties properties) {
        super(properties);
    }
}
