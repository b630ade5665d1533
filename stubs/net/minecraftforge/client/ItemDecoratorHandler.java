// Stand-in for Forge's ItemDecoratorHandler: holds the item decorators registered by RegisterItemDecorationsEvent and draws them over an item, enough for alvemex.
package net.minecraftforge.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemDecoratorHandler {
    public static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();
    private final List<IItemDecorator> itemDecorators;

    private ItemDecoratorHandler(List<IItemDecorator> itemDecorators) { this.itemDecorators = itemDecorators; }

    public static ItemDecoratorHandler of(ItemStack stack) { return new ItemDecoratorHandler(DECORATORS.getOrDefault(stack.m_41720_(), List.of())); }

    public void render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        // The boolean each decorator returns is ignored here, while Forge's handler resets render
        // state after a decorator returns true.
        for (IItemDecorator decorator : itemDecorators) decorator.render(guiGraphics, font, stack, xOffset, yOffset);
    }
}
