/*
 * Checks Discord, Tenor, Giphy and Klipy URLs against strict host, path and query patterns,
 * rebuilds accepted ones into canonical form, and packs a Profile into a prefixed string of
 * pipe-separated Base64 fields. Every URL check starts with uri(), which admits only https URLs
 * with a host and a path and no user info, port or fragment. encode and decode pass the fields
 * through the same plain() limits and validators, so both ends agree on five fixed fields plus up
 * to two GIF URLs.
 */
package com.alvemex.discord;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Pattern;

/** URL allow-lists and wire encoding for shared Discord profiles. */
public final class DiscordWire {

    private DiscordWire() {}

    public static final String PREFIX = "stfchat:discord-v4:";
    public static final String MEDIA = "stf90media:";

    public record Profile(String display, String user, String channel, String avatar, String decoration,
                          List<String> gifs, boolean custom) {
        public Profile { gifs = List.copyOf(gifs); }
    }
    /**
     * Group 1 is "a" or empty, group 2 is a name of 2-32 characters, and group 3 is an id of 16-22
     * digits.
     */
    public static final Pattern CUSTOM = Pattern.compile("<(a?):([A-Za-z0-9_]{2,32}):([0-9]{16,22})>");
    public static final Pattern URL = Pattern.compile("https://[^\\s<>]{1,750}");
    private static final String CDN = "https://cdn.discordapp.com", SNOW = "[0-9]{16,22}";
    /**
     * Accepts three path shapes: a user avatar, a per-guild member avatar (both a 32-hex hash,
     * optionally a_-prefixed) and a default avatar numbered 0-5.
     */
    private static final Pattern AVATAR = Pattern.compile("/(?:avatars/" + SNOW + "/(?:a_)?[a-fA-F0-9]{32}|guilds/" + SNOW
            + "/users/" + SNOW + "/avatars/(?:a_)?[a-fA-F0-9]{32}|embed/avatars/[0-5])\\.(?:png|jpg|jpeg|webp|gif)");
    private static final Pattern DECOR = Pattern.compile("(?:a_)?[a-fA-F0-9]{32}");
    private static final Pattern DECOR_PATH = Pattern.compile("/avatar-decoration-presets/(?:a_)?[a-fA-F0-9]{32}\\.png");
    private static final Pattern EMOJI = Pattern.compile("/emojis/" + SNOW + "\\.(?:png|gif)");
    private static final Pattern ATTACH = Pattern.compile("/attachments/" + SNOW + "/" + SNOW + "/[a-zA-Z0-9._%()+~-]{1,220}\\.gif", Pattern.CASE_INSENSITIVE);
    private static final Pattern TENOR = Pattern.compile("/[A-Za-z0-9_-]{3,48}/[a-zA-Z0-9._%~-]{1,160}\\.gif", Pattern.CASE_INSENSITIVE);
    private static final Pattern GIPHY = Pattern.compile("/media/(?:[a-zA-Z0-9_-]{1,72}/){1,4}[a-zA-Z0-9_-]{1,64}\\.gif", Pattern.CASE_INSENSITIVE);
    private static final Pattern KLIPY = Pattern.compile("/(?:[a-zA-Z0-9_%~-]{1,96}/){1,10}[a-zA-Z0-9._%~-]{1,160}\\.(?:gif|png)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHARE_KLIPY = Pattern.compile("/gifs/[a-zA-Z0-9_-]{1,150}/?");
    private static boolean klipyCdn(String host) { return host.matches("static[12]?\\.klipy\\.com"); }

    /**
     * Null, blank, over-768-character or unparsable input gives null; a query is allowed here, and
     * each caller checks it itself.
     */
    private static URI uri(String s) {
        if (s == null || s.length() > 768 || s.isBlank()) return null;
        try {
            URI u = URI.create(s);
            return "https".equals(u.getScheme()) && u.getHost() != null && u.getRawUserInfo() == null
                    && u.getPort() == -1 && u.getRawFragment() == null && u.getRawPath() != null ? u : null;
        } catch (IllegalArgumentException ex) { return null; }
    }

    /** Rewrites a Discord-supplied avatar to the strict canonical CDN form, or returns empty. */
    public static String avatar(String url) {
        URI u = uri(url);
        if (u == null || !"cdn.discordapp.com".equalsIgnoreCase(u.getHost()) || !AVATAR.matcher(u.getRawPath()).matches()) return "";
        // Drops the extension and the query, then picks .gif when the last path segment starts
        // with a_ and .png otherwise. Example: /avatars/<id>/a_<hash>.webp?size=4096 becomes that
        // path ending in .gif?size=256 on cdn.discordapp.com, which validAvatar accepts.
        String p = u.getRawPath(), base = p.substring(0, p.lastIndexOf('.'));
        return CDN + base + (base.substring(base.lastIndexOf('/') + 1).startsWith("a_") ? ".gif" : ".png") + "?size=256";
    }

    public static String decoration(String id) {
        // Any id other than a 32-hex hash, optionally a_-prefixed, gives an empty string.
        return id != null && DECOR.matcher(id).matches() ? CDN + "/avatar-decoration-presets/" + id + ".png?size=256" : "";
    }

    public static boolean validDecoration(String url) {
        URI u = uri(url);
        return u != null && "cdn.discordapp.com".equalsIgnoreCase(u.getHost())
                && DECOR_PATH.matcher(u.getRawPath()).matches()
                && ("size=256".equals(u.getRawQuery()) || "size=128".equals(u.getRawQuery()));
    }

    public static boolean validAvatar(String url) {
        URI u = uri(url);
        return u != null && "cdn.discordapp.com".equalsIgnoreCase(u.getHost()) && AVATAR.matcher(u.getRawPath()).matches()
                && ("size=256".equals(u.getRawQuery()) || "size=128".equals(u.getRawQuery()) || "size=64".equals(u.getRawQuery()));
    }

    public static String emoji(String id, boolean gif) { return CDN + "/emojis/" + id + (gif ? ".gif" : ".png") + "?size=128"; }

    public static boolean validEmoji(String url) {
        URI u = uri(url);
        return u != null && "cdn.discordapp.com".equalsIgnoreCase(u.getHost()) && EMOJI.matcher(u.getRawPath()).matches()
                && ("size=128".equals(u.getRawQuery()) || "size=64".equals(u.getRawQuery()));
    }

    public static String gif(String url) {
        URI u = uri(url); if (u == null) return "";
        String h = u.getHost().toLowerCase(Locale.ROOT), p = u.getRawPath();
        // Attachments from either Discord host are moved onto cdn.discordapp.com, and only this
        // branch keeps a query.
        if ((h.equals("cdn.discordapp.com") || h.equals("media.discordapp.net")) && ATTACH.matcher(p).matches()) {
            String q = u.getRawQuery();
            // The query must be one to five &-joined parameters, each either ex or is with 1-16
            // lowercase hex digits or hm with 32-128; their order and repeats are not checked.
            if (q != null && !q.matches("(?:(?:ex|is)=[0-9a-f]{1,16}|hm=[0-9a-f]{32,128})(?:&(?:(?:ex|is)=[0-9a-f]{1,16}|hm=[0-9a-f]{32,128})){0,4}")) return "";
            return CDN + p + (q == null ? "" : "?" + q);
        }
        if (h.equals("media.tenor.com") && TENOR.matcher(p).matches()) return "https://" + h + p;
        if (h.matches("media[0-4]?\\.giphy\\.com") && GIPHY.matcher(p).matches()) return "https://" + h + p;
        return klipyCdn(h) && KLIPY.matcher(p).matches() && p.toLowerCase(Locale.ROOT).endsWith(".gif") ? "https://" + h + p : "";
    }

    /**
     * Returns an allowed GIF URL for a preview: the URL itself if allowed, the original URL wrapped in a
     * Discord external proxy path, or the .gif counterpart of a Tenor/Giphy MP4/WebM link; empty otherwise.
     */
    public static String previewGif(String url) {
        String direct = gif(url);
        if (!direct.isEmpty()) return direct;
        URI u = uri(url); if (u == null) return "";
        if (u.getHost().equalsIgnoreCase("media.discordapp.net") || u.getHost().matches("images-ext-[0-9]+\\.discordapp\\.net")) {
            // The search starts at index 10, the length of /external/, so the marker must follow
            // that prefix. Example: /external/abc/https/media.tenor.com/x/y.gif yields
            // media.tenor.com/x/y.gif after i + 7, and gif() then rechecks that URL.
            String p = u.getRawPath(); int i = p.indexOf("/https/", 10);
            if (p.startsWith("/external/") && i > 0) {
                String orig = gif("https://" + p.substring(i + 7)); if (!orig.isEmpty()) return orig;
            }
        }
        if (u != null && ("media.tenor.com".equalsIgnoreCase(u.getHost()) || u.getHost().matches("media[0-4]?\\.giphy\\.com"))) {
            String p = u.getRawPath();
            // Swaps an mp4 or webm extension for .gif, so .../clip.mp4 is accepted only if
            // .../clip.gif passes that host's GIF pattern.
            if (p.matches(".*\\.(?:mp4|webm)")) return gif("https://" + u.getHost() + p.substring(0, p.lastIndexOf('.')) + ".gif");
        }
        return "";
    }

    public static boolean sharePage(String url) {
        URI u = uri(url); if (u == null) return false;
        return ((u.getHost().equalsIgnoreCase("tenor.com") || u.getHost().equalsIgnoreCase("www.tenor.com")) && u.getRawPath().startsWith("/view/"))
                || ((u.getHost().equalsIgnoreCase("giphy.com") || u.getHost().equalsIgnoreCase("www.giphy.com")) && u.getRawPath().startsWith("/gifs/"))
                || !klipyPage(url).isEmpty();
    }

    public static String klipyPage(String url) {
        // Accepts klipy.com with an optional www in any case and a path of /gifs/ plus a slug, and
        // returns it on bare klipy.com without the query.
        URI u = uri(url); return u != null && u.getHost().matches("(?i)(?:www\\.)?klipy\\.com") && SHARE_KLIPY.matcher(u.getRawPath()).matches()
                ? "https://klipy.com" + u.getRawPath() : "";
    }

    /** Blanks section signs and control/format characters, strips, and truncates to max code points. */
    public static String plain(String s, int max) {
        if (s == null) return "";
        s = s.replace('§', ' ').replaceAll("[\\p{Cntrl}\\p{Cf}]", " ").strip();
        // Counts code points so that a surrogate pair is never split; with max 80, a name of 100
        // code points keeps its first 80.
        return s.codePointCount(0, s.length()) > max ? s.substring(0, s.offsetByCodePoints(0, max)) : s;
    }

    public static String encode(Profile p) {
        StringJoiner j = new StringJoiner("|");
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        // An invalid avatar or decoration is sent as an empty field, which keeps the field
        // positions fixed for decode.
        for (String s : List.of(plain(p.display, 80), plain(p.user, 64), plain(p.channel, 100),
                                validAvatar(p.avatar) ? p.avatar : "", validDecoration(p.decoration) ? p.decoration : ""))
            j.add(e.encodeToString(s.getBytes(StandardCharsets.UTF_8)));
        // GIFs are canonicalized before duplicates are dropped, and at most two are kept, giving
        // five to seven fields in all.
        p.gifs.stream().map(DiscordWire::gif).filter(s -> !s.isEmpty()).distinct().limit(2)
                .forEach(g -> j.add(e.encodeToString(g.getBytes(StandardCharsets.UTF_8))));
        return PREFIX + j;
    }

    public static Profile decode(String value) {
        if (value == null || !value.startsWith(PREFIX) || value.length() > 3750) return null;
        try {
            // The -1 limit keeps trailing empty fields, so an empty avatar or decoration still
            // counts toward the five.
            String[] f = value.substring(PREFIX.length()).split("\\|", -1);
            if (f.length < 5 || f.length > 7) return null;
            Base64.Decoder d = Base64.getUrlDecoder();
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // null; invalid UTF-8 becomes replacement characters.
            for (int i = 0; i < f.length; i++) f[i] = new String(d.decode(f[i]), StandardCharsets.UTF_8);
            // A blank display name rejects the whole profile, while a blank user or channel is
            // allowed.
            String display = plain(f[0], 80); if (display.isBlank()) return null;
            List<String> gifs = new ArrayList<>(); for (int i = 5; i < f.length; i++) {
                String g = gif(f[i]); if (!g.isEmpty() && !gifs.contains(g)) gifs.add(g);
            }
            // custom is always true here because encode does not carry it.
            return new Profile(display, plain(f[1], 64), plain(f[2], 100), validAvatar(f[3]) ? f[3] : "",
                    validDecoration(f[4]) ? f[4] : "", gifs, true);
        } catch (IllegalArgumentException ex) { return null; }
    }
}
