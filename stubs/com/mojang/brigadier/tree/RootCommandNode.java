// Stand-in for Brigadier's RootCommandNode: the top of the command tree, enough for alvemex.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    @Override public String getName() { return ""; }
    @Override public int matchLength(String input) { return 0; }
}
