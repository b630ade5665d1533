// Stand-in for Minecraft's Tooltip: the hover text of a widget, enough for alvemex.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) { this.message = message; this.narration = narration; }

    public static Tooltip m_257550_(Component message) { return new Tooltip(message, message); }

    Component message() { return message; }
}
