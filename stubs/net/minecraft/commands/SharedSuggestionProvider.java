// Stand-in for Minecraft's SharedSuggestionProvider: a source that command suggestions are computed for, enough for alvemex.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
