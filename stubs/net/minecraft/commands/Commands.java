// Stand-in for Minecraft's Commands: the server's command runner; each command run is recorded as "command", enough for alvemex.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {}

    public int m_230957_(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        standin.Trace.add("command", (source == null ? "?" : source.m_81357_()) + ": /" + text);
        return 1;
    }
}
