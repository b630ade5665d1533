// Stand-in for Brigadier's Suggestion: one completion text, enough for alvemex.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    /**
     * Holds only the text; Brigadier's Suggestion also carries the string range it replaces and an
     * optional tooltip.
     */
    public Suggestion(String text) { this.text = text; }
    public String getText() { return text; }
    @Override public String toString() { return "Suggestion{text='" + text + "'}"; }
}
