/*
 * Defines a single-stack item with 2048 durability that is always enchantable, at enchantability
 * 20.
 */
package com.alvemex.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MeshItem extends Item {

    public MeshItem() {
        super(new Properties().m_41487_(1).m_41503_(2048));
    }

    @Override
    public int m_6473_() {
        return 20;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }
}
