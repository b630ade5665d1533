// Stand-in for Brigadier's ArgumentCommandNode: an argument slot taking one word, or the rest of the line when greedy, enough for alvemex.
package com.mojang.brigadier.tree;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final boolean greedy;

    public ArgumentCommandNode(String name, boolean greedy) { this.name = name; this.greedy = greedy; }
    @Override public String getName() { return name; }
    @Override public int matchLength(String input) {
        if (input.isEmpty()) return -1;
        int space = input.indexOf(' ');
        return greedy || space < 0 ? input.length() : space;
    }
}
