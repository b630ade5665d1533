/*
 * Scans stripped message text with one regex built from custom emoji, URLs and mapped Unicode
 * emoji, copying the text between matches as body-coloured text. Custom emoji become media atoms,
 * up to 24 per message, and GIF previews become atoms on their own lines, at most two distinct.
 * Share pages become clickable links only when the profile has no GIFs, and Unicode emoji become
 * atoms only when a short code with chat media exists. Profile GIFs then fill the GIF slots left
 * over.
 */
package com.alvemex.client;

import com.alvemex.discord.DiscordEmoji;
import com.alvemex.discord.DiscordWire;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns Discord message text into chat components.
 * Custom emoji, GIF previews and mapped Unicode emoji become media atoms; everything else stays styled text.
 */
final class DiscordText {
    private static final Style BODY = Style.f_131099_.m_178520_(0x4281E3);
    private static final Pattern TOKENS;
    static {
        // Sorting longest first makes the alternation prefer a full sequence over a shorter emoji
        // that is its prefix.
        ArrayList<String> emoji = new ArrayList<>(DiscordEmoji.UNICODE_TO_GAME.keySet());
        if (!emoji.contains("\u2764")) emoji.add("\u2764");
        emoji.sort(Comparator.comparingInt(String::length).reversed());
        // The custom-emoji pattern comes first, so groups 1 to 3 belong to it, and a non-null
        // group 3 means a custom emoji matched.
        TOKENS = Pattern.compile(DiscordWire.CUSTOM.pattern() + "|" + DiscordWire.URL.pattern() + "|"
            + String.join("|", emoji.stream().map(Pattern::quote).toList()));
    }

    private DiscordText() {}

    static Component content(String raw, DiscordWire.Profile profile) {
        String text = raw == null ? "" : raw.strip();
        MutableComponent out = Component.m_237119_();
        HashSet<String> gifs = new HashSet<>();
        Matcher match = TOKENS.matcher(text);
        int cursor = 0, customs = 0, gifCount = 0;
        while (match.find()) {
            add(out, text.substring(cursor, match.start()));
            String token = match.group(), preview = DiscordWire.previewGif(token);
            // The counter rises on every custom match, so the 25th and later fall through and are
            // written as plain :name: text.
            if (match.group(3) != null && customs++ < 24) {
                boolean animated = !match.group(1).isEmpty();
                out.m_7220_(atom(":" + match.group(2) + ":", DiscordWire.emoji(match.group(3), animated), false));
            } else if (!preview.isEmpty() && (gifs.contains(preview) || gifCount < 2)) {
                if (gifs.add(preview)) { out.m_7220_(Component.m_237113_("\n")); out.m_7220_(atom("GIF", preview, true)); out.m_7220_(Component.m_237113_("\n")); gifCount++; }
            } else if (token.startsWith("https://")) {
                // Share pages are shown as a link only when the profile carries no GIF previews.
                if (!DiscordWire.sharePage(token)) add(out, token);
                else if (profile.gifs().isEmpty()) out.m_7220_(Component.m_237113_(token).m_6270_(BODY.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, token))));
            } else if (match.group(3) != null) add(out, ":" + match.group(2) + ":");
            else if (!unicode(out, token)) add(out, token);
            cursor = match.end();
        }
        add(out, text.substring(cursor));
        // Skips previews already shown and stops adding at two; a newline is inserted only after
        // visible text.
        for (String preview : profile.gifs()) {
            if (gifCount >= 2 || !gifs.add(preview)) continue;
            if (!out.getString().isBlank()) out.m_7220_(Component.m_237113_("\n"));
            out.m_7220_(atom("GIF", preview, true)); gifCount++;
        }
        return out;
    }

    private static void add(MutableComponent out, String value) { if (!value.isEmpty()) out.m_7220_(Component.m_237113_(value).m_6270_(BODY)); }

    /**
     * A bare heart is looked up with its variation selector. If the direct name has no chat media,
     * the alphabetically first alias for the same Unicode is used; false sends the caller back to
     * plain text.
     */
    private static boolean unicode(MutableComponent out, String emoji) {
        String key = "\u2764".equals(emoji) ? "\u2764\uFE0F" : emoji;
        String name = DiscordEmoji.UNICODE_TO_GAME.get(key);
        if (name == null) return false;
        String shortCode = ":" + name + ":";
        if (AlveMexChatMedia.fromShortCode(shortCode) == null) shortCode = DiscordEmoji.GAME_TO_UNICODE.entrySet().stream()
            .filter(entry -> entry.getValue().equals(key)).map(entry -> ":" + entry.getKey() + ":")
            .filter(candidate -> AlveMexChatMedia.fromShortCode(candidate) != null).sorted().findFirst().orElse(null);
        if (shortCode == null) return false; // Only short codes with known chat media are rendered as atoms.
        out.m_7220_(Component.m_237113_("✦").m_6270_(BODY.m_131138_(DiscordWire.MEDIA + "u:" + shortCode)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(emoji + " · Discord")))));
        return true;
    }

    /**
     * GIF atoms show ▧ and open the URL on click; emoji atoms show ✦. Both carry the media prefix
     * plus a kind tag as insertion text.
     */
    private static Component atom(String label, String value, boolean gif) {
        Style style = BODY.m_131138_(DiscordWire.MEDIA + (gif ? "g:" : "e:") + value)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(gif ? "GIF do Discord · abrir" : label + " · Discord")));
        if (gif) style = style.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, value));
        return Component.m_237113_(gif ? "▧" : "✦").m_6270_(style);
    }
}
