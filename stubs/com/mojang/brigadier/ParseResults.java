// Stand-in for Brigadier's ParseResults: how far the command text was understood, enough for alvemex.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final StringReader reader;
    private final CommandNode<S> lastNode;
    private final S source;

    /**
     * Takes a last node; Brigadier's holds a context builder and exceptions.
     */
    public ParseResults(StringReader reader, CommandNode<S> lastNode, S source) { this.reader = reader; this.lastNode = lastNode; this.source = source; }
    public StringReader getReader() { return reader; }
    public CommandNode<S> getLastNode() { return lastNode; }
}
