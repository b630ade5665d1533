/*
 * Pairs an emoji's glyph string, shown and inserted into chat, with a texture path.
 */
package com.alvemex.client;

public record EmojiEntry(String glyph, String texturePath) {
}
