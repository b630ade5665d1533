// Stand-in for Minecraft's CommandSourceStack: who runs a command (name and entity), enough for alvemex.
package net.minecraft.commands;

import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final String textName;
    private final Entity entity;

    public CommandSourceStack(String textName, Entity entity) { this.textName = textName; this.entity = entity; }
    public String m_81357_() { return textName; }
}
