/*
 * Reads server chat lines and turns them into structured parts for display. wire finds the marker
 * string carried in a line's style insertions, and that marker is then passed to notice, which
 * splits a leading symbol or bracket tag from the body and decides whether the line is a
 * chat-clear notice, or to discord, which takes an author and body from an encoded marker or, when
 * not strict, from a tagged fallback text. normalizedPlugin rewrites section-sign hex colours
 * before normalizing, and inlineNicks gives nicknames a player-head insertion when a resolver
 * knows their UUID. No state is kept beyond the compiled patterns.
 */
package com.alvemex.client;

import com.alvemex.discord.DiscordWire;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/** Pure parsing helpers for server system presentation. */
final class SystemPresentation {
	/**
	 * Clear markers are compared for equality; Discord markers are matched by prefix because a
	 * Base64 payload follows the final colon.
	 */
	static final String CLEAR_V1 = "stfchat:clear-v1";
	static final String CLEAR_V2 = "stfchat:clear-v2";
	static final String DISCORD_V1 = "stfchat:discord-v1:";
	static final String DISCORD_V2 = "stfchat:discord-v2:";
	static final String DISCORD_V3 = "stfchat:discord-v3:";
	static final int DISCORD_BLUE = 0x4281e3;
	/**
	 * Covers zero-width joiners and the byte-order mark as well as ordinary spaces, so invisible
	 * padding does not stop a prefix from matching.
	 */
	private static final String SPACE = "[\\s\\p{Z}\\u200B\\u200C\\u200D\\u2060\\uFEFF]";
	/**
	 * Group 1 is the bare symbol run (1 to 12 chars) or a bracketed tag of 1 to 32 chars; the
	 * spacing around it is consumed, so end() is where the body starts.
	 */
	private static final Pattern PREFIX = Pattern.compile(
			"^" + SPACE + "*((?:[\\p{Co}\\u2605\\u2B50]{1,12})|(?:\\[[\\p{L}\\p{N} _!\\-]{1,32}\\])|(?:【[\\p{L}\\p{N} _!\\-]{1,32}】))" + SPACE + "*");
	private static final Pattern STRIP_LEFT = Pattern.compile("^" + SPACE + "+");
	private static final Pattern DISCORD_TAG = Pattern.compile("(?i)^(?:\\x{E014}|\\[\\s*discord\\s*]|【\\s*discord\\s*】)");
	/**
	 * The lazy group 1 takes the shortest newline-free name, up to 80 chars, before the first ':'
	 * or a spaced », › or | separator; DOTALL lets the body span lines. For "Bob » hi" the nick is
	 * "Bob" and the body is "hi".
	 */
	private static final Pattern DISCORD_INLINE = Pattern.compile("^([^\\n]{1,80}?)(?:[ \\t]*:[ \\t]*|[ \\t]+[»›|][ \\t]+)(.+)$", Pattern.DOTALL);
	/**
	 * Fallback for the exact clear notice.
	 * Keep it anchored; notices with extra suffixes must stay visible.
	 */
	private static final Pattern LEGACY_CLEAR = Pattern.compile("(?iu)^O chat foi limpo por [A-Z0-9_]{1,16}[.!]?$");
	/**
	 * Matches §x plus six §-digit pairs, 14 chars in all.
	 */
	private static final Pattern HEX = Pattern.compile("(?i)§x(?:§[a-f0-9]){6}");
	private static final Pattern NICK = Pattern.compile("(?<![A-Za-z0-9_@])[A-Za-z0-9_]{1,16}(?![A-Za-z0-9_])");
	/**
	 * heading is null when no prefix is found.
	 */
	record Notice(Component heading, Component body, boolean clear) {}
	/**
	 * profile is set only for markers that DiscordWire decodes; avatar is "" when none is valid.
	 */
	record Discord(Component author, Component body, String avatar, DiscordWire.Profile profile) {}
	private SystemPresentation() {}
	/**
	 * The root style is tried first, then the parts are visited in order; the first part with a
	 * recognised insertion stops the visit, and "" is returned when none has one.
	 */
	static String wire(Component c) {
		String root = c.m_7383_().m_131189_();
		if (ours(root)) return root;
		return c.m_7451_((s, ignored) -> ours(s.m_131189_()) ? Optional.of(s.m_131189_()) : Optional.empty(), Style.f_131099_).orElse("");
	}
	private static boolean ours(String id) {
		return id != null && (id.equals(CLEAR_V1) || id.equals(CLEAR_V2) || id.startsWith(DISCORD_V1)
				|| id.startsWith(DISCORD_V2) || id.startsWith(DISCORD_V3) || id.startsWith(DiscordWire.PREFIX));
	}
	static boolean clearMarker(String id) {
		return CLEAR_V1.equals(id) || CLEAR_V2.equals(id);
	}
	/** Rewrites legacy §x hex colour codes into <#rrggbb> tags before normalizing. */
	static Component normalizedPlugin(Component src) {
		// Fast path: with no §x code in the flattened text, no rebuild is needed.
		if (src == null || !HEX.matcher(src.getString()).find()) return AlveMexChatText.normalize(src);
		MutableComponent out = Component.m_237119_();
		src.m_7451_((s, visible) -> {
			Matcher m = HEX.matcher(visible);
			int last = 0;
			while (m.find()) {
				// "§x§a§b§c§d§e§f" becomes "#abcdef" after dropping the leading "§x" and the
				// remaining section signs.
				String hex = "#" + m.group().substring(2).replace("§", "");
				out.m_7220_(Component.m_237113_(visible.substring(last, m.start()) + "<" + hex + ">").m_6270_(s));
				last = m.end();
			}
			if (last < visible.length()) out.m_7220_(Component.m_237113_(visible.substring(last)).m_6270_(s));
			// A part that had a code gets a closing <reset> so its colour does not carry into the
			// next part.
			if (last > 0) out.m_7220_(Component.m_237113_("<reset>").m_6270_(s));
			// Returning empty keeps the visitor going through every part.
			return Optional.empty();
		}, Style.f_131099_);
		return AlveMexChatText.normalize(out);
	}
	static Notice notice(Component line, String marker) {
		String text = line.getString();
		Matcher m = PREFIX.matcher(text);
		Component head = null, body = line;
		// A prefix counts only when text follows it, so a line made only of a symbol stays a body.
		if (m.find() && m.end() < text.length()) {
			int symbol = m.start(1), symbolEnd = m.end(1), pos = m.end();
			head = AlveMexChatText.sliceRange(line, symbol, symbolEnd);
			// A heading made only of the star code points is replaced by a second prefix found
			// after it, if one exists; "★ [AlveMex] text" yields the heading "[AlveMex]".
			if (head.getString().codePoints().allMatch(c -> c == 0x2605 || c == 0x2B50)) {
				Matcher inner = PREFIX.matcher(text);
				inner.region(pos, text.length());
				if (inner.find() && inner.end() < text.length()) {
					head = AlveMexChatText.sliceRange(line, inner.start(1), inner.end(1));
					pos = inner.end();
				}
			}
			body = AlveMexChatText.slice(line, pos);
		}
		String headText = head == null ? "" : head.getString();
		var isClear = headText.indexOf(0xe00f) >= 0 || headText.indexOf(0xe072) >= 0
		|| headText.indexOf(0xe382) >= 0
				|| headText.equalsIgnoreCase("[AlveMex]") || headText.equalsIgnoreCase("【AlveMex】");
		// A clear marker is enough by itself; without one, both the heading test and an exact
		// LEGACY_CLEAR match on the body are needed.
		return new Notice(head, body, clearMarker(marker) || (isClear && LEGACY_CLEAR.matcher(body.getString().strip()).matches()));
	}
	static Discord discord(Component line, String marker, boolean strict) {
		String text = line.getString();
		DiscordWire.Profile v4 = DiscordWire.decode(marker);
		if (v4 != null) {
			int line1 = text.indexOf('\n');
			// The encoded form puts the message after the first newline; with no newline, or only
			// blank content, there is nothing to show.
			if (line1 < 0) return null;
			Component message = DiscordText.content(text.substring(line1 + 1), v4);
			if (message.getString().isBlank()) return null;
			return new Discord(Component.m_237113_(v4.display()).m_130938_(s -> s.m_178520_(0xaaaaaa)),
					message, v4.avatar(), v4);
		}
		String nick = null, body = null, avatar = "";
		String prefix = marker == null ? "" : marker.startsWith(DISCORD_V3) ? DISCORD_V3
				: marker.startsWith(DISCORD_V2) ? DISCORD_V2 : marker.startsWith(DISCORD_V1) ? DISCORD_V1 : "";
		// Markers of 1000 chars or more are ignored. Bad Base64 throws IllegalArgumentException,
		// which leaves nick or body null so the fallback below runs.
		if (!prefix.isEmpty() && marker.length() < 1000) try {
			String payload = marker.substring(prefix.length());
			// Only v3 carries an avatar after '|'; the limit -1 keeps a trailing empty field, so
			// "nick|" still gives two parts.
			String[] parts = prefix.equals(DISCORD_V3) ? payload.split("\\|", -1) : new String[]{payload};
			nick = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8).strip();
			// A bad or rejected avatar leaves avatar as "" without discarding the nick.
			if (parts.length == 2 && !parts[1].isEmpty()) try {
				String url = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
				if (DiscordFaces.valid(url)) avatar = url;
			} catch (IllegalArgumentException ignored) {}
			int line1 = text.indexOf('\n');
			if (line1 >= 0) body = text.substring(line1 + 1);
		} catch (IllegalArgumentException ignored) {}
		if (nick == null || nick.isBlank() || body == null) {
			if (strict) return null;
			Matcher tag = DISCORD_TAG.matcher(STRIP_LEFT.matcher(text).replaceFirst(""));
			if (!tag.find()) return null;
			text = STRIP_LEFT.matcher(tag.replaceFirst("")).replaceFirst("");
			int line2 = text.indexOf('\n');
			Matcher fallback = DISCORD_INLINE.matcher(text);
			// "Ana\nhello: x" fails the inline form because the name cannot cross a newline, so
			// the line split gives the nick "Ana" and the body "hello: x".
			if (fallback.matches()) { nick = fallback.group(1); body = fallback.group(2); }
			else if (line2 > 0) { nick = text.substring(0, line2); body = text.substring(line2 + 1); }
		}
		if (nick == null || body == null) return null;
		nick = nick.replaceAll("[\\p{Cntrl}\\p{Cf}]", "").strip();
		body = STRIP_LEFT.matcher(body.replace("\r", "")).replaceFirst("");
		// Stripping control and format chars can leave the nick empty, and that case is rejected
		// here.
		if (nick.isEmpty() || nick.length() > 80 || body.isBlank()) return null;
		return new Discord(Component.m_237113_(nick).m_130938_(s -> s.m_131148_(TextColor.m_131266_(0xaaaaaa))),
				Component.m_237113_(body).m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(DISCORD_BLUE))), avatar, null);
	}
	/** Applies interaction only when the live UUID is known. */
	static Component inlineNicks(Component line, Function<String, UUID> resolve) {
		String text = line.getString();
		MutableComponent out = Component.m_237119_();
		int last = 0;
		Matcher match = NICK.matcher(text);
		while (match.find()) {
			// Unresolved names are skipped and stay in the pending slice that starts at last.
			UUID id = resolve.apply(match.group());
			if (id == null) continue;
			// The nick takes the style of the first styled part inside its range.
			Style inferred = AlveMexChatText.sliceRange(line, match.start(), match.end())
					.m_7451_((style, ignored) -> Optional.of(style), Style.f_131099_).orElse(Style.f_131099_);
			// Names already inside a fixed span or a URL link are left as they are.
			if (AlveMexChatInline.fixed(inferred) || inferred.m_131182_() != null
					&& inferred.m_131182_().m_130622_() == ClickEvent.Action.OPEN_URL) continue;
			out.m_7220_(AlveMexChatText.sliceRange(line, last, match.start()))
					.m_7220_(Component.m_237113_(match.group())
							.m_6270_(inferred.m_131138_("stfhead:" + id)));
			last = match.end();
		}
		// When nothing was replaced, the original line is returned unchanged.
		return last == 0 ? line : out.m_7220_(AlveMexChatText.slice(line, last));
	}
}
