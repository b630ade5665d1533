// Stand-in for Forge's RegisterItemDecorationsEvent: collects item decorators per item, enough for alvemex.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

public class RegisterItemDecorationsEvent extends Event {
    private final Map<Item, List<IItemDecorator>> decorators;

    public RegisterItemDecorationsEvent(Map<Item, List<IItemDecorator>> decorators) { this.decorators = decorators; }

    public void register(Item item, IItemDecorator decorator) { decorators.computeIfAbsent(item, i -> new ArrayList<>()).add(decorator); }
}
