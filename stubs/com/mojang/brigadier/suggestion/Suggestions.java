// Stand-in for Brigadier's Suggestions: the completions offered for the typed text, enough for alvemex.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> suggestions;

    /**
     * No string range is kept, unlike Brigadier's Suggestions, which records the range the list
     * applies to.
     */
    public Suggestions(List<Suggestion> suggestions) { this.suggestions = List.copyOf(suggestions); }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }
}
