/*
 * Handles two kinds of event. Item ids in the alvemex namespace that are missing from the registry
 * are remapped to replacement items, and attacks made with the sword of death are replaced by a
 * custom server-side hit.
 */
package com.alvemex.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class ContentEvents {
    public static void migrateRemovedItems(MissingMappingsEvent event) {
        // Only missing item ids in the alvemex namespace are visited. Several old ids can point at
        // the same replacement, as with the two that map to MEMORY_SAFIRA.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "alvemex")) {
            switch (mapping.getKey().m_135815_()) {
                case "carrot_seed" -> mapping.remap(Items.f_42619_);
                case "potato_seed" -> mapping.remap(Items.f_42620_);
                case "beet_seed" -> mapping.remap(Items.f_42733_);
                case "sugar_cane_seed" -> mapping.remap(Items.f_41909_);
                case "bamboo_seed" -> mapping.remap(Items.f_41911_);
                case "cpu_logica" -> mapping.remap(ModContent.NVME_QUARTZO.get());
                case "chipe_logico_safira" -> mapping.remap(ModContent.MEMORY_SAFIRA.get());
                case "hard_memory" -> mapping.remap(ModContent.MEMORY_SAFIRA.get());
                case "smart_drive" -> mapping.remap(ModContent.NVME_SAFIRIUM.get());
                case "nvme_safirium_plus" -> mapping.remap(ModContent.NVME_SAFIRIUM.get());
                // Ids not listed are left unremapped, so the event's default handling applies to
                // them.
                default -> {
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static void swordOfDeathAttack(net.minecraftforge.event.entity.player.AttackEntityEvent e) {
        net.minecraft.world.entity.player.Player player = e.getEntity();
        net.minecraft.world.item.ItemStack stack = player.m_21205_();
        // The handler acts only when the main-hand item is the sword and the target is a living
        // entity; otherwise the normal attack goes ahead.
        if (stack.m_41720_() != ModContent.SWORD_OF_DEATH.get() || !(e.getTarget() instanceof net.minecraft.world.entity.LivingEntity target)) return;
        // The cancel comes before the side check, so the default attack is skipped on both sides
        // even though the custom effects below run only when f_46443_ is false.
        e.setCanceled(true);
        if (player.m_9236_().f_46443_) return;
        // Applies the effect for 2400 ticks, which is two minutes at 20 ticks per second, with
        // amplifier 0. It then passes 4.0 and the x and z differences from the target to the
        // player, deals 800 damage, and costs the stack 1 durability.
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19615_, 2400, 0));
        target.m_147240_(4.0D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        target.m_6469_(player.m_269291_().m_269425_(), 800.0F);
        stack.m_41622_(1, player, sp -> sp.m_21166_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
    }

    private ContentEvents() {}
}
