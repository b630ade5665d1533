/*
 * Decides whether an item stack carries a marker that ties it to an owner or a store tool. It
 * checks the PublicBukkitValues compound, then BukkitValues, then the root tag, and returns true
 * at the first match. An empty stack or a stack without a tag is never protected.
 */
package com.alvemex.client;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class FarmToolSaleGuard {

    private FarmToolSaleGuard() {
    }

    public static boolean isProtected(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();

        if (tag == null) {
            return false;
        }

        if (checkFields(tag.m_128469_("PublicBukkitValues"))) {
            return true;
        }

        if (checkFields(tag.m_128469_("BukkitValues"))) {
            return true;
        }

        return checkFields(tag);
    }

    /**
     * Only keys of the form 'namespace:field' with namespace starfirafarms or starfiraminas count,
     * compared in lower case. For example, 'StarfiraFarms:Owner' matches, while 'owner' and
     * ':owner' (colon at index 0) are skipped.
     */
    private static boolean checkFields(CompoundTag tags) {
        if (tags == null || tags.m_128456_()) {
            return false;
        }

        // Keys look like "namespace:field"
        for (String key : tags.m_128431_()) {
            String normalized = key.toLowerCase(Locale.ROOT);
            int colon = normalized.indexOf(':');

            if (colon <= 0) {
                continue;
            }

            String namespace = normalized.substring(0, colon);

            if (!namespace.equals("starfirafarms") && !namespace.equals("starfiraminas")) {
                continue;
            }

            String field = normalized.substring(colon + 1);

            if (
                    field.equals("mine_pickaxe")
                            || field.equals("personal_pickaxe_id")
                            || field.equals("pickaxe_owner")
                            || field.equals("store_tool_type")
                            || field.equals("farm_tool_owner")
                            || field.equals("tool_owner")
                            || field.equals("owner_uuid")
                            || field.equals("owner")
                            || field.equals("proprietario")
            ) {
                return true;
            }
        }

        return false;
    }
}
