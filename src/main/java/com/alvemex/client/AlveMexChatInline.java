/*
 * Turns tagged chat segments into inline parts (player mentions, player heads and item cards) and
 * then measures and draws them. parse reads a segment's plain text together with its style's
 * insertion string and returns a Part, or null when nothing matches. Item stacks come from
 * AlveMexChatWire, a compressed snapshot or the style's hover event. For items, Part.fit wraps the
 * name and records an ItemLayout, which width, height and draw then follow; unfitted parts are
 * fitted on demand at width 220.
 */
package com.alvemex.client;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

final class AlveMexChatInline {

    final static String MENTION = "stfmention:", HEAD = "stfhead:", ITEM = "stfitem:", MACRO = "stfmacro:";
    final static int ITEM_ICON = 40, ITEM_PAD = 1, ITEM_GAP = 4, LINE = 10;

    /**
     * player == null marks an item card; placement is the ItemLayout from fit and stays null until
     * fit has run.
     */
    record Part(String text, UUID player, ItemStack item, Style style, ItemLayout placement) {
        Part(String text, UUID player, ItemStack item, Style style) {
            this(text, player, item, style, null);
        }
        boolean isItem() {
            return player == null;
        }
        /**
         * Wraps the item name to maxWidth − 2 (at least 1) and keeps at most eight lines by
         * cutting to seven plus an ellipsis line. The card takes the width of its widest line or
         * icon plus ITEM_ICON / 20 = 2, capped at maxWidth; e.g. maxWidth 220 and one 90-pixel
         * line give icon 40 and width 92. Mention and head parts come back unchanged.
         */
        Part fit(Font font, int maxWidth) {
            if (!isItem()) {
                return this;
            }
            final int available = Math.max(1, maxWidth - 2);
            final int icon = Math.min(ITEM_ICON, available);
            List<FormattedCharSequence> lines = font.m_92923_(name(item), available);
            if (lines.size() > 8) {
                final ArrayList<FormattedCharSequence> limited =
                        new ArrayList<>(lines.subList(0, 7));
                limited.add(Component.m_237113_("…").m_7532_());
                lines = List.copyOf(limited);
            }
            int width = icon;
            for (FormattedCharSequence line : lines) {
                width = Math.max(width, font.m_92724_(line));
            }
            return new Part(text, player, item, style, new ItemLayout(
                    Math.min(maxWidth, width + ITEM_ICON / 20), icon, lines));
        }
        /**
         * Unfitted item parts report 58, while a fitted one-line card is 1 + 10 + 4 + 40 + 1 = 56
         * tall.
         */
        int height() {
            return isItem()
                    ? placement != null ? placement.height() : 58
                    : LINE;
        }
        ItemLayout itemLayout(Font font) {
            // Without a placement this refits at width 220 on each call, since the result is not
            // stored.
            return placement != null ? placement : fit(font, 220).placement;
        }
        float width(Font font) {
            // Text parts reserve LINE − 1 = 9 pixels for the 8-pixel head and a gap; "@" mentions
            // instead add 11 to the measured text.
            if (isItem()) return itemLayout(font).width;
            return text.startsWith("@")
                    ? 11.0F + font.m_92865_().m_92353_(text)
                    : LINE - 1 + font.m_92852_(Component.m_237113_(text).m_6270_(style));
        }
        void draw(GuiGraphics graphics, Font font, int x, int y,
                int argb, boolean shadow) {
            if (isItem()) {
                final ItemLayout layout = itemLayout(font);
                // Label lines stack from the top at LINE spacing in a fixed color that keeps only
                // argb's alpha byte; the icon starts at iconY below them.
                int textY = y + ITEM_PAD;
                for (FormattedCharSequence line : layout.label) {
                    graphics.m_280649_(font, line, x + ITEM_PAD,
                            textY, argb & 0xFF000000 | 0xFFF1DD, shadow);
                    textY += LINE;
                }
                if (!item.m_41619_()) {
                    graphics.m_280168_().m_85836_();
                    try {
                        graphics.m_280168_().m_252880_(x + ITEM_PAD,
                                y + layout.iconY(), 0F);
                        // Items render at 16 pixels, so scaling by icon / 16 fills the icon box; a
                        // 40-pixel icon uses 2.5.
                        final float scale = layout.icon / 16.0F;
                        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
                        graphics.m_280480_(item, 0, 0);
                        graphics.m_280370_(font, item, 0, 0);
                    } finally {
                        graphics.m_280168_().m_85849_();
                    }
                }
                return;
            }
            final boolean mention = text.startsWith("@");
            final int color = argb & 0xFF000000 | 0xAAAAAA;
            // Mentions draw "@" first and shift the head right by its width plus 1.
            final int playerX = mention
                    ? x + font.m_92895_("@") + 1 : x;
            if (mention) {
                graphics.m_280056_(font, "@", x, y + 1, color, shadow);
            }

            // The fourth value is argb's alpha as 0–1. It is set before the head is drawn and
            // reset to all ones in finally, even if drawing throws.
            graphics.m_280246_(1F, 1F, 1F, (argb >>> 24) / 255F);
            try {
                if (!AlveMexChatHud.drawSkin(graphics, player,
                        playerX, y + 1, LINE - 2)) {
                    // Fallback used when drawSkin returns false: the default skin for the UUID,
                    // drawing the face region (8, 8) and then the hat overlay (40, 8) of the 64×64
                    // layout, each at 8×8.
                    final ResourceLocation skin =
                            DefaultPlayerSkin.m_118627_(player);
                    graphics.m_280411_(skin, playerX, y + 1, 8, 8,
                            8.0F, 8.0F, 8, 8, 64, 64);
                    graphics.m_280411_(skin, playerX, y + 1, 8, 8,
                            40.0F, 8.0F, 8, 8, 64, 64);
                }
            } finally {
                graphics.m_280246_(1F, 1F, 1F, 1F);
            }
            if (mention) {
                graphics.m_280056_(font, text.substring(1),
                        playerX + LINE - 1, y + 1, color, shadow);
            } else {
                graphics.m_280614_(font,
                        Component.m_237113_(text).m_6270_(style),
                        playerX + LINE - 1, y + 1, argb, shadow);
            }
        }
    }

    record ItemLayout(int width, int icon, List<FormattedCharSequence> label) {
        /**
         * The icon sits below the label: top padding, then one LINE per label line, then ITEM_GAP.
         */
        int iconY() {
            return ITEM_PAD + label.size() * LINE + ITEM_GAP;
        }
        int height() {
            return iconY() + icon + ITEM_PAD;
        }
    }

    private AlveMexChatInline() {
    }

    static Component name(ItemStack item) {
        return item.m_41619_() ? Component.m_237113_("…") : item.m_41786_();
    }

    /**
     * True for any of the six inline prefixes, including stfitemref:, which parse has no case for.
     */
    static boolean fixed(Style style) {
        final String insertion = style.m_131189_();
        return insertion != null && (insertion.startsWith(MENTION) || insertion.startsWith(HEAD)
                || insertion.startsWith(ITEM) || insertion.startsWith("stfitemref:")
                || insertion.startsWith("stfitem55:") || insertion.startsWith(MACRO));
    }

    static Part parse(String plain, Style style) {
        final String insertion = style.m_131189_();
        final String value = plain.strip();
        // Handles a card token ⟦stfitem:ID⟧ of exactly 26 characters, so the id is 16 long; this
        // case needs no insertion. The stack comes from AlveMexChatWire.item, then an stfitem55:
        // snapshot, then the hover event, each tried only while m_41619_ is still true.
        if (value.startsWith("\u27e6stfitem:")
                && value.endsWith("\u27e7")
                && value.length() == 26) {
            final String id = value.substring(
                    "\u27e6stfitem:".length(), value.length() - 1);
            if (ChatCardControls.valid(id)) {
                ItemStack stack = AlveMexChatWire.item(id);
                if (stack.m_41619_() && insertion != null
                        && insertion.startsWith("stfitem55:")) {
                    stack = fromSnapshot(insertion.substring(
                            "stfitem55:".length()));
                }
                if (stack.m_41619_()) {
                    stack = hoverStack(style);
                }
                return new Part(value, null, stack, style.m_131138_(null));
            }
        }
        // Every remaining form is keyed by the insertion prefix, so a null insertion ends here.
        if (insertion == null) return null;
        if (insertion.startsWith("stfitem55:")
                && value.equals("\u27e6stfitem\u27e7")) {
            ItemStack stack = fromSnapshot(
                    insertion.substring("stfitem55:".length()));
            if (stack.m_41619_()) {
                stack = hoverStack(style);
            }
            return new Part(value, null, stack, style.m_131138_(null));
        }
        // Mentions need "@" plus 3–16 word characters, and heads need 1–16. The UUID follows the
        // prefix, and a malformed one yields null instead of throwing.
        if ((insertion.startsWith(MENTION) && value.matches("@[A-Za-z0-9_]{3,16}"))
                || (insertion.startsWith(HEAD) && value.matches("[A-Za-z0-9_]{1,16}"))) {
            try {
                final UUID id = UUID.fromString(insertion.substring(
                        insertion.startsWith(HEAD) ? HEAD.length() : MENTION.length()));
                return new Part(value, id, ItemStack.f_41583_, style.m_131138_(null));
            } catch (IllegalArgumentException error) {
                return null;
            }
        }
        // Handles a bracketed label of at most 194 characters; the snapshot after stfitem: is
        // tried first, then the hover event's item.
        if (insertion.startsWith(ITEM) && value.startsWith("[") && value.endsWith("]")
                && value.length() <= 194) {
            ItemStack item = fromSnapshot(insertion.substring(ITEM.length()));
            if (item.m_41619_() && style.m_131186_() != null) {
                final HoverEvent.ItemStackInfo info = style.m_131186_()
                        .m_130823_(HoverEvent.Action.f_130832_);
                if (info != null) item = info.m_130898_();
            }
            if (!item.m_41619_()) {
                return new Part(value, null, item, style.m_131138_(null));
            }
        }
        return null;
    }

    /**
     * Any RuntimeException while reading the hover event gives ItemStack.f_41583_, as does a
     * missing event or missing item info.
     */
    private static ItemStack hoverStack(Style source) {
        try {
            if (source.m_131186_() == null) return ItemStack.f_41583_;
            final HoverEvent.ItemStackInfo info = source.m_131186_()
                    .m_130823_(HoverEvent.Action.f_130832_);
            return info == null ? ItemStack.f_41583_ : info.m_130898_();
        } catch (RuntimeException ignored) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Reads a URL-safe Base64, gzip-compressed SNBT item tag. It returns ItemStack.f_41583_ when
     * the text exceeds 46,000 characters, the decoded bytes exceed 34,500, the inflated data
     * exceeds 262,144 bytes, nesting exceeds 64 levels, or any step throws.
     */
    static ItemStack fromSnapshot(String value) {
        if (value.length() > 46_000) {
            return ItemStack.f_41583_;
        }
        try {
            final byte[] compressed = Base64.getUrlDecoder().decode(value);
            if (compressed.length > 34_500) return ItemStack.f_41583_;
        try (var input = new GZIPInputStream(
                new ByteArrayInputStream(compressed))) {
            // Asking for one byte past the limit reveals an oversized payload without inflating
            // all of it.
            final byte[] raw = input.readNBytes(262_145);
            if (raw.length > 262_144) return ItemStack.f_41583_;
            final String encoded = new String(raw, StandardCharsets.UTF_8);
            if (!boundedDepth(encoded)) return ItemStack.f_41583_;
            return ItemStack.m_41712_(TagParser.m_129359_(encoded));
        }
        } catch (Exception error) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Counts { and [ as openers and } and ] as closers outside quoted strings, where a backslash
     * skips the next character; bracket kinds are not paired, so only depth is checked. E.g.
     * {a:[1,'}']} reaches depth 2 and ends at 0, so it passes, while an unclosed quote fails.
     */
    static boolean boundedDepth(String value) {
        int depth = 0;
        char quote = 0;
        for (int index = 0; index < value.length(); index++) {
            final char character = value.charAt(index);
            if (quote != 0) {
                if (character == '\\') {
                    index++;
                } else if (character == quote) {
                    quote = 0;
                }
            } else if (character == '\'' || character == '"') {
                quote = character;
            } else if (character == '{' || character == '[') {
                if (++depth > 64) return false;
            } else if (character == '}' || character == ']') {
                if (--depth < 0) return false;
            }
        }
        return depth == 0 && quote == 0;
    }

    static void tooltip(GuiGraphics graphics, Font font, ItemStack item,
            int mouseX, int mouseY) {
        if (item.m_41619_()) return;
        graphics.m_280153_(font, item, mouseX, mouseY);
    }
}
