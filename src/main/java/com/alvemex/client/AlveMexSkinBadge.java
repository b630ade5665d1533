/*
 * Draws a small badge on inventory slots that hold one of the mod's SkinPickaxeItem items. During
 * mod-bus registration it scans the mod's item registry and attaches one shared decorator to each
 * such item. The decorator checks the stack's item again before it paints.
 */
package com.alvemex.client;

import com.alvemex.content.ModContent;
import com.alvemex.content.SkinPickaxeItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AlveMexSkinBadge {
    private static final ResourceLocation BADGE = new ResourceLocation("alvemex", "textures/gui/skin_icon_pickaxe.png");
    /**
     * Returns false both when it skips a stack and when it draws.
     */
    private static final IItemDecorator DECORATOR = (g, font, stack, x, y) -> {
        if (!(stack.m_41720_() instanceof SkinPickaxeItem)) return false;
        drawBadge(g, x, y);
        return false;
    };

    private AlveMexSkinBadge() {
    }

    @SubscribeEvent
    public static void registerDecorations(RegisterItemDecorationsEvent event) {
        for (RegistryObject<Item> item : ModContent.ITEMS.getEntries()) {
            if (item.get() instanceof SkinPickaxeItem) {
                event.register(item.get(), DECORATOR);
            }
        }
    }

    // Small icon in the bottom-right corner of the slot, drawn above the item
    private static void drawBadge(GuiGraphics graphics, int x, int y) {
        // The 250 z offset puts the badge in front of the item, and the first and last calls
        // bracket that change so later slot drawing is unaffected.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 250.0F);
        // The backdrop spans pixels 9 to 16 of the 16-pixel slot, a 7 by 7 square in the
        // bottom-right corner. The icon sits one pixel inside it at 10,10.
        graphics.m_280509_(x + 9, y + 9, x + 16, y + 16, 0xA91C1530);
        // The whole 16 by 16 texture is drawn scaled down into a 6 by 6 area.
        graphics.m_280411_(BADGE, x + 10, y + 10, 6, 6, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.m_280168_().m_85849_();
    }
}
