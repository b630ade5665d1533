// Stand-in for Forge's RenderTooltipEvent: gathers an item tooltip's lines before it is drawn, enough for alvemex.
package net.minecraftforge.client.event;

import java.util.List;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) { this.itemStack = itemStack; }

    public ItemStack getItemStack() { return itemStack; }

    @Cancelable
    public static class GatherComponents extends RenderTooltipEvent {
        private final int screenWidth, screenHeight;
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;
        /**
         * Nothing here reads or changes this; Forge's event offers getMaxWidth and setMaxWidth.
         */
        private int maxWidth;

        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight, List<Either<FormattedText, TooltipComponent>> tooltipElements, int maxWidth) {
            super(itemStack);
            this.screenWidth = screenWidth; this.screenHeight = screenHeight; this.tooltipElements = tooltipElements; this.maxWidth = maxWidth;
        }

        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return tooltipElements; }
    }
}
