// Stand-in for Brigadier's CommandNode: a node of the command tree with named children, enough for alvemex.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public abstract String getName();
    public abstract int matchLength(String input);

    public CommandNode<S> getChild(String name) { return children.get(name); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    @Override public String toString() { return "<node " + getName() + ">"; }
}
