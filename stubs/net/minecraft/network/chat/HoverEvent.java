// Stand-in for Minecraft's HoverEvent: a hover action with its typed value (text or item), enough for alvemex.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> a) { return action == a ? (T) value : null; }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Only show_text and show_item exist here, whereas Minecraft also defines show_entity and
     * gives each action its own JSON handling.
     */
    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        public static final Action<ItemStackInfo> f_130832_ = new Action<>("show_item");
        private final String name;
        Action(String name) { this.name = name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }

    public static class ItemStackInfo {
        private final ItemStack stack;
        public ItemStackInfo(ItemStack stack) { this.stack = stack.m_41777_(); }
        public ItemStack m_130898_() { return stack.m_41777_(); }
        @Override public String toString() { return String.valueOf(stack); }
    }
}
