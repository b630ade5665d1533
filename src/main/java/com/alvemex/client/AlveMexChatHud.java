/*
 * Replaces the vanilla chat panel, in multiplayer only, with a history of chat cards. accept turns
 * each received chat event into an Entry, parsing plugin-tagged lines, Discord relays and system
 * notices, and merges it into the previous card when AlveMexChatGrouping.merge accepts their
 * source keys. drawChatOverlay cancels the vanilla panel and calls render, which copies HISTORY
 * under its lock, lays the cards out through rows and LINE_CACHE, and paints them from the bottom
 * up. While a card is hovered, render records Hotspot rectangles, which styleAt, mediaAt, itemAt
 * and clickInteractive read until the next frame rebuilds them. Scroll, hover animation and
 * scrollbar drag are static state shared by render and the mouse handlers; onDisconnect and
 * clearBoth reset it.
 */
package com.alvemex.client;

import com.mojang.authlib.GameProfile;
import com.alvemex.discord.DiscordWire;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlveMexChatHud {
    /**
     * Caps the number of cards, not segments, in HISTORY; when a new card brings the count to 151,
     * the oldest card is dropped together with its cached lines and hover state.
     */
    private static final int HISTORY_LIMIT = 150;
    /**
     * Sets how long a card stays in the closed panel after its last update; fadeAt keeps full
     * alpha for the first 9600 ms and eases out over the last 2400 ms.
     */
    private static final long CLOSED_DURATION_MS = 12000L;
    /**
     * Pairs one wrapped line with the time of the segment it came from, so each merged segment of
     * a card can fade on its own.
     */
    private record TimedLine(AlveMexChatMedia.RichLine line, long time) {}
    /**
     * Holds the fields decoded from an alvemex-chat| insertion; start and end are character
     * offsets of the tagged text within the component's plain string.
     */
    private record TaggedChannel(String channel, int start, int end, Component icon, String clanTag, String nickColor1,
            String nickColor2, String messageColor1, String messageColor2, String format, String animation,
            UUID sender, String reaction) {}
    /**
     * One received message inside a card; id is the LINE_CACHE key and time drives per-segment
     * fading in the closed panel.
     */
    private record Segment(Component body, long id, long time) {}
    /**
     * Geometry of the open panel's scrollbar; maxSteps holds the maximum scroll offset in pixels,
     * as computed in scrollbarState.
     */
    private record ScrollbarState(int trackX, int trackWidth, int trackTop, int trackBottom, int thumbHeight,
            int maxSteps) {}
    /**
     * Layout of one card for the current frame: its wrapped lines, total height including reaction
     * controls, text origin and avatar size.
     */
    private record RowData(Entry entry, List<TimedLine> lines, int rowHeight, int textX, int avatarSize,
            ChatCardControls.Layout reactions) {}
    /**
     * Result of parsePluginPlayerLine, which accept copies field by field into a player card.
     */
    private record ParsedSystemPlayer(UUID sender, Component author, Component body, Component channelIcon,
            String clanTag, String animation, String channel, String reaction) {}
    /**
     * Screen rectangle recorded during render for hit testing; the bounds are half-open, so x2 and
     * y2 lie outside it.
     */
    private record Hotspot(int x1, int y1, int x2, int y2, Style style, String media, ItemStack item) {
        boolean contains(double x, double y) { return x >= x1 && x < x2 && y >= y1 && y < y2; }
    }
    /**
     * One chat card. body is its parts joined by newlines, length counts their characters plus one
     * per join, and source is the grouping key that merge compares.
     */
    private record Entry(
            Component author, Component body, UUID sender, Component channelIcon, String clanTag, String animation,
            long id, long started, long updated, boolean player, String source, int length, String reaction,
            List<Segment> parts, DiscordWire.Profile profile) {
        /**
         * A card counts as Discord only through the discord: prefix that accept writes into
         * source.
         */
        boolean discord() { return source.startsWith("discord:"); }
        /**
         * A prefix card is a non-player, non-Discord card that carries a heading icon; it draws
         * that icon instead of an avatar, and rows gives it no avatar space.
         */
        boolean prefix() { return !player && !discord() && channelIcon != null; }
        boolean profileAvatar() { return player || discord(); }
    }
    /**
     * A cached wrap stays valid only while body is the same object (identity, not equality) and
     * the width is unchanged; see wrapPart.
     */
    private record CachedLines(Component body, int width, List<AlveMexChatMedia.RichLine> lines) {}
    private AlveMexChatHud() {}

    /**
     * Cards in arrival order, oldest first. Every read and write locks on this list, and render
     * works on a copy taken under the lock.
     */
    private static final List<Entry> HISTORY = new ArrayList<>();
    /**
     * Hover progress from 0 to 1 per card id; it eases up each frame while the card is hovered and
     * is removed as soon as it is not.
     */
    private static final java.util.Map<Long, Float> HOVER_ANIM = new java.util.HashMap<>();
    /**
     * ARGB colours: the panel and row fills are translucent, and the HOVER_ trio feeds the
     * animated hover glow through blend.
     */
    private static final int OPEN_PANEL = 0x50000000;
    private static final int OPEN_ROW = 0x18000000;
    private static final int TEXT = 0xFFF4F7FA;
    private static final int SECONDARY = 0xFFA8C1D6;
    private static final int HOVER_A = 0xFFAE99FA;
    private static final int HOVER_B = 0xFF7E61E7;
    private static final int HOVER_C = 0xFF6E6CFD;
    private static final ResourceLocation CHAT_ICON = new ResourceLocation("alvemex", "textures/gui/chat_icon.png");
    private static final ResourceLocation SERVER_ICON = new ResourceLocation("alvemex", "textures/gui/server_icon_chat.png");
    private static final ResourceLocation DISCORD_ICON = new ResourceLocation("alvemex", "textures/gui/icone-discord.png");
    /**
     * DISCORD_LOGO_SIZE is the width of the Discord logo in pixels. DISCORD_PROFILE_OFFSET is the
     * gap from the logo to the face; rows and paintCardLeading both use it, so the text starts
     * after the face.
     */
    private static final int DISCORD_LOGO_SIZE = 10;
    private static final int DISCORD_PROFILE_OFFSET = 14;

    /**
     * scroll is the pixel offset up from the newest content, where 0 shows the bottom.
     * scrollMaximum is written by each open frame and clamps moveScroll. The hit fields hold the
     * visible bounds of the hovered card, and addHotspot clips to them.
     */
    private static int scroll = 0, scrollMaximum, hitLeft, hitTop, hitRight, hitBottom;
    /**
     * entryId is one counter for all segment ids, and a new card reuses its first segment's id.
     * commandSequence and commandUntil describe the window opened by beginCommand.
     */
    private static long entryId, commandSequence, commandUntil;
    /**
     * Eased thumb position: 0 is the top of the track (oldest content) and 1 is the bottom
     * (newest).
     */
    private static float scrollThumbVisual = 0.0F;
    private static double mouseX = -1.0D, mouseY = -1.0D;
    private static boolean draggingScrollbar = false, scrollbarHovered = false;

    /**
     * Pairs of channel name and header glyph; activeChannel indexes this table, and render draws
     * the glyph over the chat icon.
     */
    private static final String[][] CHANNELS = {
            {"local", "\ue00e"}, {"global", "\ue00d"}, {"premium", "\ue010"},
            {"clan", "\ue05c"}, {"staff", "\ue063"}
    };
    private static int activeChannel = 0;
    private static final List<Hotspot> HOTSPOTS = new ArrayList<>();
    /**
     * Matches http or https URLs up to whitespace or an angle bracket; captureHeader gives plain
     * matches an OPEN_URL click.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("(?i)https?://[^\\s<>]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    /**
     * Drops every cached wrap, so the next render wraps all bodies again.
     */
    static void invalidateLayouts() { LINE_CACHE.clear(); }

    /** Wrapped lines per segment id, reused while the body and wrap width are unchanged. */
    private static final java.util.Map<Long, CachedLines> LINE_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /** Opens a short window in which system replies are grouped as output of the same command. */
    static void beginCommand() {
        // Each call starts a new group number, so replies to separate commands get different
        // command: sources and do not merge with each other.
        commandSequence++;
        // Replies that arrive within 1.5 s of this call count as output of the command; see
        // systemSource.
        commandUntil = System.currentTimeMillis() + 1_500L;
    }

    /**
     * Maps a lower-cased player name to its UUID. Insertion order means trimming removes the names
     * that were added first.
     */
    private static final java.util.Map<String, UUID> SEEN_PROFILES = new java.util.LinkedHashMap<>();

    /**
     * Adds the local player's profile and every profile in the connection's player list, then
     * trims the map to 2048 names by evicting from the head.
     */
    private static void rememberProfiles(Minecraft minecraft) {
        if (minecraft == null) return;
        if (minecraft.f_91074_ != null) rememberProfile(minecraft.f_91074_.m_36316_());
        ClientPacketListener connection = minecraft.m_91403_();
        if (connection != null) for (PlayerInfo player : connection.m_105142_()) rememberProfile(player.m_105312_());
        while (SEEN_PROFILES.size() > 2_048) SEEN_PROFILES.remove(SEEN_PROFILES.keySet().iterator().next());
    }

    private static void rememberProfile(GameProfile profile) {
        // Skips profiles without a name or id. A repeated name replaces the UUID but keeps its
        // original position in the eviction order.
        if (profile.getName() != null && profile.getId() != null) SEEN_PROFILES.put(profile.getName().toLowerCase(Locale.ROOT), profile.getId());
    }

    /**
     * Refreshes the name cache, then lets SystemPresentation.inlineNicks resolve names in a system
     * body to UUIDs through a case-insensitive lookup.
     */
    private static Component inlinePluginPlayers(Component body) {
        rememberProfiles(Minecraft.m_91087_());
        return SystemPresentation.inlineNicks(body, name -> SEEN_PROFILES.get(name.toLowerCase(Locale.ROOT)));
    }

    /** Clears the AlveMex history and the vanilla chat messages. */
    static void clearBoth() {
        clearHistory();
        Minecraft minecraft = Minecraft.m_91087_();
        // Also clears the vanilla chat component when the GUI exists, so neither history keeps the
        // old lines.
        if (minecraft != null && minecraft.f_91065_ != null) minecraft.f_91065_.m_93076_().m_93795_(false);
    }

    /**
     * ASCII letters, digits and underscore; these are the characters that count as part of a
     * player name when a match's boundaries are checked.
     */
    private static boolean isNameChar(char character) {
        return character == '_' || character >= 'A' && character <= 'Z'
                || character >= 'a' && character <= 'z' || character >= '0' && character <= '9';
    }

    /**
     * Walks the component tree recursively to detect command feedback: a translatable key under
     * command. or brigadier., or a click event with the SUGGEST_COMMAND action on text that
     * contains the <-- error marker.
     */
    private static boolean commandError(Component body) {
        var content = body.m_214077_();
        if (content instanceof TranslatableContents text) {
            String key = text.m_237508_();
            if (key.startsWith("command.") || key.startsWith("brigadier.")) return true;
        }
        if (body.m_7383_().m_131182_() != null
                && body.m_7383_().m_131182_().m_130622_() == ClickEvent.Action.SUGGEST_COMMAND
                && body.getString().contains("<--")) return true;
        // Siblings are checked as well, so a marker in any nested part marks the whole message.
        for (Component sibling : body.m_7360_()) if (commandError(sibling)) return true;
        return false;
    }

    /**
     * Chooses the grouping key for a system line. For example, with commandSequence 7, a command
     * error 1 s after beginCommand gets command:7 and joins other output of that command; the same
     * error 2 s later gets command-error.
     */
    private static String systemSource(Component body, String plain, long now) {
        boolean commandFeedback = commandError(body) || plain.contains("<--[AQUI]")
                || plain.contains("<--[HERE]");
        if (commandFeedback) return now <= commandUntil ? "command:" + commandSequence : "command-error";
        // A non-empty AlveMexChatGrouping prefix takes precedence over translation keys.
        String alveMexSource = AlveMexChatGrouping.prefix(plain);
        if (!alveMexSource.isEmpty()) return alveMexSource;
        var content = body.m_214077_();
        if (content instanceof TranslatableContents text) {
            String key = text.m_237508_();
            // Vanilla chat, multiplayer and death messages get the empty source.
            if (key.startsWith("chat.type.") || key.startsWith("multiplayer.")
                    || key.startsWith("death.")) return "";
            // Other translatable messages group by their key, as system: followed by the key.
            return "system:" + key;
        }
        // Untranslated lines inside the command window join that command's group; otherwise they
        // get the empty source.
        return now <= commandUntil ? "command:" + commandSequence : "";
    }

    /** Records a received chat or system message in the HUD history, merging it into the last card when grouped. */
    static void accept(ClientChatReceivedEvent event) {
        // Events already cancelled by another listener are not recorded.
        if (event.isCanceled()) return;
        // Outside multiplayer the message is left entirely to vanilla chat.
        if (!multiplayer(Minecraft.m_91087_())) return;
        String plainMessage = event.getMessage() == null ? "" : event.getMessage().getString();
        // System lines that DiscordItemPreview consumes are cancelled and never reach either chat.
        if (event instanceof ClientChatReceivedEvent.System && DiscordItemPreview.consume(plainMessage)) {
            event.setCanceled(true);
            return;
        }
        // A control line: the suffix names the active channel, which only changes the header
        // glyph. The line itself is cancelled and never shown.
        if (plainMessage.startsWith("ALVEMEX_CHANNEL_ACTIVE:")) {
            setActiveChannel(plainMessage.substring("ALVEMEX_CHANNEL_ACTIVE:".length()));
            event.setCanceled(true);
            return;
        }
        // Action-bar messages are left to vanilla.
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) return;
        boolean player = event instanceof ClientChatReceivedEvent.Player;
        // Null or blank messages produce no card.
        if (isNonChatVisualMessage(event)) return;
        UUID sender = player ? event.getSender() : null;
        Component prefix = null, author;
        Component body;
        // Defaults for vanilla and system lines; plugin and Discord parsing overwrite them.
        String pluginClan = "", pluginAnimation = "none", pluginChannel = "", pluginReaction = "";
        boolean discord = false;
        DiscordWire.Profile discordProfile = null;
        if (player) {
            // For signed player chat, the author comes from the bound chat type and the body from
            // the signed message content; if that content is empty, the full event message is
            // used.
            author = event.getBoundChatType().f_240886_();
            pluginChannel = "vanilla";
            body = ((ClientChatReceivedEvent.Player) event).getPlayerChatMessage().m_245692_();
            if (body.getString().isEmpty()) body = event.getMessage();
        } else {
            // Discord relay detection first runs on the raw message with its wire data, then on
            // the normalised plugin form without it.
            String wire = SystemPresentation.wire(event.getMessage());
            Component message = SystemPresentation.normalizedPlugin(event.getMessage());
            SystemPresentation.Discord relay = SystemPresentation.discord(event.getMessage(), wire, true);
            if (relay == null) relay = SystemPresentation.discord(message, "", false);
            if (relay != null) {
                discord = true;
                author = relay.author();
                body = relay.body();
                // For Discord cards the clanTag slot holds the avatar key that paintCardLeading
                // passes to DiscordFaces.draw.
                pluginClan = relay.avatar();
                discordProfile = relay.profile();
            } else {
            // A plugin line tagged with alvemex-chat| becomes a player card with the sender, icon,
            // clan, animation, channel and reaction decoded from the tag.
            ParsedSystemPlayer parsed = parsePluginPlayerLine(message);
            if (parsed != null) {
                player = true;
                sender = parsed.sender();
                author = parsed.author();
                body = parsed.body();
                prefix = parsed.channelIcon();
                pluginClan = parsed.clanTag();
                pluginAnimation = parsed.animation();
                pluginChannel = parsed.channel();
                pluginReaction = parsed.reaction();
            } else {
                // Any other system line is a notice: its heading becomes the prefix icon, and a
                // notice flagged as clear wipes both histories before this line is recorded.
                SystemPresentation.Notice notice = SystemPresentation.notice(message, wire);
                if (notice.clear()) clearBoth();
                author = Component.m_237119_();
                prefix = notice.heading();
                body = inlinePluginPlayers(notice.body());
            }
            }
        }
        // A player line without an icon may still carry a plugin prefix inside its author; that
        // prefix is split off into the icon slot.
        if (player && prefix == null) {
            AlveMexChatText.Extracted extracted = AlveMexChatText.extractPluginPrefix(author);
            if (extracted != null) { prefix = extracted.prefix(); author = extracted.rest(); }
        }
        // A body that is empty after parsing adds nothing.
        if (body == null || body.getString().isEmpty()) return;

        long now = System.currentTimeMillis();
        // Builds the grouping key. Discord cards group by author, avatar key and profile; player
        // cards by sender UUID (or author text when unknown), channel and animation; prefix cards
        // by heading text; anything else through systemSource.
        String source = discord ? "discord:" + author.getString() + "|" + pluginClan
                + (discordProfile == null ? "" : "|" + discordProfile.user() + "|" + discordProfile.channel())
                : player ? "player:" + (sender == null ? author.getString() : sender) + ":"
                + pluginChannel + ":" + pluginAnimation
                : prefix != null ? "prefix:" + prefix.getString()
                : systemSource(event.getMessage(), body.getString(), now);
        int charactersAdded = body.getString().length();
        // The whole read-modify-write of the last card runs under the HISTORY lock, so render
        // never copies a half-updated list.
        synchronized (HISTORY) {
            Entry previous = HISTORY.isEmpty() ? null : HISTORY.get(HISTORY.size() - 1);
            // The segment id is taken before it is known whether the segment merges, which keeps
            // ids unique across both cards and segments.
            Segment segment = new Segment(body, ++entryId, now);
            // merge receives the previous source and update time and the combined length including
            // the newline; a 40-character card plus a 20-character line gives 61.
            if (previous != null && AlveMexChatGrouping.merge(
                    previous.source, source, previous.updated, now, previous.length + charactersAdded + 1)) {
                // A newline component is placed between the previous body and the new one, so each
                // segment starts on its own line.
                Component combinedBody = previous.body.m_6881_()
                        .m_7220_(Component.m_237113_("\n").m_6270_(Style.f_131099_)).m_7220_(body);
                List<Segment> parts = new ArrayList<>(previous.parts);
                parts.add(segment);
                // The merged card keeps its id, start time, author, icon, flags and source. It
                // takes the first known sender, keeps an existing valid reaction, and takes this
                // message's Discord profile.
                HISTORY.set(HISTORY.size() - 1, new Entry(previous.author, combinedBody, previous.sender == null ? sender : previous.sender,
                        previous.channelIcon, previous.clanTag, previous.animation, previous.id,
                        previous.started, now, previous.player, previous.source, previous.length + charactersAdded + 1,
                        ChatCardControls.valid(previous.reaction) ? previous.reaction : pluginReaction, List.copyOf(parts), discordProfile));
            } else {
                // A new card's id equals its first segment's id.
                HISTORY.add(new Entry(author, body, sender, prefix, pluginClan, pluginAnimation, segment.id,
                        now, now, player, source, charactersAdded, pluginReaction, List.of(segment), discordProfile));
                // Each add evicts at most one card. The evicted card's segment wraps and hover
                // entry are removed as well, so neither map keeps ids that no card uses.
                if (HISTORY.size() > HISTORY_LIMIT) {
                    Entry removed = HISTORY.remove(0);
                    for (Segment removedSegment : removed.parts) LINE_CACHE.remove(removedSegment.id);
                    HOVER_ANIM.remove(removed.id);
                }
            }
        }
    }

    /**
     * Visits the styled runs in order while tracking the plain-text offset, and stops at the first
     * run whose insertion starts with alvemex-chat|. Split fields, empty ones kept: 1 channel, 2
     * Base64url clan tag, 3–4 nick colours, 5–6 message colours, 7 format, 8 animation, 9 sender
     * UUID, 10 reaction.
     */
    private static TaggedChannel findTaggedChannel(Component body) {
        int[] offset = new int[1];
        TaggedChannel[] result = new TaggedChannel[1];
        body.m_7451_((style, text) -> {
            String click = style.m_131189_();
            if (click != null && click.startsWith("alvemex-chat|")) {
                String[] parts = click.split("\\|", -1);
                // A tagged run with empty text is skipped, and its length still counts toward the
                // offset.
                if (parts.length >= 2 && !text.isEmpty()) {
                    String clan = "";
                    if (parts.length >= 3 && !parts[2].isEmpty()) {
                        // An invalid Base64 clan tag leaves the clan empty instead of rejecting
                        // the line.
                        try { clan = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8); }
                        catch (IllegalArgumentException ignored) {}
                    }
                    // The icon keeps the tagged run's style, minus its insertion and recoloured
                    // white, with surrounding spaces trimmed.
                    Component icon = Component.m_237113_(text.trim())
                            .m_6270_(style.m_131138_(null).m_131148_(TextColor.m_131266_(0xFFFFFF)));
                    result[0] = new TaggedChannel(parts[1], offset[0], offset[0] + text.length(), icon, clan,
                            parts.length > 3 ? parts[3] : "", parts.length > 4 ? parts[4] : "",
                            parts.length > 5 ? parts[5] : "", parts.length > 6 ? parts[6] : "",
                            parts.length > 7 ? parts[7] : "default",
                            parts.length > 8 ? parts[8] : "none",
                            parts.length > 9 ? parsePlayerId(parts[9]) : null,
                            parts.length > 10 && ChatCardControls.valid(parts[10]) ? parts[10] : "");
                    // Returning a present value ends the visit, so only the first tagged run is
                    // used and the offset is not advanced past it.
                    return java.util.Optional.of(Boolean.TRUE);
                }
            }
            offset[0] += text.length();
            return java.util.Optional.<Boolean>empty();
        }, Style.f_131099_);
        return result[0];
    }

    /**
     * Returns null for any text that is not a valid UUID, so a bad tag field only loses the
     * sender.
     */
    private static UUID parsePlayerId(String raw) {
        try { return UUID.fromString(raw); } catch (IllegalArgumentException ignored) { return null; }
    }

    /** Parses a plugin line tagged with a {@code alvemex-chat|} insertion into author, body and channel data.
     * The separator after the tag is {@code ": "}, {@code " » "} or {@code ":"}; the body omits the tag,
     * author and separator. */
    private static ParsedSystemPlayer parsePluginPlayerLine(Component full) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A live connection is required because the sender is resolved through its player list.
        if (minecraft == null || minecraft.m_91403_() == null || full == null) return null;
        String plain = full.getString();
        if (plain.isBlank()) return null;
        TaggedChannel taggedChannel = findTaggedChannel(full);
        if (taggedChannel == null) return null;

        // The separator search starts after the tag and tries ": ", then " » ", then a bare ":".
        // For example, in "[icon] Steve: hi" the ": " after Steve is chosen with length 2, so the
        // body starts at "hi".
        int separator = -1, separatorLength = 0;
        int colon = plain.indexOf(": ", taggedChannel.end);
        if (colon >= 0) { separator = colon; separatorLength = 2; }
        else {
            int spacedGuillemet = plain.indexOf(" » ", taggedChannel.end);
            if (spacedGuillemet >= 0) { separator = spacedGuillemet; separatorLength = 3; }
            else {
                int compact = plain.indexOf(':', taggedChannel.end);
                if (compact >= 0) { separator = compact; separatorLength = 1; }
            }
        }
        // Without a separator there is no author, so the line is not treated as player chat.
        if (separator <= 0) return null;

        // A UUID from the tag is looked up in the player list, where it may be absent.
        PlayerInfo sender = taggedChannel.sender == null ? null : minecraft.m_91403_().m_104949_(taggedChannel.sender);
        int senderEnd = -1;
        String beforeSeparator = plain.substring(0, separator);
        String lower = beforeSeparator.toLowerCase(Locale.ROOT);
        if (taggedChannel.end > separator) return null;
        // Only when the tag has no UUID, the text before the separator is searched for listed
        // names, case-insensitively and on whole-word boundaries; the match ending furthest right
        // wins. For "Clan Bob Alice: hi" with both listed, Alice wins (ending at 14, Bob at 8).
        if (sender == null && taggedChannel.sender == null) {
            for (PlayerInfo player : minecraft.m_91403_().m_105142_()) {
                String name = player.m_105312_().getName();
                if (name == null || name.isBlank()) continue;
                // Only the last occurrence of each name is tested.
                int index = lower.lastIndexOf(name.toLowerCase(Locale.ROOT));
                if (index < 0 || index > 0 && isNameChar(beforeSeparator.charAt(index - 1))) continue;
                int end = index + name.length();
                if (end < beforeSeparator.length() && isNameChar(beforeSeparator.charAt(end))) continue;
                if (sender != null && end <= senderEnd) continue;
                sender = player; senderEnd = end;
            }
        }

        // The author slice starts after the tag and any whitespace following it, so the icon text
        // is not repeated in the author.
        int chatTypeStart = 0;
        Component prefix = null;
        String pluginClan = "";
        if (taggedChannel != null && taggedChannel.end <= separator) {
            chatTypeStart = taggedChannel.end;
            while (chatTypeStart < separator && Character.isWhitespace(plain.charAt(chatTypeStart))) chatTypeStart++;
            prefix = taggedChannel.icon;
            pluginClan = taggedChannel.clanTag;
        }
        Component author = AlveMexChatText.sliceRange(full, chatTypeStart, separator);
        Component body = AlveMexChatText.slice(full, separator + separatorLength);
        if (prefix == null) {
            AlveMexChatText.Extracted extracted = AlveMexChatText.extractPluginPrefix(author);
            if (extracted != null) { prefix = extracted.prefix(); author = extracted.rest(); }
        }
        // Nick colours apply only to the sender's name inside the author, found by its last
        // case-insensitive occurrence.
        if (taggedChannel != null && taggedChannel.end <= separator) {
            String authorPlain = author.getString();
            String senderName = sender == null ? null : sender.m_105312_().getName();
            int nameStart = senderName == null ? -1 : authorPlain.toLowerCase(Locale.ROOT)
                    .lastIndexOf(senderName.toLowerCase(Locale.ROOT));
            if (senderName != null && nameStart >= 0) {
                author = applyChatStyle(author, nameStart, nameStart + senderName.length(),
                        taggedChannel.nickColor1(), taggedChannel.nickColor2(), "default");
            }
            // The format titule is applied to the body as default. Animations with the tp_ prefix
            // leave the body uncoloured.
            String messageFormat = taggedChannel.format().equalsIgnoreCase("titule") ? "default" : taggedChannel.format();
            if (!taggedChannel.animation().startsWith("tp_"))
                body = applyChatStyle(body, 0, body.getString().length(), taggedChannel.messageColor1(),
                        taggedChannel.messageColor2(), messageFormat);
        }
        // A tp_ animation is passed on without its prefix, and the $RAINBOW$ message colour turns
        // into the rainbow animation.
        String clientAnimation = taggedChannel == null ? "none" : taggedChannel.animation();
        if (clientAnimation.startsWith("tp_")) clientAnimation = clientAnimation.substring(3);
        else if (taggedChannel != null && "$RAINBOW$".equalsIgnoreCase(taggedChannel.messageColor1()))
            clientAnimation = "rainbow";
        // The UUID from the tag takes precedence over the name match for the card's sender.
        return new ParsedSystemPlayer(taggedChannel.sender != null ? taggedChannel.sender
                : sender == null ? null : sender.m_105312_().getId(), author, body, prefix, pluginClan,
                clientAnimation, taggedChannel.channel, taggedChannel.reaction);
    }

    /** Applies a colour, two-colour gradient, rainbow, or bold/italic format to the characters in
     * {@code [start, end)}; parts marked as fixed inline content are left unchanged. */
    private static Component applyChatStyle(Component source, int start, int end, String first, String second, String format) {
        if (source == null || start >= end) return source;
        String c1 = first == null ? "" : first.trim(), c2 = second == null ? "" : second.trim();
        String textFormat = format == null ? "" : format.toLowerCase(Locale.ROOT);
        // A gradient needs both colours to be non-blank. The $RAINBOW$ marker in the first colour
        // overrides both the gradient and a flat colour.
        boolean gradient = !c2.isBlank() && !c1.isBlank();
        boolean rainbow = "$RAINBOW$".equalsIgnoreCase(c1);
        int one = parseHexColor(c1), two = parseHexColor(c2);
        // With no usable colour, no rainbow and no bold or italic format, the source component is
        // returned unchanged.
        if (!rainbow && one < 0 && !"bold".equals(textFormat) && !"italic".equals(textFormat)) return source;
        MutableComponent output = Component.m_237119_();
        int[] position = new int[1];
        // Rebuilds the component run by run while tracking absolute character offsets, so the
        // range [start, end) can cut across runs.
        source.m_7451_((wrappedStyle, text) -> {
            int base = position[0], next = base + text.length();
            if (AlveMexChatInline.fixed(wrappedStyle)) {
                output.m_7220_(Component.m_237113_(text).m_6270_(wrappedStyle));
                position[0] = next;
                return java.util.Optional.empty();
            }
            // Selected characters of a gradient or rainbow each become their own component. Every
            // other stretch is emitted as one component per contiguous selected or unselected
            // span.
            for (int offset = 0; offset < text.length();) {
                int absolute = base + offset;
                boolean selected = absolute >= start && absolute < end;
                Style styled = wrappedStyle;
                if (selected) {
                    if ("bold".equals(textFormat)) styled = styled.m_131136_(true);
                    else if ("italic".equals(textFormat)) styled = styled.m_131155_(true);
                    if (rainbow || gradient && one >= 0 && two >= 0) {
                        // ratio goes from 0 at start to 1 at end−1; five characters get 0, .25,
                        // .5, .75 and 1. A single character divides by max(1, 0) = 1 and gets 0.
                        double ratio = (absolute - start) / (double) Math.max(1, end - start - 1);
                        // Rainbow sweeps hue from 0 to 0.86 at fixed saturation and brightness.
                        // The gradient interpolates each channel linearly and rounds; #FF0000 to
                        // #0000FF at 0.5 gives red 128 and blue 128.
                        int rgb = rainbow ? Color.HSBtoRGB((float) (ratio * 0.86D), 0.78F, 1.0F) & 0xFFFFFF
                                : ((int) Math.round(((one >>> 16) & 255) * (1 - ratio) + ((two >>> 16) & 255) * ratio) << 16)
                                | ((int) Math.round(((one >>> 8) & 255) * (1 - ratio) + ((two >>> 8) & 255) * ratio) << 8)
                                | (int) Math.round((one & 255) * (1 - ratio) + (two & 255) * ratio);
                        styled = styled.m_131148_(TextColor.m_131266_(rgb));
                    } else if (one >= 0) styled = styled.m_131148_(TextColor.m_131266_(one));
                }
                int end2 = offset + 1;
                // Unselected runs and flat-colour runs grow while the selection state stays the
                // same.
                if (!selected || !rainbow && (!gradient || one < 0 || two < 0))
                    while (end2 < text.length() && ((base + end2 >= start && base + end2 < end) == selected)) end2++;
                output.m_7220_(Component.m_237113_(text.substring(offset, end2)).m_6270_(styled));
                offset = end2;
            }
            position[0] = next;
            return java.util.Optional.empty();
        }, Style.f_131099_);
        return output;
    }

    /**
     * Accepts only # followed by exactly six hex digits. Anything else, including blank or
     * $RAINBOW$, gives −1, which callers read as no colour.
     */
    private static int parseHexColor(String value) {
        if (value == null || !value.matches("#[a-fA-F0-9]{6}")) return -1;
        try { return Integer.parseInt(value.substring(1), 16); } catch (NumberFormatException e) { return -1; }
    }

    private static boolean isNonChatVisualMessage(ClientChatReceivedEvent event) {
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) return true;
        return event.getMessage() == null || event.getMessage().getString().isBlank();
    }

    /**
     * Leaving a server drops all per-session state: history, known names, Discord faces and
     * previews, wire data and permission state.
     */
    @SubscribeEvent
    public static void onDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        clearHistory();
        SEEN_PROFILES.clear();
        DiscordFaces.clear();
        DiscordItemPreview.clear();
        AlveMexChatWire.clear();
        AlveMexTextPanel.clearPermissionState();
    }

    /**
     * Resets history, the wrap cache and scroll under the lock, then the frame state outside it:
     * command window, hover animation, hotspots, card controls and scrollbar drag.
     */
    private static void clearHistory() {
        synchronized (HISTORY) {
            HISTORY.clear();
            LINE_CACHE.clear();
            scrollMaximum = 0;
            scroll = 0;
        }
        commandUntil = 0L;
        HOVER_ANIM.clear();
        HOTSPOTS.clear();
        ChatCardControls.clear();
        scrollThumbVisual = 0.0F;
        draggingScrollbar = false;
    }

    /**
     * Replaces only the exact ChatScreen class, not subclasses, with AlveMexChatScreen and carries
     * over the draft text.
     */
    @SubscribeEvent
    public static void onOpenChat(ScreenEvent.Opening event) {
        if (!multiplayer(Minecraft.m_91087_())) return;
        if (event.getNewScreen() == null || event.getNewScreen().getClass() != ChatScreen.class) return;
        ChatScreen vanilla = (ChatScreen) event.getNewScreen();
        try {
            String draft = AlveMexChatReflection.initialText(vanilla);
            // scroll 0 shows the newest lines, and setting the thumb to 1, the bottom of the
            // track, stops it from easing in from an old position.
            event.setNewScreen(new AlveMexChatScreen(draft));
            scroll = 0;
            scrollThumbVisual = 1.0F;
        } catch (RuntimeException ignored) {
            // Keep the vanilla chat screen when the initial text cannot be read.
        }
    }

    /**
     * In multiplayer the vanilla chat panel overlay is always cancelled; the open layout is drawn
     * only when the current screen is AlveMexChatScreen.
     */
    @SubscribeEvent
    public static void drawChatOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CHAT_PANEL.id())) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!multiplayer(minecraft)) return;
        event.setCanceled(true);
        // The vanilla panel stays cancelled even when these checks skip drawing.
        if (minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) return;
        render(event.getGuiGraphics(), minecraft.f_91080_ instanceof AlveMexChatScreen);
    }

    /**
     * Every handler here returns early unless this holds, so in other sessions vanilla chat
     * behaves as usual.
     */
    private static boolean multiplayer(Minecraft minecraft) {
        return minecraft != null && !minecraft.m_91091_() && minecraft.m_91092_() == null
                && minecraft.m_91403_() != null && !minecraft.m_91403_().m_104910_().m_129531_();
    }

    public static int panelWidth(int screenWidth, int screenHeight) {
        return AlveMexChatLayout.of(screenWidth, screenHeight).width;
    }

    /**
     * Both delegate to AlveMexChatLayout, the same geometry render uses, so screen hit tests line
     * up with what is drawn.
     */
    public static boolean inside(int width, int height, double x, double y) {
        return AlveMexChatLayout.of(width, height).insidePanel(x, y);
    }

    public static void updateMouse(double x, double y) { mouseX = x; mouseY = y; }

    /**
     * Each step moves 18 pixels, and positive steps move toward older lines. The result is clamped
     * to the maximum from the last open frame: scroll 10, maximum 40 and two steps give min(40,
     * 46) = 40.
     */
    public static void moveScroll(int steps) {
        synchronized (HISTORY) {
            scroll = Math.max(0, Math.min(scrollMaximum, scroll + steps * 18));
        }
    }

    /**
     * Matches names case-insensitively; an unknown name leaves the current channel selected.
     */
    private static void setActiveChannel(String channel) {
        for (int index = 0; index < CHANNELS.length; index++) {
            if (CHANNELS[index][0].equalsIgnoreCase(channel)) {
                activeChannel = index;
                return;
            }
        }
    }

    /** Header channel button of the open chat: right click asks the server for the next channel,
     * left click for the previous one. */
    static boolean clickChannelButton(int screenWidth, int screenHeight, double x, double y, int button) {
        if (button != 0 && button != 1) return false;
        AlveMexChatLayout layout = AlveMexChatLayout.of(screenWidth, screenHeight);
        // The button exists only when the panel is at least 95 pixels tall, the same threshold
        // render uses for the header. It covers x 6 to 27 and y 2 to 24 from the panel's top-left
        // corner.
        if (layout.panelHeight < 95 || x < layout.x + 6 || x >= layout.x + 28
                || y < layout.panelTop + 2 || y >= layout.panelTop + 25) return false;
        Minecraft minecraft = Minecraft.m_91087_();
        // A click on the button is consumed even without a connection, so nothing underneath
        // reacts to it.
        if (minecraft.m_91403_() == null) return true;
        // The header glyph changes only when an ALVEMEX_CHANNEL_ACTIVE line arrives later, not on
        // the click itself.
        minecraft.m_91403_().m_246623_(button == 1 ? "starchat channel next" : "starchat channel prev");
        return true;
    }

    /** Returns the style of the most recently rendered styled hotspot under the cursor. */
    static Style styleAt(double mouseX, double mouseY) {
        // Card controls drawn over a row take precedence over the text beneath them.
        if (ChatCardControls.covers(mouseX, mouseY)) return null;
        // The search runs newest first, so where rectangles overlap, the hotspot added later in
        // the frame wins.
        for (int index = HOTSPOTS.size() - 1; index >= 0; index--) {
            Hotspot hotspot = HOTSPOTS.get(index);
            if (hotspot.contains(mouseX, mouseY) && hotspot.style() != null) return hotspot.style();
        }
        return null;
    }
    /**
     * Returns the media short code of the topmost hotspot under the cursor; it is null for styled
     * text and remote media, and the search does not fall through to hotspots beneath.
     */
    static String mediaAt(double mouseX, double mouseY) {
        if (ChatCardControls.covers(mouseX, mouseY)) return null;
        for (int index = HOTSPOTS.size() - 1; index >= 0; index--) {
            Hotspot hotspot = HOTSPOTS.get(index);
            if (hotspot.contains(mouseX, mouseY)) return hotspot.media();
        }
        return null;
    }
    /**
     * Same search as mediaAt, but returns the empty item stack instead of null when nothing is
     * hit.
     */
    static ItemStack itemAt(double mouseX, double mouseY) {
        if (ChatCardControls.covers(mouseX, mouseY)) return ItemStack.f_41583_;
        for (int index = HOTSPOTS.size() - 1; index >= 0; index--) {
            Hotspot hotspot = HOTSPOTS.get(index);
            if (hotspot.contains(mouseX, mouseY)) return hotspot.item();
        }
        return ItemStack.f_41583_;
    }

    /** Runs the click event of the rendered text under the cursor, if any. */
    static boolean clickInteractive(AlveMexChatScreen screen, double mouseX, double mouseY, int button) {
        // Only the left button activates, and only when the hotspot's style carries a click event.
        if (button != 0) return false;
        Style style = styleAt(mouseX, mouseY);
        return style != null && style.m_131182_() != null && screen.activateChatStyle(style);
    }

    private static void addHotspot(int x, int y, int width, int height, Style style, String media) {
        addHotspot(x, y, width, height, style, media, ItemStack.f_41583_);
    }

    /**
     * Clips the rectangle to the hovered card's visible bounds and keeps it only if it still has
     * area and does something: it holds an item or media code, or its style has a click event or a
     * non-null m_131186_ value.
     */
    private static void addHotspot(int x, int y, int width, int height, Style style, String media, ItemStack item) {
        if (width <= 0 || height <= 0) return;
        int left = Math.max(x, hitLeft), top = Math.max(y, hitTop);
        int right = Math.min(x + width, hitRight), bottom = Math.min(y + height, hitBottom);
        if (left < right && top < bottom
                && (!item.m_41619_() || media != null || style != null && (style.m_131182_() != null || style.m_131186_() != null))) {
            HOTSPOTS.add(new Hotspot(left, top, right, bottom, style, media, item));
        }
    }

    /**
     * Lays out hotspots along one line of text from left to right, measuring each piece at the
     * given scale. URL matches become separate hotspots and get an OPEN_URL click unless the run
     * already has one. Every hotspot is 11 pixels tall.
     */
    private static void captureHeader(Font font, Component line, int baseX, int y, float scale) {
        int[] offset = new int[1];
        line.m_7451_((style, text) -> {
            int start = 0;
            Matcher matcher = LINK_PATTERN.matcher(text);
            while (matcher.find()) {
                if (matcher.start() > start) {
                    double width = font.m_92852_(Component.m_237113_(text.substring(start, matcher.start())).m_6270_(style));
                    int scaledWidth = Math.round((float) width * scale);
                    addHotspot(baseX + offset[0], y, scaledWidth, 11, style, null);
                    offset[0] += scaledWidth;
                }
                String link = matcher.group();
                Style linkStyle = style.m_131182_() == null ? style.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, link)) : style;
                // The link's width is measured with the run's original style.
                double width = font.m_92852_(Component.m_237113_(link).m_6270_(style));
                int scaledWidth = Math.round((float) width * scale);
                addHotspot(baseX + offset[0], y, scaledWidth, 11, linkStyle, null);
                offset[0] += scaledWidth;
                start = matcher.end();
            }
            if (start < text.length()) {
                double width = font.m_92852_(Component.m_237113_(text.substring(start)).m_6270_(style));
                int scaledWidth = Math.round((float) width * scale);
                addHotspot(baseX + offset[0], y, scaledWidth, 11, style, null);
                offset[0] += scaledWidth;
            }
            return java.util.Optional.empty();
        }, Style.f_131099_);
    }

    /**
     * Follows the horizontal advance of a rich line: attachments and media are centred vertically
     * in the line, and text pieces go to captureHeader and advance by
     * AlveMexChatMedia.textAdvance.
     */
    private static void captureBody(Font font, AlveMexChatMedia.RichLine line, int baseX, int y, float scale) {
        float offset = 0.0F;
        for (var inline : line.parts()) if (inline.attachment() != null) {
            AlveMexChatInline.Part attachment = inline.attachment();
            int height = Math.round((float) attachment.height() * scale);
            // Centring uses integer division in unscaled units before scaling; a 9-unit line with
            // a 5-unit attachment starts 2 units down.
            int markerY = y + Math.round((float) Math.max(0, (line.height() - attachment.height()) / 2) * scale);
            addHotspot(baseX + Math.round(offset), markerY, Math.round((float) attachment.width(font) * scale), height, attachment.style(), null, attachment.item());
            offset += attachment.width(font) * scale;
        } else if (inline.isMedia()) {
            int height = Math.round((float) inline.media().inlineSize() * scale);
            int width = Math.round((float) inline.media().inlineWidth() * scale);
            int markerY = y + Math.round((float) Math.max(0, (line.height() - inline.media().inlineSize()) / 2) * scale);
            addHotspot(baseX + Math.round(offset), markerY, width, height, inline.style(), inline.media().remote() ? null : inline.media().shortCode());
            // Media advance by their inline width plus a 2-unit gap.
            offset += (inline.media().inlineWidth() + 2) * scale;
        } else if (inline.text() != null) {
            // Text in the minecraft:uniform font is measured at 1.26 times the row scale for hit
            // testing.
            float textScale = "minecraft:uniform".equals(inline.style().m_131192_().toString()) ? 1.26F : 1.0F;
            int adjustedY = y + Math.round(AlveMexChatMedia.textYOffset(font, line, inline.style()) * scale);
            // Fixed inline parts are hit-tested without their insertion.
            Style hitStyle = AlveMexChatInline.fixed(inline.style()) ? inline.style().m_131138_(null) : inline.style();
            captureHeader(font, Component.m_237113_(inline.text()).m_6270_(hitStyle), baseX + Math.round(offset), adjustedY, scale * textScale);
            offset += AlveMexChatMedia.textAdvance(font, inline.text(), inline.style()) * scale;
        }
    }

    /** Starts a scrollbar drag when the left button is pressed on the scrollbar track. */
    public static boolean mouseClicked(int width, int height, double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        ScrollbarState state = scrollbarState(width, height);
        // With an empty history or content that fits, there is no scrollbar and the click is not
        // consumed.
        if (state == null) return false;
        // A press anywhere on the track, not only on the thumb, jumps the view there and starts a
        // drag.
        if (mouseX >= state.trackX && mouseX <= state.trackX + state.trackWidth
                && mouseY >= state.trackTop && mouseY <= state.trackBottom) {
            draggingScrollbar = true;
            setScrollFromThumb(width, height, mouseY);
            return true;
        }
        return false;
    }

    /**
     * Follows the cursor only while a drag that started on the track is in progress.
     */
    public static boolean mouseDragged(int width, int height, double mouseX, double mouseY, int button) {
        if (!draggingScrollbar || button != 0) return false;
        setScrollFromThumb(width, height, mouseY);
        return true;
    }

    public static boolean mouseReleased(int button) {
        if (button != 0 || !draggingScrollbar) return false;
        draggingScrollbar = false;
        return true;
    }

    /**
     * Maps the cursor to scroll with the thumb centred on it: the top of the track is the oldest
     * content and the bottom is scroll 0. With a track 100 tall, a thumb of 20, a maximum of 300
     * and the cursor 50 below the top: progress is (50−10)/80 = 0.5, giving scroll 150.
     */
    private static void setScrollFromThumb(int width, int height, double mouseY) {
        ScrollbarState state = scrollbarState(width, height);
        // Without a scrollable range, scroll returns to 0.
        if (state == null || state.maxSteps <= 0) { scroll = 0; return; }
        float range = Math.max(1.0F, state.trackBottom - state.trackTop - state.thumbHeight);
        float progress = Math.max(0.0F, Math.min(1.0F,
                (float) ((mouseY - state.trackTop - state.thumbHeight * 0.5D) / range)));
        int requestedFromBottom = Math.round(state.maxSteps * (1.0F - progress));
        scroll = Math.max(0, Math.min(state.maxSteps, requestedFromBottom));
    }

    /**
     * Draws one frame: rebuilds hotspots and card controls, copies history, lays out rows, then
     * walks them from the newest at the bottom upward. The closed panel shows only unfaded cards,
     * at most four, with no background, header or scrollbar.
     */
    private static void render(GuiGraphics graphics, boolean open) {
        Minecraft minecraft = Minecraft.m_91087_();
        Font font = minecraft.f_91062_;
        AlveMexChatLayout layout = AlveMexChatLayout.of(minecraft.m_91268_().m_85445_(),
                minecraft.m_91268_().m_85446_());
        int left = layout.x, width = layout.width;
        int top = open ? layout.panelTop : layout.closedTop, height = open ? layout.panelHeight : layout.closedHeight;
        int bottom = top + height;
        List<Entry> historyCopy;
        int visibleScroll;
        // Hotspots and card controls are cleared every frame, even when nothing is drawn, so old
        // rectangles never answer clicks.
        HOTSPOTS.clear();
        ChatCardControls.beginFrame(open);
        if (height <= 0 || width <= 0) return;

        synchronized (HISTORY) {
            historyCopy = new ArrayList<>(HISTORY);
            visibleScroll = open ? scroll : 0;
        }
        long now = System.currentTimeMillis();
        if (!open) {
            // In the closed panel, cards whose last update has faded to alpha 8 or less are
            // dropped before layout.
            historyCopy.removeIf(entry -> fadeAt(entry.updated, now) <= 8);
            if (historyCopy.isEmpty()) return;
        }

        // The 24-pixel header appears only in an open panel at least 95 pixels tall.
        int header = open && height >= 95 ? 24 : 0;
        if (open) {
            graphics.m_280509_(left, top, left + width, bottom, OPEN_PANEL);
            if (header > 0) {
                graphics.m_280163_(CHAT_ICON, left + 8, top + 4, 0, 0, 16, 16, 16, 16);
                graphics.m_280509_(left + 18, top + 15, left + 27, top + 24, 0xD3222137);
                graphics.m_280056_(font, CHANNELS[activeChannel][1], left + 18, top + 15, 0xFFFFFFFF, false);
                graphics.m_280509_(left + 7, top + header - 1, left + width - 7, top + header, 0x22000000);
            }
        }
        int contentTop = top + header + (open ? 2 : 0);
        // The indent scales with panel width between 5 and 10 pixels; a 256-pixel panel gives 8.
        int indent = Math.max(5, Math.min(10, width / 32));
        int rightReserve = open ? layout.scrollbarWidth() + 6 : 0;
        int itemGap = open ? 4 : 2;
        List<RowData> rows = rows(historyCopy, font, layout, open, now);
        int contentHeight = totalHeight(rows, itemGap);
        int visibleHeight = Math.max(1, bottom - contentTop - (open ? 5 : 0));
        int maxVisibleScroll = Math.max(0, contentHeight - visibleHeight);
        int currentScroll = 0;
        if (open) {
            // scrollMaximum is refreshed only for the open panel and clamps scroll, so a shrinking
            // history or a resized screen cannot leave the view past the oldest card.
            scrollMaximum = maxVisibleScroll;
            scroll = Math.min(scroll, scrollMaximum);
            currentScroll = scroll;
        }
        int lower = bottom - (open ? 5 : 0);
        // Rows stack upward from the lower edge, and adding scroll pushes the start down. With the
        // lower edge at 195 and scroll 30, the start is 225; a 20-pixel row with gap 4 then lands
        // at 201, below a bottom of 200, and is skipped.
        int y = lower + currentScroll;
        // The target thumb position is 1 at the newest content and 0 at the oldest; the drawn
        // value closes 28% of the remaining distance each frame.
        float targetThumb = maxVisibleScroll == 0 ? 1.0F : 1.0F - Math.max(0, currentScroll) / (float) maxVisibleScroll;
        scrollThumbVisual += (targetThumb - scrollThumbVisual) * 0.28F;

        graphics.m_280588_(left, contentTop, left + width, bottom);
        int shown = 0;
        String tooltipClan = "";
        int tooltipX = 0, tooltipY = 0;
        Entry hoveredDiscord = null;

        // Rows are visited newest first, so the loop stops as soon as a row lies wholly above the
        // content area.
        for (int index = rows.size() - 1; index >= 0; index--) {
            RowData rowData = rows.get(index);
            Entry entry = rowData.entry;
            int alpha = open ? 255 : fadeAt(entry.updated, now);

            y -= rowData.rowHeight + itemGap;
            if (y + rowData.rowHeight <= contentTop) break;
            if (y >= bottom) continue;

            int pad = 4;
            int rowX = left + pad;
            int rowRight = left + width - pad - rightReserve;
            // A card counts as hovered only in the open panel, never during a scrollbar drag, and
            // only over its visible part; its right edge leaves out the scrollbar reserve.
            boolean hovered = open && !draggingScrollbar && mouseX >= rowX && mouseX < rowRight
                    && mouseY >= Math.max(y, contentTop) && mouseY < Math.min(y + rowData.rowHeight, bottom);
            if (hovered) {
                // The hovered card's visible bounds become the clip for every hotspot recorded
                // this frame.
                hitLeft = rowX;
                hitRight = rowRight;
                hitTop = Math.max(y, contentTop);
                hitBottom = Math.min(y + rowData.rowHeight, bottom);
            }
            // The clan tooltip appears over the top 23 pixels of a player card that has a clan
            // tag; it is drawn after every card so it lies on top.
            if (hovered && entry.player && mouseY < y + 23 && !entry.clanTag.isBlank()) {
                tooltipClan = entry.clanTag;
                tooltipX = (int) mouseX + 9;
                tooltipY = (int) mouseY + 7;
            }

            float hover = 0.0F;
            if (hovered) {
                // Hover eases 24% closer to 1 each frame; moving off the card resets it to 0 at
                // once by removing the entry.
                hover = HOVER_ANIM.getOrDefault(entry.id, 0.0F);
                hover += (1.0F - hover) * 0.24F;
                HOVER_ANIM.put(entry.id, hover);
            } else {
                HOVER_ANIM.remove(entry.id);
            }
            int logoX = left + indent + DISCORD_PROFILE_OFFSET;
            int logoSize = rowData.avatarSize + Math.round(rowData.avatarSize * 0.07F * hover);
            // The Discord tooltip is triggered over the face area, which grows by up to 7% with
            // hover.
            if (hovered && entry.discord() && mouseX >= logoX && mouseX < logoX + logoSize
                    && mouseY >= y + 4 && mouseY < y + 4 + logoSize) hoveredDiscord = entry;
            // Player cards widen by 2 pixels on each side at full hover and rise one pixel once
            // hover passes 0.4.
            int hoverExpansion = entry.player ? Math.round(2.0F * hover) : 0;
            int hoverRise = entry.player && hover > 0.4F ? 1 : 0;
            int cardLeft = rowX - hoverExpansion, cardTop = y - hoverRise;
            int cardRight = rowRight + hoverExpansion, cardBottom = y + rowData.rowHeight + hoverRise;
            // Player card background, then the row fill and hover glow, then the card effect.
            if (entry.player) {
                // The animation string is a ~-separated list: index 1 names the card effect and
                // index 2 the background, and the whole string is also passed to drawInlineLine.
                String[] decorations = entry.animation().split("~", -1);
                if (decorations.length >= 3)
                    AlveMexChatBackgrounds.render(graphics, cardLeft, cardTop, cardRight, cardBottom,
                            decorations[2], alpha / 255.0F, now);
            }
            if (open) {
                graphics.m_280509_(cardLeft, cardTop, cardRight, cardBottom, OPEN_ROW);
                if (hover > 0.0F) {
                    // The glow colours swing with a period of about 1.4 s (2π × 220 ms).
                    float sweep = 0.5F + 0.5F * (float) Math.sin(now / 220.0D);
                    int border = blend(HOVER_A, HOVER_B, sweep);
                    graphics.m_280509_(cardLeft, cardTop, cardRight, cardBottom, alpha(blend(HOVER_B, HOVER_C, 1.0F - sweep), (int) (35.0F * hover)));
                    graphics.m_280509_(cardLeft, cardTop, cardRight, cardBottom, alpha(border, (int) (30.0F * hover)));
                    graphics.m_280509_(cardLeft, cardTop, cardRight, cardTop + 1, alpha(border, (int) (175.0F * hover)));
                    graphics.m_280509_(cardLeft, cardBottom - 1, cardRight, cardBottom, alpha(border, (int) (175.0F * hover)));
                    graphics.m_280509_(cardLeft, cardTop, cardLeft + 1, cardBottom, alpha(border, (int) (175.0F * hover)));
                    graphics.m_280509_(cardRight - 1, cardTop, cardRight, cardBottom, alpha(border, (int) (175.0F * hover)));
                }
            }
            if (entry.player) {
                String[] decorations = entry.animation().split("~", -1);
                if (decorations.length >= 2)
                    renderCardEffect(graphics, rowX, y, rowRight, y + rowData.rowHeight,
                            decorations[1], alpha / 255.0F, now);
            }

            paintCardLeading(graphics, font, rowData, left + indent, y, contentTop, bottom, alpha, open, hover);

            int textX = rowData.textX;
            // Text of a hovered player card zooms by up to 2.6%, matching the 1.026 factor rows
            // uses when it picks the wrap width.
            float rowScale = ChatDisplaySettings.textScale() * (entry.player ? 1.0F + 0.026F * hover : 1.0F);
            float textY = y + 3;
            // Shadow is drawn only in the closed panel, which has no background.
            boolean shadow = !open;
            // Text is drawn relative to (textX, textY) at rowScale, which is why hotspots are
            // captured with those same values and scale.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(textX, textY, 0);
            graphics.m_280168_().m_85841_(rowScale, rowScale, 1.0F);
            int bodyY = 0;
            boolean hasHeader = !entry.author.getString().isBlank();
            // The author line is skipped when its top lies more than 12 pixels above the content
            // area or at or below the panel bottom.
            if (hasHeader && textY >= contentTop - 12 && textY < bottom) {
                graphics.m_280614_(font, entry.author, 0, bodyY, alpha(0xFFFFFFFF, alpha), shadow);
                if (hovered) captureHeader(font, entry.author, Math.round(textX), Math.round(textY), rowScale);
            }
            // The body starts 14 units below the text origin when there is an author or prefix
            // line, and 1 unit below otherwise.
            bodyY = cardBodyTop(entry);
            // The cursor carries animation progress from line to line; lines above the view still
            // advance it, so animated text stays continuous while scrolling.
            AlveMexChatMedia.AnimationCursor animationCursor = new AlveMexChatMedia.AnimationCursor();
            for (TimedLine timedLine : rowData.lines) {
                AlveMexChatMedia.RichLine line = timedLine.line;
                // In the closed panel each line fades with its own segment's time, so older parts
                // of a merged card vanish first.
                int lineAlpha = open ? 255 : fadeAt(timedLine.time, now);
                float currentY = textY + bodyY * rowScale;
                if (currentY >= bottom + 6) break;
                if (currentY + (line.height() + 5) * rowScale >= contentTop) {
                    AlveMexChatMedia.drawInlineLine(graphics, font, line, 0, bodyY, alpha(TEXT, lineAlpha), shadow,
                            entry.animation(), now, Math.max(0L, now - timedLine.time), animationCursor);
                    if (hovered) captureBody(font, line, Math.round(textX), Math.round(currentY), rowScale);
                } else animationCursor.skip(line);
                // Lines step by their height plus 2, the same step rows uses when it computes the
                // row height.
                bodyY += line.height() + 2;
            }
            graphics.m_280168_().m_85849_();
            ChatCardControls.render(graphics, font, entry.reaction, rowData.reactions, rowX, rowRight,
                    y + rowData.rowHeight, open, hovered, mouseX, mouseY, contentTop, bottom, alpha);

            // The closed panel shows at most four cards.
            if (!open && ++shown >= 4) break;
        }

        graphics.m_280618_();
        if (open && !tooltipClan.isBlank()) {
            // Formatting codes introduced by § or & are stripped from the clan tag before it is
            // shown.
            Component clanTooltip = Component.m_237113_("Clã: "
                    + tooltipClan.replaceAll("(?i)[§&][0-9a-fk-or]", "").trim());
            int tooltipWidth = Math.min(width - 16, font.m_92852_(clanTooltip) + 12);
            // The tooltip is clamped inside the panel horizontally and between the header and the
            // bottom edge vertically.
            int safeX = Math.max(left + 4, Math.min(tooltipX, left + width - tooltipWidth - 3));
            int safeY = Math.max(top + header, Math.min(tooltipY, bottom - 17));
            graphics.m_280509_(safeX, safeY, safeX + tooltipWidth, safeY + 15, 0xE52B2943);
            graphics.m_280614_(font, clanTooltip, safeX + 5, safeY + 4, 0xFFEEE9FF, false);
        }

        // Uses the same formulas as scrollbarState, so the drawn track and thumb match mouse hit
        // tests. With a span of 100, visible height 100 and content 400, the thumb is 25 pixels;
        // it is never shorter than 18.
        if (open && contentHeight > visibleHeight) {
            int trackX = left + width - 7, trackTop = contentTop + 3, trackBottom = bottom - 5;
            int trackWidth = 4, trackSpan = Math.max(8, trackBottom - trackTop);
            int thumbH = Math.max(18, Math.min(trackSpan, Math.round(trackSpan * (visibleHeight / (float) Math.max(visibleHeight, contentHeight)))));
            // The thumb follows the eased value rather than scroll itself.
            int thumbY = trackTop + Math.round(scrollThumbVisual * Math.max(0, trackSpan - thumbH));
            scrollbarHovered = mouseX >= trackX - 1 && mouseX <= trackX + trackWidth + 1
                    && mouseY >= trackTop && mouseY <= trackBottom;
            int track = draggingScrollbar ? 0x28000000 : scrollbarHovered ? 0x22000000 : 0x14000000;
            int knob = draggingScrollbar ? 0xC07E61E7 : scrollbarHovered ? 0xA0AE99FA : 0x5A9A90C8;
            graphics.m_280509_(trackX, trackTop, trackX + trackWidth, trackBottom, track);
            graphics.m_280509_(trackX + 1, thumbY, trackX + trackWidth - 1, thumbY + thumbH, knob);
            if (scrollbarHovered || draggingScrollbar) {
                graphics.m_280509_(trackX, thumbY, trackX + 1, thumbY + thumbH, 0x886E6CFD);
                graphics.m_280509_(trackX + trackWidth - 1, thumbY, trackX + trackWidth, thumbY + thumbH, 0x886E6CFD);
            }
        } else scrollbarHovered = false;

        if (open) ChatCardControls.renderOverflow(graphics, font, minecraft.m_91268_().m_85445_(),
                minecraft.m_91268_().m_85446_(), mouseX, mouseY);
        if (hoveredDiscord != null) graphics.m_280666_(font,
                discordTooltip(hoveredDiscord.author, hoveredDiscord.profile), (int) mouseX, (int) mouseY);
    }

    /**
     * Builds tooltip lines: a bold header, the name taken from the fallback component, then the
     * user and channel when the profile has them non-blank.
     */
    static List<Component> discordTooltip(Component fallback, DiscordWire.Profile profile) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237113_("Discord").m_130938_(style -> style.m_178520_(0xA9AFFF)
                .m_131136_(true)));
        tooltip.add(Component.m_237113_("Nome: " + fallback.getString())
                .m_130938_(style -> style.m_178520_(0xEEEEFF)));
        if (profile != null) {
            if (!profile.user().isBlank()) tooltip.add(Component.m_237113_("Usuário: @" + profile.user())
                    .m_130938_(style -> style.m_178520_(0xDDDEEE)));
            if (!profile.channel().isBlank()) tooltip.add(Component.m_237113_("Canal: #" + profile.channel())
                    .m_130938_(style -> style.m_178520_(0xB9C9FF)));
        }
        return tooltip;
    }

    /** Draws the named cosmetic effect on and around a chat card, faded by {@code alpha}. */
    static void renderCardEffect(GuiGraphics graphics, int left, int top, int right, int bottom,
            String effect, float alpha, long now) {
        // Effect names that match no case fall through the switch and draw nothing.
        if (effect == null || effect.equals("none") || alpha <= 0.01F || right <= left || bottom <= top) return;
        double slow = now / 420.0D;
        int w = right - left, h = bottom - top;
        // strength is the base overlay alpha: 190 at full card alpha.
        int strength = Math.round(alpha * 190.0F);
        // pulse cycles between 0 and 1 with a period of about 2.6 s (2π × 420 ms).
        float pulse = (float) (0.5D + 0.5D * Math.sin(slow));
        int borderTrailColor = 0xffe74735;
        switch (effect) {
            case "star" -> {
                for (int i = 0; i < 12; i++) {
                    // Star positions come from fixed multipliers of the index taken modulo the
                    // card size, so they never move; only the twinkle changes. Raising the sine to
                    // the seventh power keeps each star dark most of the time.
                    int x = left + Math.floorMod(i * 47 + 17, w), y = top + Math.floorMod(i * 37 + 3, h);
                    float twinkle = (float) Math.pow(Math.max(0.0D, Math.sin(slow * 1.6D + i * 2.2D)), 7.0D);
                    if (twinkle > 0.15F) {
                        graphics.m_280509_(x, y, x + 1, y + 1, alpha(0xffffffff, Math.round(strength * twinkle)));
                        if (twinkle > 0.85F) graphics.m_280509_(x - 1, y, x + 2, y + 1, alpha(0xffffe6fb, Math.round(75.0F * alpha)));
                    }
                }
            }
            case "aura" -> {
                for (int ring = 1; ring <= 3; ring++) {
                    // Three rings sit outside the card, each dimmed by its distance; ring 2 gets
                    // half the alpha of ring 1.
                    int currentAlpha = Math.round((22.0F + 44.0F * pulse) * alpha / ring);
                    graphics.m_280509_(left - ring, top - ring, right + ring, top - ring + 1, alpha(0xffa28dff, currentAlpha));
                    graphics.m_280509_(left - ring, bottom + ring - 1, right + ring, bottom + ring, alpha(0xffa28dff, currentAlpha));
                    graphics.m_280509_(left - ring, top, left - ring + 1, bottom, alpha(0xffa28dff, currentAlpha));
                    graphics.m_280509_(right + ring - 1, top, right + ring, bottom, alpha(0xffa28dff, currentAlpha));
                }
            }
            case "prism" -> {
                // At most 55 two-pixel segments are spread evenly along the top and bottom edges.
                for (int segment = 0; segment < Math.min(110, w); segment += 2) {
                    int color = blend(0xff9a66e9, 0xffdfb9ff, .5F + .5F * (float) Math.sin(now / 650.0D + segment * .28D));
                    int segmentX = left + (int) ((long) segment * w / Math.min(110, w));
                    graphics.m_280509_(segmentX, top, segmentX + 2, top + 1, alpha(color, Math.round(strength * .8F)));
                    graphics.m_280509_(segmentX, bottom - 1, segmentX + 2, bottom, alpha(color, Math.round(strength * .8F)));
                }
            }
            case "soul" -> {
                drawParticleField(graphics, left, top, right, bottom, 0xff59f4f0, 15, now, alpha, -1, 0);
                graphics.m_280509_(left, bottom - 1, right, bottom, alpha(0xff47b9ff, Math.round(50.0F * alpha)));
            }
            case "flame" -> {
                drawParticleField(graphics, left, top, right, bottom, 0xffffa328, 15, now, alpha, -1, 0);
                graphics.m_280509_(left, bottom - 1, right, bottom, alpha(0xffff7026, Math.round(90.0F * pulse * alpha)));
            }
            case "explosion" -> {
                int centreX = left + w / 2, centreY = top + h / 2;
                // distance runs from 0 to 1 every 1.2 s; particles move out from the centre and
                // fade as it grows.
                double distance = ((now % 1200L) / 1200.0D);
                for (int particle = 0; particle < 12; particle++) {
                    double angle = particle / 12.0D * Math.PI * 2.0D;
                    int particleX = centreX + (int) Math.round(Math.cos(angle) * distance * Math.min(32, w / 4));
                    int particleY = centreY + (int) Math.round(Math.sin(angle) * distance * Math.min(7, h / 3));
                    graphics.m_280509_(particleX, particleY, particleX + 2, particleY + 2,
                            alpha(particle % 3 == 0 ? 0xffffffff : 0xffffc36a, (int) Math.round((1.0D - distance) * 180.0D * alpha)));
                }
            }
            case "sculk" -> {
                float wave = 0.5F + 0.5F * (float) Math.sin(now / 290.0D);
                int deep = 0xff0b6a74;
                int bright = alpha(deep, Math.round((42.0F + 30.0F * wave) * alpha));
                graphics.m_280509_(left, top, right, top + 1, bright);
                graphics.m_280509_(left, bottom - 1, right, bottom, bright);
                drawParticleField(graphics, left, top, right, bottom, 0xff29e7d8, 14, now, alpha, 0, 2);
                for (int i = 0; i < 5; i++) {
                    // Five streaks move right one pixel every 42 ms and wrap around the card
                    // width.
                    int x = left + Math.floorMod(i * 73 + (int) (now / 42L), w), y = top + Math.floorMod(i * 23, h);
                    graphics.m_280509_(x - 1, y, x + 2, y + 1, alpha(0xff18d8dd, Math.round((36.0F + 85.0F * wave) * alpha)));
                }
            }
            case "bubble" -> drawParticleField(graphics, left, top, right, bottom, 0xff9be8ff, 14, now, alpha, -1, 1);
            case "honey" -> {
                drawParticleField(graphics, left, top, right, bottom, 0xffffc44d, 12, now, alpha, 1, 1);
                graphics.m_280509_(left, top, right, top + 1, alpha(0xffeba12c, Math.round(60.0F * alpha)));
            }
            case "snow" -> drawParticleField(graphics, left, top, right, bottom, 0xffebf8ff, 18, now, alpha, 1, 2);
            case "heart" -> {
                int heart = 0xffff5688;
                for (int i = 0; i < 7; i++) {
                    // Hearts rise one pixel every 140 ms and wrap. The modulo uses width − 5 and
                    // height − 4 so the 5 × 4 shape stays within the card.
                    int x = left + Math.floorMod(i * 59 + 11, Math.max(1, w - 5)), y = top + Math.floorMod(i * 29 - (int) (now / 140L), Math.max(1, h - 4));
                    int heartAlpha = Math.round((115.0F + 70.0F * pulse) * alpha);
                    graphics.m_280509_(x, y, x + 2, y + 1, alpha(heart, heartAlpha));
                    graphics.m_280509_(x + 3, y, x + 5, y + 1, alpha(heart, heartAlpha));
                    graphics.m_280509_(x + 1, y + 1, x + 4, y + 3, alpha(heart, heartAlpha));
                    graphics.m_280509_(x + 2, y + 3, x + 3, y + 4, alpha(heart, heartAlpha));
                }
            }
            case "lava" -> {
                graphics.m_280509_(left, bottom - 2, right, bottom, alpha(0xffff5a18, Math.round((30.0F + 32.0F * pulse) * alpha)));
                drawParticleField(graphics, left, top, right, bottom, 0xffffc629, 12, now, alpha, -1, 0);
            }
            case "portal" -> {
                drawParticleField(graphics, left, top, right, bottom, 0xffbf63ff, 17, now, alpha, 1, 0);
                graphics.m_280509_(left, top, right, top + 1, alpha(0xff8133ca, Math.round(65.0F * alpha)));
            }
            case "neon" -> {
                int outline = 0xff7ff7ff;
                int outlineAlpha = Math.round(strength * (0.65F + 0.35F * pulse));
                graphics.m_280509_(left, top, right, top + 1, alpha(outline, outlineAlpha));
                graphics.m_280509_(left, bottom - 1, right, bottom, alpha(outline, outlineAlpha));
                graphics.m_280509_(left, top, left + 1, bottom, alpha(outline, outlineAlpha));
                graphics.m_280509_(right - 1, top, right, bottom, alpha(outline, outlineAlpha));
                graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, alpha(0xff4cdfff, Math.round(18.0F * alpha)));
            }
            case "border" -> {
                // A tail of 18 pixels travels clockwise around the perimeter, one step every 30
                // ms, with alpha fading along its length.
                int tailLength = 18, perimeter = 2 * (w + h);
                int start = (int) ((now / 30L) % Math.max(1, perimeter));
                for (int i = 0; i < tailLength; i++) {
                    int trailAlpha = Math.round(strength * (1.0F - i / (float) tailLength));
                    int position = (start + i) % perimeter, px, py;
                    if (position < w) { px = left + position; py = top; }
                    else if (position < w + h) { px = right - 1; py = top + position - w; }
                    else if (position < 2 * w + h) { px = right - 1 - (position - w - h); py = bottom - 1; }
                    else { px = left; py = bottom - 1 - (position - 2 * w - h); }
                    graphics.m_280509_(px, py, px + 1, py + 1, alpha(borderTrailColor, trailAlpha));
                }
            }
            case "pulse" -> {
                graphics.m_280509_(left, top, right, bottom, alpha(0xff8eea71, Math.round((16.0F + 35.0F * pulse) * alpha)));
                graphics.m_280509_(left, top, right, top + 1, alpha(0xffffe88d, Math.round(strength * pulse)));
                graphics.m_280509_(left, bottom - 1, right, bottom, alpha(0xffffe88d, Math.round(strength * pulse)));
            }
            case "comet" -> {
                // The comet head crosses the width once every w × 9 ms just above the top edge;
                // tail pixels that would fall left of the card wrap to its right end.
                int head = left + (int) ((now / 9L) % Math.max(1, w));
                for (int i = 0; i < 24; i++) {
                    int tx = head - i;
                    if (tx < left) tx += w;
                    graphics.m_280509_(tx, top - 1, tx + 1, top, alpha(0xffc476ff, Math.round(strength * (1.0F - i / 24.0F))));
                }
            }
        }
    }

    /** Deterministic, time-driven particles inside a card; {@code style} 1 draws doubles, 2 draws crosses. */
    private static void drawParticleField(GuiGraphics graphics, int left, int top, int right, int bottom,
            int rgb, int count, long now, float alpha, int verticalMotion, int style) {
        // Particles stay 2 pixels inside the card on each side.
        int width = Math.max(1, right - left - 4), height = Math.max(1, bottom - top - 4);
        for (int i = 0; i < count; i++) {
            // Each particle moves vertically at one of four speeds, 42 to 81 ms per pixel, in the
            // direction of verticalMotion; 0 keeps it still.
            int phase = (int) (now / (42L + (i % 4) * 13L));
            // Horizontal drift is −1, 0 or +1 pixel per 100 ms, depending on the index modulo 3.
            int x = left + 2 + Math.floorMod(i * 37 + (int) (now / 100L) * ((i % 3) - 1), width);
            int y = top + 2 + Math.floorMod(i * 23 + phase * verticalMotion, height);
            // Alpha flickers between 85 and 175 before the card's fade is applied.
            int particleAlpha = Math.round((75.0F + 100.0F * (0.55F + 0.45F * (float) Math.sin(now / 180.0D + i * 1.8D))) * alpha);
            graphics.m_280509_(x, y, x + (style == 1 ? 2 : 1), y + 1, alpha(rgb, particleAlpha));
            // The second pixel of a double and the arms of a cross are drawn only where they fit
            // inside the card; crosses appear on every third particle.
            if (style == 1 && x + 2 < right && y + 2 < bottom)
                graphics.m_280509_(x + 1, y + 1, x + 2, y + 2, alpha(rgb, particleAlpha / 2));
            else if (style == 2 && x + 1 < right && y + 1 < bottom && i % 3 == 0) {
                graphics.m_280509_(x - 1, y, x + 2, y + 1, alpha(rgb, particleAlpha / 2));
                graphics.m_280509_(x, y - 1, x + 1, y + 2, alpha(rgb, particleAlpha / 2));
            }
        }
    }

    /** Draws the leading channel icon, plugin prefix, skin, Discord face or server icon of a card. */
    private static void paintCardLeading(GuiGraphics graphics, Font font, RowData rowData, int x, int y, int top, int bottom, int alpha, boolean open, float hover) {
        Entry entry = rowData.entry;
        // Only player and Discord avatars grow with hover.
        int size = rowData.avatarSize
                + (entry.profileAvatar() ? Math.round(rowData.avatarSize * 0.07F * hover) : 0);
        // A player card with a channel icon moves the avatar 18 pixels right to make room for the
        // icon.
        int avatarX = x + (entry.player && entry.channelIcon != null ? 18 : 0);
        // Profile avatars sit 4 pixels below the card top. Others are centred on the first line
        // and at least 2 pixels down; a 9-unit line with size 11 gives max(2, 1) = 2.
        int avatarY = y + (entry.profileAvatar() ? 4 : Math.max(2, (rowData.lines.get(0).line.height() + 4 - size) / 2));
        // Nothing is drawn when the avatar lies entirely above the content area or at or below the
        // panel bottom.
        if (avatarY < top - size || avatarY >= bottom) return;
        if (entry.player && entry.channelIcon != null) graphics.m_280614_(font, entry.channelIcon, x, avatarY + 4, alpha(0xffffffff, alpha), false);
        if (entry.prefix()) {
            // Prefix cards draw their heading in place of an avatar, with a shadow when the panel
            // is closed.
            graphics.m_280614_(font, entry.channelIcon, x, y + 3, alpha(0xffffffff, alpha), !open);
        } else {
            // Called with the card's fade as the fourth argument before the images are drawn, and
            // reset to 1 in finally even if drawing throws.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, alpha / 255.0F);
            try {
                if (entry.discord()) {
                    // The Discord logo is centred vertically on the face, which sits
                    // DISCORD_PROFILE_OFFSET pixels to its right.
                    graphics.m_280411_(DISCORD_ICON, avatarX, avatarY + (size - DISCORD_LOGO_SIZE) / 2,
                            DISCORD_LOGO_SIZE, DISCORD_LOGO_SIZE, 0, 0, 64, 64, 64, 64);
                    int faceX = avatarX + DISCORD_PROFILE_OFFSET;
                    // Falls back to a drawn placeholder when DiscordFaces has no image for the
                    // avatar key.
                    if (!DiscordFaces.draw(graphics, entry.clanTag, faceX, avatarY, size))
                        paintDiscordPlaceholder(graphics, faceX, avatarY, size, alpha);
                    if (entry.profile != null) DiscordFaces.decoration(graphics,
                            entry.profile.decoration(), faceX, avatarY, size);
                }
                else if (entry.sender == null || !drawSkin(graphics, entry.sender, avatarX, avatarY, size))
                    graphics.m_280411_(SERVER_ICON, avatarX, avatarY, size, size, 0, 0, 16, 16, 16, 16);
            } finally {
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
    }

    /** Simple drawn face used when no Discord avatar is available. */
    private static void paintDiscordPlaceholder(GuiGraphics graphics, int x, int y, int size, int alpha) {
        // Builds a rounded square from three rectangles, then adds a small head and wider
        // shoulders, all scaled to size; size 20 gives corners of 4.
        int corner = Math.max(1, size / 5), centre = x + size / 2;
        int background = alpha(0xff353845, alpha), faceWhite = alpha(0xffacadba, alpha);
        graphics.m_280509_(x + corner, y, x + size - corner, y + corner, background);
        graphics.m_280509_(x, y + corner, x + size, y + size - corner, background);
        graphics.m_280509_(x + corner, y + size - corner, x + size - corner, y + size, background);
        graphics.m_280509_(centre - size / 7, y + size / 4, centre + size / 7, y + size / 2, faceWhite);
        graphics.m_280509_(centre - size / 4, y + size * 3 / 5, centre + size / 4, y + size * 4 / 5, faceWhite);
    }

    /**
     * 14 leaves room for the author or prefix heading line; system cards with no heading start at
     * 1.
     */
    private static int cardBodyTop(Entry entry) {
        return !entry.prefix() && entry.author.getString().isBlank() ? 1 : 14;
    }

    /**
     * Smoothstep fade over the last fifth of CLOSED_DURATION_MS: 255 up to 9.6 s, 0 from 12 s on,
     * and future times count as age 0. At age 10.8 s, t = 0.5 and 255 × 0.5 = 127.5 rounds to 128.
     */
    static int fadeAt(long updated, long now) {
        long age = Math.max(0L, now - updated);
        if (age >= CLOSED_DURATION_MS) return 0;
        if (age <= CLOSED_DURATION_MS * 4 / 5) return 255;
        float t = (CLOSED_DURATION_MS - age) / (float) (CLOSED_DURATION_MS / 5);
        return Math.round(255.0F * t * t * (3.0F - 2.0F * t));
    }

    /**
     * Wraps a body at textWidth, reusing the cached result only for the same body object and width
     * under this id. Every produced line is stamped with the given time.
     */
    private static void wrapPart(List<TimedLine> output, Font font, Component body,
            int textWidth, long cacheId, long time) {
        CachedLines cached = LINE_CACHE.get(cacheId);
        List<AlveMexChatMedia.RichLine> lines;
        if (cached == null || cached.body != body || cached.width != textWidth) {
            lines = AlveMexChatMedia.wrap(font, body, textWidth);
            LINE_CACHE.put(cacheId, new CachedLines(body, textWidth, lines));
        } else lines = cached.lines;
        for (AlveMexChatMedia.RichLine line : lines) output.add(new TimedLine(line, time));
    }

    /**
     * Layout pass shared by render and scrollbarState. It picks avatar size and text start per
     * card, wraps the lines, and sets each row's height to the taller of avatar and text plus
     * reaction controls. Cards that end up with no lines are left out.
     */
    private static List<RowData> rows(List<Entry> entries, Font font, AlveMexChatLayout layout,
            boolean open, long now) {
        List<RowData> output = new ArrayList<>(entries.size());
        int width = layout.width, pad = 4, indent = Math.max(5, Math.min(10, width / 32));
        float scale = ChatDisplaySettings.textScale();
        for (Entry entry : entries) {
            // Avatar sizes: none for prefix cards, 20 to 26 for Discord, 16 to 20 for players, 11
            // for the server icon. A width of 264 gives 24 for Discord and 20 for players.
            int avatar = entry.prefix() ? 0
                    : entry.discord() ? Math.max(20, Math.min(26, width / 11))
                    : entry.profileAvatar() ? Math.max(16, Math.min(20, width / 12))
                    : 11;
            // Text starts after the avatar plus gaps: Discord adds the logo offset and 8, players
            // 8 plus 18 with a channel icon, other cards 5.
            int logoIndent = entry.discord() ? DISCORD_PROFILE_OFFSET + avatar + 8
                    : (entry.player && entry.channelIcon != null ? 18 : 0) + avatar
                    + (entry.player ? 8 : 5);
            int textX = layout.x + indent + logoIndent;
            int baseWidth = layout.x + width - indent - (open ? layout.scrollbarWidth() + 9 : 0) - textX;
            // The wrap width is in unscaled units, so it is divided by the text scale; open player
            // cards also reserve the 2.6% hover zoom. It is never below 12.
            int textWidth = Math.max(12, (int) (baseWidth / (open && entry.player ? scale * 1.026F : scale)));
            List<TimedLine> lines = new ArrayList<>();
            if (!open) {
                // Closed: each unfaded segment wraps under its own id and keeps its own time.
                // Open: the whole body wraps under the card id, which equals its first segment's
                // id, so switching modes makes that slot wrap again.
                for (Segment segment : entry.parts)
                    if (fadeAt(segment.time, now) > 8)
                        wrapPart(lines, font, segment.body, textWidth, segment.id, segment.time);
            } else wrapPart(lines, font, entry.body, textWidth, entry.id, entry.started);
            if (lines.isEmpty()) continue;
            int lastLineBottom = cardBodyTop(entry);
            for (TimedLine line : lines) lastLineBottom += line.line.height() + 2;
            // At scale 1, a body top of 14 plus two 9-unit lines gives 14 + 22 = 36 and a height
            // of 42, more than a 20-pixel player avatar plus 7.
            int rowHeight = Math.max(avatar + (entry.profileAvatar() ? 7 : 5),
                    6 + (int) Math.ceil(lastLineBottom * scale));
            int scrollbarReserve = open ? layout.scrollbarWidth() + 6 : 0;
            // Reaction controls are laid out across the card width minus padding and scrollbar
            // reserve, and their height for the current mode is added below the text.
            ChatCardControls.Layout controlLayout = ChatCardControls.layout(entry.reaction,
                    width - pad * 2 - scrollbarReserve, font::m_92895_);
            output.add(new RowData(entry, lines, rowHeight + controlLayout.height(open), textX, avatar, controlLayout));
        }
        return output;
    }

    /**
     * Every row adds its height plus one gap, the last row included.
     */
    private static int totalHeight(List<RowData> rows, int gap) {
        int height = 0;
        for (RowData row : rows) height += row.rowHeight + gap;
        return height;
    }

    /**
     * Rebuilds the open-panel layout from a fresh history copy on every mouse event, with the same
     * header, padding and gap rules as render. Returns null when history is empty or everything
     * fits.
     */
    private static ScrollbarState scrollbarState(int screenWidth, int screenHeight) {
        List<Entry> entries;
        synchronized (HISTORY) { entries = new ArrayList<>(HISTORY); }
        if (entries.isEmpty()) return null;
        AlveMexChatLayout layout = AlveMexChatLayout.of(screenWidth, screenHeight);
        int bottom = layout.panelTop + layout.panelHeight;
        int header = layout.panelHeight >= 95 ? 24 : 0;
        int contentTop = layout.panelTop + header + 2;
        int visibleHeight = Math.max(1, bottom - contentTop - 5);
        int contentHeight = totalHeight(rows(entries, Minecraft.m_91087_().f_91062_, layout, true, System.currentTimeMillis()), 4);
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (maxScroll == 0) return null;
        int trackY = contentTop + 3, trackBottom = bottom - 5;
        int trackSpan = Math.max(8, trackBottom - trackY);
        int thumbH = Math.max(18, Math.min(trackSpan,
                Math.round(trackSpan * (visibleHeight / (float) Math.max(visibleHeight, contentHeight)))));
        // The track's x and width match the scrollbar that render draws.
        return new ScrollbarState(layout.x + layout.width - 7, 4, trackY, trackBottom, thumbH, maxScroll);
    }

    /**
     * Draws the 8 × 8 face region of the sender's 64 × 64 skin, then the region at 40,8 over it.
     * Returns false without drawing when the UUID is not in the player list.
     */
    static boolean drawSkin(GuiGraphics graphics, UUID senderId, int x, int y, int size) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91403_() == null) return false;
        PlayerInfo player = minecraft.m_91403_().m_104949_(senderId);
        if (player == null) return false;
        ResourceLocation skin = player.m_105337_();
        graphics.m_280411_(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
        graphics.m_280411_(skin, x, y, size, size, 40, 8, 8, 8, 64, 64);
        return true;
    }

    /**
     * Mixes each channel linearly with the ratio clamped to 0–1, and the result is always opaque;
     * 0x000000 and 0xFFFFFF at 0.5 give 0x80 per channel.
     */
    private static int blend(int first, int second, float ratio) {
        float amount = Math.max(0.0F, Math.min(1.0F, ratio));
        int red = first >> 16 & 255, green = first >> 8 & 255, blue = first & 255;
        return 0xFF000000
                | (Math.round(red + ((second >> 16 & 255) - red) * amount) << 16)
                | (Math.round(green + ((second >> 8 & 255) - green) * amount) << 8)
                | Math.round(blue + ((second & 255) - blue) * amount);
    }

    /**
     * Scales the colour's own alpha by alpha/255 instead of replacing it, with alpha clamped to
     * 0–255; a base alpha of 0x50 with alpha 128 gives 0x50 × 128 / 255 = 40 (0x28).
     */
    static int alpha(int rgb, int alpha) { return ((rgb >>> 24) * Math.max(0, Math.min(255, alpha)) / 255 << 24) | (rgb & 16777215); }
}
