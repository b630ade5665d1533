// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing words along it and suggesting the next ones, enough for alvemex.
package com.mojang.brigadier;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    public RootCommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            String rest = reader.getRemaining();
            CommandNode<S> next = null;
            int len = -1;
            // Takes the first matching child in insertion order; Brigadier instead tries every
            // fitting child and parses argument values.
            for (CommandNode<S> child : node.getChildren()) { len = child.matchLength(rest); if (len >= 0) { next = child; break; } }
            if (next == null) break;
            node = next;
            int cursor = reader.getCursor() + len;
            if (cursor < command.length() && command.charAt(cursor) == ' ') cursor++;
            reader.setCursor(cursor);
        }
        return new ParseResults<>(reader, node, source);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String partial = parse.getReader().getRemaining();
        List<Suggestion> list = new ArrayList<>();
        // Suggests literals only; Brigadier also asks argument nodes for their suggestions.
        for (CommandNode<S> child : parse.getLastNode().getChildren())
            if (child instanceof com.mojang.brigadier.tree.LiteralCommandNode<S> l && l.getLiteral().startsWith(partial)) list.add(new Suggestion(l.getLiteral()));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
