// Stand-in for Brigadier's LiteralCommandNode: a fixed command word, enough for alvemex.
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal) { this.literal = literal; }
    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    /**
     * Returns the literal's length when the input starts with it followed by a space or the end,
     * else -1.
     */
    @Override public int matchLength(String input) {
        return input.startsWith(literal) && (input.length() == literal.length() || input.charAt(literal.length()) == ' ') ? literal.length() : -1;
    }
}
