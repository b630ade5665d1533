/*
 * Supplies the chat's image layer: a catalogue of local emoji and sticker textures addressed by
 * ":code:" and ":figcode:" short codes, a word wrapper that turns a styled Component into RichLine
 * rows mixing text, media and AlveMexChatInline parts, and the drawing of those rows with optional
 * per-letter animation. wrap first collects one StyledCharacter per code point and marks spans for
 * remote media, inline items and URLs. It then lays out pieces left to right, starting a new line
 * whenever the next piece would pass maxWidth. drawInlineLine walks a finished RichLine and draws
 * each part at a running x. Static maps cache per-texture content bounds and a use count per code,
 * and the counts are written to a properties file after each recorded use.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.alvemex.discord.DiscordWire;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

/**
 * Static-only holder: the private constructor prevents instances, and every member is reached
 * through the class. The catalogue lists and lookup maps are filled once in the static initializer
 * and only read afterwards.
 */
final class AlveMexChatMedia {
    /**
     * Page sizes used by page() and pageCount(). For a hypothetical list of 80 items at 37 per
     * page, pageCount gives (80 + 36) / 37 = 3 pages, and the last page holds items 74 to 79.
     */
    static final int EMOJIS_PER_PAGE = 37;
    static final int STICKERS_PER_PAGE = 37;

    private AlveMexChatMedia() {
    }

    /**
     * Selects which catalogue list page() and pageCount() read: FIGURINHAS reads STICKERS, and any
     * other value reads EMOJIS.
     */
    enum Category { EMOJIS, FIGURINHAS }

    /**
     * One drawable image. sourceWidth and sourceHeight are the full texture size, which for
     * animated entries is the whole sheet of frames. A sheet holds square cells of frameSize
     * pixels, filled row by row, so frameBounds can turn a frame number into a u/v offset. For
     * remote entries the two size fields hold the on-screen size instead, which is why inlineWidth
     * and inlineSize return them directly.
     */
    record MediaDefinition(String code, ResourceLocation texture,
                           boolean sticker, int sourceWidth, int sourceHeight, int animationFrames,
                           int frameDurationMs, int frameSize) {
        /**
         * Static single-frame form: 1 frame, 0 ms, cell size 64, so animated() is false.
         */
        MediaDefinition(String code, ResourceLocation texture, boolean sticker, int width, int height) {
            this(code, texture, sticker, width, height, 1, 0, 64);
        }

        /**
         * Form for sheets with the default 64-pixel cell. A frame count above 1 together with a
         * positive duration makes the entry animated.
         */
        MediaDefinition(String code, ResourceLocation texture, boolean sticker, int width, int height, int frames, int duration) {
            this(code, texture, sticker, width, height, frames, duration, 64);
        }

        /**
         * Gives the text a user types for this entry. Stickers carry the "fig" prefix, matching
         * their BY_CODE key, so the sticker "gg" becomes ":figgg:" while the emoji "gg" stays
         * ":gg:".
         */
        String shortCode() {
            return sticker ? ":fig" + code + ":" : ":" + code + ":";
        }

        /**
         * True only for entries built by wrap for remote placeholders, whose texture is the
         * DISCORD_REMOTE marker and is never loaded as an image.
         */
        boolean remote() {
            return DISCORD_REMOTE.equals(texture);
        }

        /**
         * Entries whose code starts with "stf94/" are built in wrap for unicode-emoji
         * placeholders. Such a code embeds the display size in characters 6 and 7.
         */
        boolean nativeDiscord() {
            return code.startsWith("stf94/");
        }

        /**
         * Height of the media on a chat line, checked in this order. For a "stf94/" code it parses
         * the two digits after the prefix: "stf94/19/feliz" gives 19. wrap always writes a value
         * from 12 to 26 there, so the two characters are always digits. Remote media use their
         * stored height, stickers use 44, and everything else uses 11.
         */
        int inlineSize() {
            return nativeDiscord() ? Integer.parseInt(code.substring(6, 8))
                    : remote() ? sourceHeight : sticker ? 44 : 11;
        }

        /**
         * Width on a chat line. Remote media use their stored width, while animated media and
         * emoji stay square at inlineSize. A static sticker keeps its aspect ratio, clamped to
         * between 0.55 and 1.5, with a minimum of 24. For 44x42 the ratio is about 1.048, and 44 x
         * 1.048 rounds to 46. For 304x512 the ratio is about 0.594, giving 26.
         */
        int inlineWidth() {
            if (remote()) return sourceWidth;
            if (animated() || !sticker) return inlineSize();
            float ratio = sourceWidth / (float) Math.max(1, sourceHeight);
            return Math.max(24, java.lang.Math.round(inlineSize() * Math.max(.55F, Math.min(1.5F, ratio))));
        }
        /**
         * Cell size used when the entry is shown in a picker grid, larger for stickers than for
         * emoji.
         */
        int pickerSize() { return sticker ? 24 : 14; }

        /**
         * Both conditions are needed: entries built with 1 frame and 0 ms, and any sheet with a
         * zero duration, are treated as static. This also keeps frameBounds from dividing by zero.
         */
        boolean animated() {
            return animationFrames > 1 && frameDurationMs > 0;
        }
    }

    /**
     * One piece of a laid-out line. wrap fills exactly one of text, media or attachment.
     * pushStyledLine and drawInlineLine test attachment first, then media, and otherwise treat the
     * part as text.
     */
    record InlinePart(String text, MediaDefinition media, Style style, AlveMexChatInline.Part attachment) {
        InlinePart(String text, MediaDefinition media, Style style) {
            this(text, media, style, null);
        }
        boolean isMedia() { return media != null; }
    }

    /**
     * A source rectangle in texture pixels. For sheets, u and v locate one frame cell.
     */
    record Bounds(int u, int v, int width, int height) {
    }

    /**
     * A finished row. width is the summed advance rounded up, and height is the tallest part, with
     * a minimum of 9.
     */
    record RichLine(List<InlinePart> parts, int width, int height) {
    }

    /**
     * One code point paired with the style used to render it. wrap works on these so that later
     * passes can change the style of single characters.
     */
    private record StyledCharacter(int codepoint, Style style) {
    }

    /**
     * An inline item starting at the map key. end is the exclusive index into wrap's character
     * list where layout resumes.
     */
    private record InlineSpan(AlveMexChatInline.Part part, int end) {
    }

    /**
     * A remote media placeholder starting at the map key. wrap always sets end to start + 1,
     * because the placeholder is one code point.
     */
    private record RemoteSpan(MediaDefinition media, int end) {
    }

    /**
     * Matches a complete short code, with or without the "fig" prefix, in any letter case. The
     * group text keeps both colons, and fromShortCode strips them again.
     */
    private static final Pattern SHORTCODE = Pattern.compile(":(fig)?([a-z0-9_]+):", Pattern.CASE_INSENSITIVE);
    /**
     * Emoji catalogue in display order. This order drives page() paging and breaks ties in
     * mostUsedEmoji, and its first entry supplies DEFAULT_SUGGESTION.
     */
    private static final List<MediaDefinition> EMOJIS = List.of(
            new MediaDefinition("decepcionadooriginal", new ResourceLocation("alvemex", "textures/gui/chat_emojis/decepcionadooriginal.png"), false, 16, 16),
            new MediaDefinition("feliz", new ResourceLocation("alvemex", "textures/gui/chat_emojis/feliz.png"), false, 16, 16),
            new MediaDefinition("bravo", new ResourceLocation("alvemex", "textures/gui/chat_emojis/bravo.png"), false, 16, 16),
            new MediaDefinition("envergonhado", new ResourceLocation("alvemex", "textures/gui/chat_emojis/envergonhado.png"), false, 16, 16),
            new MediaDefinition("confuso", new ResourceLocation("alvemex", "textures/gui/chat_emojis/confuso.png"), false, 16, 16),
            new MediaDefinition("morto", new ResourceLocation("alvemex", "textures/gui/chat_emojis/morto.png"), false, 16, 16),
            new MediaDefinition("coracao", new ResourceLocation("alvemex", "textures/gui/chat_emojis/coracao.png"), false, 16, 16),
            new MediaDefinition("demonio", new ResourceLocation("alvemex", "textures/gui/chat_emojis/demonio.png"), false, 16, 16),
            new MediaDefinition("sorrisomalicioso", new ResourceLocation("alvemex", "textures/gui/chat_emojis/sorrisomalicioso.png"), false, 16, 16),
            new MediaDefinition("santa", new ResourceLocation("alvemex", "textures/gui/chat_emojis/santa.png"), false, 16, 16),
            new MediaDefinition("taco", new ResourceLocation("alvemex", "textures/gui/chat_emojis/taco.png"), false, 16, 16),
            new MediaDefinition("angryfacewithhorns", new ResourceLocation("alvemex", "textures/gui/chat_emojis/angryfacewithhorns.png"), false, 16, 16),
            new MediaDefinition("angryfacewithsymbols", new ResourceLocation("alvemex", "textures/gui/chat_emojis/angryfacewithsymbols.png"), false, 16, 16),
            new MediaDefinition("angryking", new ResourceLocation("alvemex", "textures/gui/chat_emojis/angryking.png"), false, 10, 10),
            new MediaDefinition("anthonydancing", new ResourceLocation("alvemex", "textures/gui/chat_emojis/anthonydancing.png"), false, 10, 10),
            new MediaDefinition("astonishedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/astonishedface.png"), false, 16, 16),
            new MediaDefinition("augh", new ResourceLocation("alvemex", "textures/gui/chat_emojis/augh.png"), false, 10, 10),
            new MediaDefinition("boarstare", new ResourceLocation("alvemex", "textures/gui/chat_emojis/boarstare.png"), false, 10, 10),
            new MediaDefinition("boarboom", new ResourceLocation("alvemex", "textures/gui/chat_emojis/boarboom.png"), false, 10, 10),
            new MediaDefinition("cannycat", new ResourceLocation("alvemex", "textures/gui/chat_emojis/cannycat.png"), false, 10, 10),
            new MediaDefinition("cinnamontoastcrunch", new ResourceLocation("alvemex", "textures/gui/chat_emojis/cinnamontoastcrunch.png"), false, 10, 10),
            new MediaDefinition("clownface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/clownface.png"), false, 16, 16),
            new MediaDefinition("coldface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/coldface.png"), false, 16, 16),
            new MediaDefinition("confusedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/confusedface.png"), false, 16, 16),
            new MediaDefinition("confusedpatrick", new ResourceLocation("alvemex", "textures/gui/chat_emojis/confusedpatrick.png"), false, 10, 10),
            new MediaDefinition("coolsmiley", new ResourceLocation("alvemex", "textures/gui/chat_emojis/coolsmiley.png"), false, 10, 10),
            new MediaDefinition("cowboyhatface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/cowboyhatface.png"), false, 16, 16),
            new MediaDefinition("cryingcat", new ResourceLocation("alvemex", "textures/gui/chat_emojis/cryingcat.png"), false, 10, 10),
            new MediaDefinition("cryingking", new ResourceLocation("alvemex", "textures/gui/chat_emojis/cryingking.png"), false, 10, 10),
            new MediaDefinition("dagestan", new ResourceLocation("alvemex", "textures/gui/chat_emojis/dagestan.png"), false, 10, 10),
            new MediaDefinition("disappointedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/disappointedface.png"), false, 16, 16),
            new MediaDefinition("disguisedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/disguisedface.png"), false, 16, 16),
            new MediaDefinition("dislike", new ResourceLocation("alvemex", "textures/gui/chat_emojis/dislike.png"), false, 16, 16),
            new MediaDefinition("dizzyface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/dizzyface.png"), false, 16, 16),
            new MediaDefinition("dottedlineface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/dottedlineface.png"), false, 16, 16),
            new MediaDefinition("drpigeon", new ResourceLocation("alvemex", "textures/gui/chat_emojis/drpigeon.png"), false, 10, 10),
            new MediaDefinition("droolingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/droolingface.png"), false, 16, 16),
            new MediaDefinition("eggdog", new ResourceLocation("alvemex", "textures/gui/chat_emojis/eggdog.png"), false, 10, 10),
            new MediaDefinition("explodinghead", new ResourceLocation("alvemex", "textures/gui/chat_emojis/explodinghead.png"), false, 16, 16),
            new MediaDefinition("expressionlessface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/expressionlessface.png"), false, 16, 16),
            new MediaDefinition("eyes", new ResourceLocation("alvemex", "textures/gui/chat_emojis/eyes.png"), false, 16, 16),
            new MediaDefinition("faceblowingakiss", new ResourceLocation("alvemex", "textures/gui/chat_emojis/faceblowingakiss.png"), false, 16, 16),
            new MediaDefinition("facecanced", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facecanced.png"), false, 16, 16),
            new MediaDefinition("facecancedextreme", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facecancedextreme.png"), false, 16, 16),
            new MediaDefinition("faceinclouds", new ResourceLocation("alvemex", "textures/gui/chat_emojis/faceinclouds.png"), false, 16, 16),
            new MediaDefinition("facesavoringfood", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facesavoringfood.png"), false, 16, 16),
            new MediaDefinition("facescreaminginfear", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facescreaminginfear.png"), false, 16, 16),
            new MediaDefinition("facewithhandovermouth", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithhandovermouth.png"), false, 16, 16),
            new MediaDefinition("facewithmonocle", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithmonocle.png"), false, 16, 16),
            new MediaDefinition("facewithraisedeyebrow", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithraisedeyebrow.png"), false, 16, 16),
            new MediaDefinition("facewithrollingeyes", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithrollingeyes.png"), false, 16, 16),
            new MediaDefinition("facewithspiraleyes", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithspiraleyes.png"), false, 16, 16),
            new MediaDefinition("facewithsteam", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithsteam.png"), false, 16, 16),
            new MediaDefinition("facewithtearsofjoy", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithtearsofjoy.png"), false, 16, 16),
            new MediaDefinition("facewithtongue", new ResourceLocation("alvemex", "textures/gui/chat_emojis/facewithtongue.png"), false, 16, 16),
            new MediaDefinition("fearfulface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/fearfulface.png"), false, 16, 16),
            new MediaDefinition("feet", new ResourceLocation("alvemex", "textures/gui/chat_emojis/feet.png"), false, 10, 10),
            new MediaDefinition("flushedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/flushedface.png"), false, 16, 16),
            new MediaDefinition("frowningface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/frowningface.png"), false, 16, 16),
            new MediaDefinition("gg", new ResourceLocation("alvemex", "textures/gui/chat_emojis/gg.png"), false, 10, 10),
            new MediaDefinition("gigachad", new ResourceLocation("alvemex", "textures/gui/chat_emojis/gigachad.png"), false, 10, 10),
            new MediaDefinition("glubface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/glubface.png"), false, 16, 16),
            new MediaDefinition("goblincry", new ResourceLocation("alvemex", "textures/gui/chat_emojis/goblincry.png"), false, 10, 10),
            new MediaDefinition("goofyahh", new ResourceLocation("alvemex", "textures/gui/chat_emojis/goofyahh.png"), false, 10, 10),
            new MediaDefinition("grimacingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/grimacingface.png"), false, 16, 16),
            new MediaDefinition("grinningface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/grinningface.png"), false, 16, 16),
            new MediaDefinition("grinningfacewithbigeyes", new ResourceLocation("alvemex", "textures/gui/chat_emojis/grinningfacewithbigeyes.png"), false, 16, 16),
            new MediaDefinition("grinningfacewithsweat", new ResourceLocation("alvemex", "textures/gui/chat_emojis/grinningfacewithsweat.png"), false, 16, 16),
            new MediaDefinition("grinningsquintingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/grinningsquintingface.png"), false, 16, 16),
            new MediaDefinition("happybutnothappy", new ResourceLocation("alvemex", "textures/gui/chat_emojis/happybutnothappy.png"), false, 10, 10),
            new MediaDefinition("holdinglaugh", new ResourceLocation("alvemex", "textures/gui/chat_emojis/holdinglaugh.png"), false, 10, 10),
            new MediaDefinition("hotface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/hotface.png"), false, 16, 16),
            new MediaDefinition("l", new ResourceLocation("alvemex", "textures/gui/chat_emojis/l.png"), false, 10, 10),
            new MediaDefinition("laughingking", new ResourceLocation("alvemex", "textures/gui/chat_emojis/laughingking.png"), false, 10, 10),
            new MediaDefinition("like", new ResourceLocation("alvemex", "textures/gui/chat_emojis/like.png"), false, 16, 16),
            new MediaDefinition("log", new ResourceLocation("alvemex", "textures/gui/chat_emojis/log.png"), false, 10, 10),
            new MediaDefinition("loudlycryingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/loudlycryingface.png"), false, 16, 16),
            new MediaDefinition("meltingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/meltingface.png"), false, 16, 16),
            new MediaDefinition("moai", new ResourceLocation("alvemex", "textures/gui/chat_emojis/moai.png"), false, 10, 10),
            new MediaDefinition("nerdface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/nerdface.png"), false, 16, 16),
            new MediaDefinition("nerds", new ResourceLocation("alvemex", "textures/gui/chat_emojis/nerds.png"), false, 10, 10),
            new MediaDefinition("neutralface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/neutralface.png"), false, 16, 16),
            new MediaDefinition("nuclear", new ResourceLocation("alvemex", "textures/gui/chat_emojis/nuclear.png"), false, 10, 10),
            new MediaDefinition("oioi", new ResourceLocation("alvemex", "textures/gui/chat_emojis/oioi.png"), false, 10, 10),
            new MediaDefinition("oopsie", new ResourceLocation("alvemex", "textures/gui/chat_emojis/oopsie.png"), false, 10, 10),
            new MediaDefinition("partyingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/partyingface.png"), false, 16, 16),
            new MediaDefinition("pensiveface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/pensiveface.png"), false, 16, 16),
            new MediaDefinition("pepe", new ResourceLocation("alvemex", "textures/gui/chat_emojis/pepe.png"), false, 10, 10),
            new MediaDefinition("pepperman", new ResourceLocation("alvemex", "textures/gui/chat_emojis/pepperman.png"), false, 10, 10),
            new MediaDefinition("plankton", new ResourceLocation("alvemex", "textures/gui/chat_emojis/plankton.png"), false, 10, 10),
            new MediaDefinition("pleadingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/pleadingface.png"), false, 16, 16),
            new MediaDefinition("poutingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/poutingface.png"), false, 16, 16),
            new MediaDefinition("praying", new ResourceLocation("alvemex", "textures/gui/chat_emojis/praying.png"), false, 10, 10),
            new MediaDefinition("quietdog", new ResourceLocation("alvemex", "textures/gui/chat_emojis/quietdog.png"), false, 10, 10),
            new MediaDefinition("relievedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/relievedface.png"), false, 16, 16),
            new MediaDefinition("rollsafe", new ResourceLocation("alvemex", "textures/gui/chat_emojis/rollsafe.png"), false, 10, 10),
            new MediaDefinition("rollingonthefloorlaughing", new ResourceLocation("alvemex", "textures/gui/chat_emojis/rollingonthefloorlaughing.png"), false, 16, 16),
            new MediaDefinition("ronaldo", new ResourceLocation("alvemex", "textures/gui/chat_emojis/ronaldo.png"), false, 10, 10),
            new MediaDefinition("sadbutrelievedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/sadbutrelievedface.png"), false, 16, 16),
            new MediaDefinition("salutingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/salutingface.png"), false, 16, 16),
            new MediaDefinition("seriousdog", new ResourceLocation("alvemex", "textures/gui/chat_emojis/seriousdog.png"), false, 10, 10),
            new MediaDefinition("seriousdriver", new ResourceLocation("alvemex", "textures/gui/chat_emojis/seriousdriver.png"), false, 10, 10),
            new MediaDefinition("shocked", new ResourceLocation("alvemex", "textures/gui/chat_emojis/shocked.png"), false, 10, 10),
            new MediaDefinition("shockedblackguy", new ResourceLocation("alvemex", "textures/gui/chat_emojis/shockedblackguy.png"), false, 10, 10),
            new MediaDefinition("shockedjimmy", new ResourceLocation("alvemex", "textures/gui/chat_emojis/shockedjimmy.png"), false, 10, 10),
            new MediaDefinition("shushingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/shushingface.png"), false, 16, 16),
            new MediaDefinition("skull", new ResourceLocation("alvemex", "textures/gui/chat_emojis/skull.png"), false, 16, 16),
            new MediaDefinition("slightlysmilingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/slightlysmilingface.png"), false, 16, 16),
            new MediaDefinition("smilingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingface.png"), false, 16, 16),
            new MediaDefinition("smilingfacewithhalo", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingfacewithhalo.png"), false, 16, 16),
            new MediaDefinition("smilingfacewithhearteyes", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingfacewithhearteyes.png"), false, 16, 16),
            new MediaDefinition("smilingfacewithhearts", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingfacewithhearts.png"), false, 16, 16),
            new MediaDefinition("smilingfacewithhorns", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingfacewithhorns.png"), false, 16, 16),
            new MediaDefinition("smilingfacewithsunglasses", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smilingfacewithsunglasses.png"), false, 16, 16),
            new MediaDefinition("smirkingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smirkingface.png"), false, 16, 16),
            new MediaDefinition("smugface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/smugface.png"), false, 10, 10),
            new MediaDefinition("squintingfacewithtongue", new ResourceLocation("alvemex", "textures/gui/chat_emojis/squintingfacewithtongue.png"), false, 16, 16),
            new MediaDefinition("starstruck", new ResourceLocation("alvemex", "textures/gui/chat_emojis/starstruck.png"), false, 16, 16),
            new MediaDefinition("stonksdown", new ResourceLocation("alvemex", "textures/gui/chat_emojis/stonksdown.png"), false, 10, 10),
            new MediaDefinition("stonksup", new ResourceLocation("alvemex", "textures/gui/chat_emojis/stonksup.png"), false, 10, 10),
            new MediaDefinition("successkid", new ResourceLocation("alvemex", "textures/gui/chat_emojis/successkid.png"), false, 10, 10),
            new MediaDefinition("sus", new ResourceLocation("alvemex", "textures/gui/chat_emojis/sus.png"), false, 10, 10),
            new MediaDefinition("thinking", new ResourceLocation("alvemex", "textures/gui/chat_emojis/thinking.png"), false, 10, 10),
            new MediaDefinition("thinkingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/thinkingface.png"), false, 16, 16),
            new MediaDefinition("thinkingmonkey", new ResourceLocation("alvemex", "textures/gui/chat_emojis/thinkingmonkey.png"), false, 10, 10),
            new MediaDefinition("trollface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/trollface.png"), false, 10, 10),
            new MediaDefinition("unamusedface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/unamusedface.png"), false, 16, 16),
            new MediaDefinition("upsidedownface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/upsidedownface.png"), false, 16, 16),
            new MediaDefinition("wearyface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/wearyface.png"), false, 16, 16),
            new MediaDefinition("whatingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/whatingface.png"), false, 16, 16),
            new MediaDefinition("winkingface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/winkingface.png"), false, 16, 16),
            new MediaDefinition("woozyface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/woozyface.png"), false, 16, 16),
            new MediaDefinition("zanyface", new ResourceLocation("alvemex", "textures/gui/chat_emojis/zanyface.png"), false, 16, 16)
    );
    /**
     * Sticker catalogue. The 5-argument entries are static. The 7-argument entries are sheets of
     * 64-pixel cells, and the 8-argument entries set the cell size explicitly, here 128. For
     * "turnthelightsof" the sheet is 1536 wide, so a row holds 1536 / 128 = 12 cells.
     */
    private static final List<MediaDefinition> STICKERS = List.of(
            new MediaDefinition("cutebee", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/cutebee.png"), true, 64, 64),
            new MediaDefinition("demon", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demon.png"), true, 96, 96),
            new MediaDefinition("demonalt", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonalt.png"), true, 96, 96),
            new MediaDefinition("fingers", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/fingers.png"), true, 56, 56),
            new MediaDefinition("gg", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/gg.png"), true, 64, 64),
            new MediaDefinition("love", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/love.png"), true, 44, 44),
            new MediaDefinition("nerd", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/nerd.png"), true, 32, 32),
            new MediaDefinition("point", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/point.png"), true, 44, 44),
            new MediaDefinition("pray", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/pray.png"), true, 44, 44),
            new MediaDefinition("pumpkinpeepo", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/pumpkinpeepo.png"), true, 96, 96),
            new MediaDefinition("pumpkinpepe", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/pumpkinpepe.png"), true, 96, 96),
            new MediaDefinition("shocked", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/shocked.png"), true, 44, 44),
            new MediaDefinition("shockedalt", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/shockedalt.png"), true, 72, 72),
            new MediaDefinition("shockedprime", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/shockedprime.png"), true, 44, 42),
            new MediaDefinition("skull", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/skull.png"), true, 160, 160),
            new MediaDefinition("unoreverse", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/unoreverse.png"), true, 64, 64),
            new MediaDefinition("what", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/what.png"), true, 64, 64),
            new MediaDefinition("ado_approval", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/ado_approval.png"), true, 512, 192, 21, 100),
            new MediaDefinition("adorable_chibi", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/adorable_chibi.png"), true, 96, 96, 1, 0),
            new MediaDefinition("arona_greeting", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/arona_greeting.png"), true, 512, 128, 9, 100),
            new MediaDefinition("bewildered_chibi", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/bewildered_chibi.png"), true, 96, 96, 1, 0),
            new MediaDefinition("bocchi_approval", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/bocchi_approval.png"), true, 96, 96, 1, 0),
            new MediaDefinition("bocchi_awkward", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/bocchi_awkward.png"), true, 96, 96, 1, 0),
            new MediaDefinition("bocchi_sleep", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/bocchi_sleep.png"), true, 96, 96, 1, 0),
            new MediaDefinition("chibi_smile", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/chibi_smile.png"), true, 96, 96, 1, 0),
            new MediaDefinition("chibi_tongue", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/chibi_tongue.png"), true, 96, 96, 1, 0),
            new MediaDefinition("choso_stare", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/choso_stare.png"), true, 96, 96, 1, 0),
            new MediaDefinition("cirno_stroll", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/cirno_stroll.png"), true, 512, 128, 9, 100),
            new MediaDefinition("cozy_hug", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/cozy_hug.png"), true, 512, 128, 12, 100),
            new MediaDefinition("denji_power_dance", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/denji_power_dance.png"), true, 512, 384, 41, 100),
            new MediaDefinition("divine_surprise", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/divine_surprise.png"), true, 512, 320, 35, 100),
            new MediaDefinition("dizzy_spin", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/dizzy_spin.png"), true, 512, 64, 4, 100),
            new MediaDefinition("emilia_happy", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/emilia_happy.png"), true, 512, 512, 58, 100),
            new MediaDefinition("emphatic_nope", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/emphatic_nope.png"), true, 96, 96, 1, 0),
            new MediaDefinition("enthusiastic_yes", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/enthusiastic_yes.png"), true, 96, 96, 1, 0),
            new MediaDefinition("fate_handraise", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/fate_handraise.png"), true, 96, 96, 1, 0),
            new MediaDefinition("felix_tears", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/felix_tears.png"), true, 96, 96, 1, 0),
            new MediaDefinition("frantic_bang", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/frantic_bang.png"), true, 512, 128, 10, 100),
            new MediaDefinition("hunter_chase", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/hunter_chase.png"), true, 512, 512, 60, 100),
            new MediaDefinition("jabami_grin", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/jabami_grin.png"), true, 96, 96, 1, 0),
            new MediaDefinition("jhu_reaction", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/jhu_reaction.png"), true, 512, 128, 11, 100),
            new MediaDefinition("kawarosa_sigh", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/kawarosa_sigh.png"), true, 96, 96, 1, 0),
            new MediaDefinition("kawarosachi", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/kawarosachi.png"), true, 96, 96, 1, 0),
            new MediaDefinition("kitty_affection", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/kitty_affection.png"), true, 512, 64, 6, 100),
            new MediaDefinition("konosuba_celebration", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/konosuba_celebration.png"), true, 512, 128, 11, 100),
            new MediaDefinition("kyo_groove", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/kyo_groove.png"), true, 512, 256, 31, 100),
            new MediaDefinition("leek_bonk", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/leek_bonk.png"), true, 512, 64, 4, 100),
            new MediaDefinition("leveling_rage", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/leveling_rage.png"), true, 512, 704, 83, 100),
            new MediaDefinition("mambo_groove", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/mambo_groove.png"), true, 512, 832, 98, 100),
            new MediaDefinition("megumi_startled", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/megumi_startled.png"), true, 96, 96, 1, 0),
            new MediaDefinition("megumin_frown", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/megumin_frown.png"), true, 96, 96, 1, 0),
            new MediaDefinition("megumin_padoru", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/megumin_padoru.png"), true, 96, 96, 1, 0),
            new MediaDefinition("mischievous_gaze", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/mischievous_gaze.png"), true, 96, 96, 1, 0),
            new MediaDefinition("neko_wave", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/neko_wave.png"), true, 512, 128, 11, 100),
            new MediaDefinition("nezuko_dance", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/nezuko_dance.png"), true, 512, 192, 20, 100),
            new MediaDefinition("okie_cheer", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/okie_cheer.png"), true, 96, 96, 1, 0),
            new MediaDefinition("osager_surprise", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/osager_surprise.png"), true, 96, 96, 1, 0),
            new MediaDefinition("panic_refusal", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/panic_refusal.png"), true, 512, 128, 12, 100),
            new MediaDefinition("reimu_groove", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/reimu_groove.png"), true, 512, 256, 28, 100),
            new MediaDefinition("sanane_potato", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sanane_potato.png"), true, 96, 96, 1, 0),
            new MediaDefinition("sapechi_confused", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sapechi_confused.png"), true, 96, 96, 1, 0),
            new MediaDefinition("sapechi_reaction", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sapechi_reaction.png"), true, 96, 96, 1, 0),
            new MediaDefinition("seiun_cackle", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/seiun_cackle.png"), true, 512, 512, 60, 100),
            new MediaDefinition("shushing_chibi", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/shushing_chibi.png"), true, 96, 96, 1, 0),
            new MediaDefinition("sleepy_dreamer", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sleepy_dreamer.png"), true, 96, 96, 1, 0),
            new MediaDefinition("sleepy_pup", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sleepy_pup.png"), true, 96, 96, 1, 0),
            new MediaDefinition("sneaky_giggle", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sneaky_giggle.png"), true, 512, 64, 2, 100),
            new MediaDefinition("teddy_cuddle", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/teddy_cuddle.png"), true, 96, 96, 1, 0),
            new MediaDefinition("whimsical_face", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/whimsical_face.png"), true, 96, 96, 1, 0),
            new MediaDefinition("wild_laugh", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/wild_laugh.png"), true, 512, 1088, 136, 100),
            new MediaDefinition("smokingrat", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/smokingrat.png"), true, 512, 471, 1, 0),
            new MediaDefinition("turnthelightsof", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/turnthelightsof.png"), true, 1536, 1024, 90, 100, 128),
            new MediaDefinition("emiliahi", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/emiliahi.png"), true, 320, 320, 1, 0),
            new MediaDefinition("demonslayer", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayer.png"), true, 512, 512, 1, 0),
            new MediaDefinition("demonslayerextra", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayerextra.png"), true, 512, 512, 1, 0),
            new MediaDefinition("holaaaaa", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/holaaaaa.png"), true, 1536, 256, 21, 100, 128),
            new MediaDefinition("demonslayerextrad", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayerextrad.png"), true, 512, 512, 1, 0),
            new MediaDefinition("koshievilsmirk", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/koshievilsmirk.png"), true, 240, 240, 1, 0),
            new MediaDefinition("zerotwospin", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/zerotwospin.png"), true, 200, 200, 1, 0),
            new MediaDefinition("nokoshake", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/nokoshake.png"), true, 282, 282, 1, 0),
            new MediaDefinition("patrik", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/patrik.png"), true, 225, 225, 1, 0),
            new MediaDefinition("onlypain", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/onlypain.png"), true, 200, 200, 1, 0),
            new MediaDefinition("nodeheadpat", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/nodeheadpat.png"), true, 1024, 128, 8, 100, 128),
            new MediaDefinition("kobeni", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/kobeni.png"), true, 500, 500, 1, 0),
            new MediaDefinition("demonslayerextrae", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayerextrae.png"), true, 512, 512, 1, 0),
            new MediaDefinition("ankodemon", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/ankodemon.png"), true, 160, 160, 1, 0),
            new MediaDefinition("lol", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/lol.png"), true, 128, 128, 1, 0),
            new MediaDefinition("sideye", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sideye.png"), true, 512, 512, 1, 0),
            new MediaDefinition("demonslayerextraf", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayerextraf.png"), true, 512, 512, 1, 0),
            new MediaDefinition("belledelphine", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/belledelphine.png"), true, 1536, 256, 15, 100, 128),
            new MediaDefinition("rose", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/rose.png"), true, 128, 126, 1, 0),
            new MediaDefinition("banana", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/banana.png"), true, 320, 320, 1, 0),
            new MediaDefinition("whatthe", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/whatthe.png"), true, 200, 200, 1, 0),
            new MediaDefinition("alliwantforchristmasis", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/alliwantforchristmasis.png"), true, 320, 320, 1, 0),
            new MediaDefinition("clubdance", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/clubdance.png"), true, 200, 200, 1, 0),
            new MediaDefinition("catcore", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/catcore.png"), true, 512, 512, 1, 0),
            new MediaDefinition("demonslayerextrag", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/demonslayerextrag.png"), true, 512, 512, 1, 0),
            new MediaDefinition("reversecard", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/reversecard.png"), true, 200, 200, 1, 0),
            new MediaDefinition("shockedcat", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/shockedcat.png"), true, 512, 512, 1, 0),
            new MediaDefinition("angry", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/angry.png"), true, 300, 300, 1, 0),
            new MediaDefinition("smirkingcat", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/smirkingcat.png"), true, 223, 226, 1, 0),
            new MediaDefinition("therock", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/therock.png"), true, 177, 177, 1, 0),
            new MediaDefinition("scaredgrogu", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/scaredgrogu.png"), true, 320, 320, 1, 0),
            new MediaDefinition("nokonom", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/nokonom.png"), true, 300, 300, 1, 0),
            new MediaDefinition("chad", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/chad.png"), true, 512, 512, 1, 0),
            new MediaDefinition("sololeveling", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/sololeveling.png"), true, 512, 512, 1, 0),
            new MediaDefinition("awawa", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/awawa.png"), true, 320, 313, 1, 0),
            new MediaDefinition("memeschad", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/memeschad.png"), true, 512, 512, 1, 0),
            new MediaDefinition("deadlycurby", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/deadlycurby.png"), true, 248, 248, 1, 0),
            new MediaDefinition("parrot", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/parrot.png"), true, 304, 512, 1, 0),
            new MediaDefinition("uh", new ResourceLocation("alvemex", "textures/gui/chat_figurinhas/uh.png"), true, 480, 480, 1, 0)
    );
    /**
     * Short-code lookup: emoji under their bare code and stickers under "fig" plus their code. The
     * prefix keeps pairs such as emoji "gg" and sticker "gg" apart as separate keys.
     */
    private static final Map<String, MediaDefinition> BY_CODE = new HashMap<>();
    /**
     * Use count per bare code. It is filled lazily from disk by ensureUsageLoaded and rewritten in
     * full by saveUsage.
     */
    private static final Map<String, Integer> USAGE = new HashMap<>();
    /**
     * Cache of visible-content rectangles per static texture, filled by contentBounds. The pixel
     * scan in loadBounds runs at most once per texture, including when it failed and returned the
     * fallback.
     */
    private static final Map<ResourceLocation, Bounds> BOUNDS = new HashMap<>();
    /**
     * Set to true before the usage file is read, so a failed or missing read is never retried
     * during the session.
     */
    private static boolean usageLoaded;
    /**
     * Textures on which the one-time call in blitMedia has succeeded. An entry is removed again
     * when that call throws, so the next draw retries it.
     */
    private static final Set<ResourceLocation> SMOOTH_TEXTURES = new HashSet<>();
    /**
     * Per-frame durations, keyed by bare sticker code, for sheets that do not advance at the fixed
     * frameDurationMs. frameBounds prefers these arrays when present.
     */
    private static final Map<String, int[]> FRAME_TIMINGS = new HashMap<>();
    /**
     * Falls back to a literal code only for an empty emoji list. Otherwise this is the first
     * emoji's code. EMOJIS is declared above this line because static fields initialize in source
     * order.
     */
    private static final String DEFAULT_SUGGESTION = EMOJIS.isEmpty() ? "smilingface" : EMOJIS.get(0).code;
    /**
     * Marker texture identifying remote media. remote() compares against it, and it is never
     * loaded or drawn.
     */
    private static final ResourceLocation DISCORD_REMOTE = new ResourceLocation("alvemex", "discord/remote");
    private static final Pattern URL = Pattern.compile("(?i)https?://[^\\s<>]+");

    static {
        // Emoji are registered first, then stickers, under different key shapes. A sticker key
        // only replaces an emoji key when an emoji code itself starts with "fig".
        for (MediaDefinition emoji : EMOJIS) {
            BY_CODE.put(emoji.code, emoji);
        }
        for (MediaDefinition sticker : STICKERS) {
            BY_CODE.put("fig" + sticker.code, sticker);
        }
        // Duração por quadro (ms) para figurinhas com tempo irregular
        FRAME_TIMINGS.put("turnthelightsof",
                new int[]{70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60,
                70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70,
                60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70,
                70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70, 70, 60, 70});
        FRAME_TIMINGS.put("holaaaaa",
                new int[]{240, 240, 240, 240, 240, 120, 120, 120, 240, 240, 240, 240, 240, 240, 120, 240, 240, 240, 240,
                240, 240});
        FRAME_TIMINGS.put("nodeheadpat", new int[]{80, 80, 80, 80, 80, 80, 80, 80});
        FRAME_TIMINGS.put("belledelphine", new int[]{60, 70, 60, 60, 60, 70, 60, 60, 60, 70, 60, 60, 60, 70, 60});
    }

    /**
     * Picks the sheet cell to show at timeMillis. Static media fall back to contentBounds, so
     * their visible content is cropped. With a FRAME_TIMINGS entry the time is wrapped over the
     * summed durations, and the first frame whose running sum passes it is chosen. Otherwise the
     * frame is (time / duration) mod frameCount. Example: "ado_approval" at 2350 ms gives 23 mod
     * 21 = 2. With 512 / 64 = 8 cells per row, that is u = 128, v = 0.
     */
    static Bounds frameBounds(MediaDefinition media, long timeMillis) {
        if (media == null) return new Bounds(0, 0, 1, 1);
        if (!media.animated()) return contentBounds(media);
        int[] timing = FRAME_TIMINGS.get(media.code());
        int frame;
        if (timing != null) {
            long total = 0;
            // Each duration counts as at least 20 ms, both in the total and in the walk below, so
            // the two always agree. A 0 in the array cannot produce an empty cycle.
            for (int d : timing) total += Math.max(20, d);
            // The Math.max guard avoids a modulo by zero for an empty array. For non-negative
            // times t stays below the total, so the walk always reaches a negative value by the
            // last entry. Example for "nodeheadpat" (8 x 80 = 640 ms) at 1000 ms: t = 360, then
            // 280, 200, 120, 40, -40, so frame 4.
            long t = timeMillis % Math.max(1L, total);
            frame = 0;
            for (int i = 0; i < timing.length; i++) {
                t -= Math.max(20, timing[i]);
                if (t < 0L) { frame = i; break; }
            }
        } else {
            frame = (int) ((timeMillis / media.frameDurationMs()) % media.animationFrames());
        }
        int size = media.frameSize();
        // Cells fill the sheet row by row, so frame f sits at column f mod perRow and row f /
        // perRow. For "turnthelightsof" with 12 per row, frame 13 maps to u = 128, v = 128. The
        // Math.max(1, …) guard covers sheets narrower than one cell.
        int perRow = Math.max(1, media.sourceWidth() / size);
        return new Bounds((frame % perRow) * size, (frame / perRow) * size, size, size);
    }

    /**
     * Convenience for local media: draws the frame for the current wall-clock time, so every call
     * site stays in step on the same cycle.
     */
    static void drawMedia(GuiGraphics graphics, MediaDefinition media, int x, int y, int width, int height) {
        blitMedia(graphics, media, x, y, width, height, frameBounds(media, System.currentTimeMillis()));
    }

    /**
     * Draws the bounds region into the x, y, width, height rectangle. sourceWidth and sourceHeight
     * are passed as the texture's full size, which matches the sheet-pixel coordinates frameBounds
     * produces. The call on the first use of each texture receives media.sticker() as its first
     * flag. It runs at most once per texture unless it throws.
     */
    static void blitMedia(GuiGraphics graphics, MediaDefinition media, int x, int y, int width, int height, Bounds bounds) {
        if (SMOOTH_TEXTURES.add(media.texture())) {
            try {
                Minecraft.m_91087_().m_91097_().m_118506_(media.texture()).m_117960_(media.sticker(), false);
            } catch (Exception ignored) {
                SMOOTH_TEXTURES.remove(media.texture());
            }
        }
        graphics.m_280411_(media.texture(), x, y, width, height, bounds.u(), bounds.v(), bounds.width(), bounds.height(),
                media.sourceWidth(), media.sourceHeight());
    }

    /**
     * Animated media always report the fixed 0,0,64,64 rectangle. Static media are looked up per
     * texture in BOUNDS and scanned once through loadBounds. A null media gets a 1x1 rectangle
     * rather than an exception.
     */
    static Bounds contentBounds(MediaDefinition media) {
        if (media == null) return new Bounds(0, 0, 1, 1);
        if (media.animated()) return new Bounds(0, 0, 64, 64);
        return BOUNDS.computeIfAbsent(media.texture(), ignored -> loadBounds(media));
    }

    /**
     * Finds the smallest rectangle holding every pixel whose top byte (taken as alpha) exceeds 8.
     * Example: opaque pixels only in columns 3 to 12 and rows 2 to 13 give Bounds(3, 2, 10, 12). A
     * fully transparent image, a missing Minecraft instance, or any read failure yields the
     * declared source size at 0,0.
     */
    private static Bounds loadBounds(MediaDefinition media) {
        int fallbackWidth = Math.max(1, media.sourceWidth());
        int fallbackHeight = Math.max(1, media.sourceHeight());
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return new Bounds(0, 0, fallbackWidth, fallbackHeight);
        try (InputStream stream = minecraft.m_91098_().m_215595_(media.texture());
             NativeImage image = NativeImage.m_85058_(stream)) {
            // minX and minY start at the image size and maxX and maxY at -1, so when no pixel
            // passes the test, max stays below min. The return below detects exactly that case.
            int minX = image.m_84982_(), minY = image.m_85084_(), maxX = -1, maxY = -1;
            for (int y = 0; y < image.m_85084_(); y++) {
                for (int x = 0; x < image.m_84982_(); x++) {
                    int alpha = (image.m_84985_(x, y) >>> 24) & 255;
                    if (alpha <= 8) continue;
                    if (x < minX) minX = x;
                    if (y < minY) minY = y;
                    if (x > maxX) maxX = x;
                    if (y > maxY) maxY = y;
                }
            }
            return maxX < minX || maxY < minY ? new Bounds(0, 0, fallbackWidth, fallbackHeight)
                    : new Bounds(minX, minY, Math.max(1, maxX - minX + 1), Math.max(1, maxY - minY + 1));
        } catch (Exception ignored) {
            return new Bounds(0, 0, fallbackWidth, fallbackHeight);
        }
    }

    /**
     * Returns one page of the chosen list, with the page number clamped to the valid range. For a
     * hypothetical 80-item list, a request for page 5 is served as page 2, which is items 74 to
     * 79. The result is a subList view of the immutable catalogue, so callers cannot change it. An
     * empty catalogue gives an empty list before any index math runs.
     */
    static List<MediaDefinition> page(Category category, int page) {
        List<MediaDefinition> source = category == Category.FIGURINHAS ? STICKERS : EMOJIS;
        int perPage = category == Category.FIGURINHAS ? STICKERS_PER_PAGE : EMOJIS_PER_PAGE;
        if (source.isEmpty()) return List.of();
        int pages = pageCount(category);
        int safePage = Math.max(0, Math.min(pages - 1, page));
        int start = safePage * perPage;
        return source.subList(start, Math.min(source.size(), start + perPage));
    }

    /**
     * Rounds up with (size + perPage - 1) / perPage and never returns less than 1, so even an
     * empty list counts as one page.
     */
    static int pageCount(Category category) {
        List<MediaDefinition> source = category == Category.FIGURINHAS ? STICKERS : EMOJIS;
        int perPage = category == Category.FIGURINHAS ? STICKERS_PER_PAGE : EMOJIS_PER_PAGE;
        return Math.max(1, (source.size() + perPage - 1) / perPage);
    }
    /**
     * Page 0 shows the most-used emoji, falling back to the default suggestion when nothing has
     * been used yet. Other pages show the first emoji of that page after clamping. This means a
     * page number past the end shows the last page's first emoji.
     */
    static MediaDefinition featuredEmoji(int page) {
        if (page == 0) {
            MediaDefinition most = mostUsedEmoji();
            return most != null ? most : suggestionEmoji();
        }
        List<MediaDefinition> items = page(Category.EMOJIS, page);
        return items.isEmpty() ? suggestionEmoji() : items.get(0);
    }

    /**
     * The lookup uses the bare emoji key. When the catalogue is non-empty this resolves to the
     * first emoji; when it is empty the result is null.
     */
    static MediaDefinition suggestionEmoji() {
        return BY_CODE.getOrDefault(DEFAULT_SUGGESTION, EMOJIS.isEmpty() ? null : EMOJIS.get(0));
    }

    /**
     * Scans in catalogue order with a strict greater-than, so on equal counts the earlier emoji
     * wins. Returns null while every count is 0, which lets featuredEmoji fall back to the
     * suggestion. Counts are read by bare code.
     */
    static MediaDefinition mostUsedEmoji() {
        ensureUsageLoaded();
        MediaDefinition best = null;
        int bestCount = -1;
        for (MediaDefinition emoji : EMOJIS) {
            int count = USAGE.getOrDefault(emoji.code, 0);
            if (count > bestCount) {
                bestCount = count;
                best = emoji;
            }
        }
        return bestCount > 0 ? best : null;
    }

    /**
     * Increments the count for the bare code, loading earlier counts first so they are not
     * overwritten. The whole file is rewritten on every call. A null media does nothing.
     */
    static void recordUse(MediaDefinition media) {
        if (media == null) return;
        ensureUsageLoaded();
        USAGE.merge(media.code, 1, Integer::sum);
        saveUsage();
    }

    /**
     * Reads the properties file once. Entries whose value does not parse as an integer, or parses
     * to 0 or less, are skipped one by one, while any other read error stops loading silently and
     * leaves what was read so far. A missing file or no Minecraft instance leaves USAGE empty.
     */
    private static synchronized void ensureUsageLoaded() {
        if (usageLoaded) return;
        usageLoaded = true;
        Path path = usageFile();
        if (path == null || !Files.isRegularFile(path)) return;
        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(path)) {
            properties.load(stream);
            for (String code : properties.stringPropertyNames()) {
                try {
                    int count = Integer.parseInt(properties.getProperty(code, "0"));
                    if (count > 0) USAGE.put(code, count);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes every positive count, creating the parent directory when needed. Errors are
     * swallowed, so a failed write only loses persistence, not the in-memory counts.
     */
    private static synchronized void saveUsage() {
        Path path = usageFile();
        if (path == null) return;
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Properties properties = new Properties();
            USAGE.forEach((code, count) -> {
                if (count != null && count > 0) properties.setProperty(code, String.valueOf(count));
            });
            try (OutputStream stream = Files.newOutputStream(path)) {
                properties.store(stream, "AlveMex chat media usage");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null before the Minecraft instance or its f_91069_ field exists. Both the load and
     * the save then do nothing.
     */
    private static Path usageFile() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91069_ == null) return null;
        return minecraft.f_91069_.toPath().resolve("config").resolve("alvemex-chat-media-usage.properties");
    }
    /**
     * Accepts the code with or without its surrounding colons, removing at most one from each end,
     * and lowercases it with the root locale. Example: ":FigGG:" becomes "figgg", which is the
     * sticker "gg". Inputs shorter than 3 characters return null without a lookup, as does any
     * unknown code.
     */
    static MediaDefinition fromShortCode(String code) {
        if (code == null || code.length() < 3) return null;
        String clean = code.startsWith(":") ? code.substring(1) : code;
        if (clean.endsWith(":")) clean = clean.substring(0, clean.length() - 1);
        return BY_CODE.get(clean.toLowerCase(Locale.ROOT));
    }

    /**
     * String entry point. A null text becomes an empty literal, which still yields one empty line.
     */
    static List<RichLine> wrap(Font font, String text, int maxWidth) {
        return wrap(font, Component.m_237113_(text == null ? "" : text), maxWidth);
    }

    /**
     * Wraps in three stages. The visitor flattens the component into styled code points and
     * records remote-media and inline-item spans. Later passes mark token spans and URLs on the
     * flat text. The layout loop then emits parts in priority order: remote span, inline span,
     * newline, short code, whitespace, word. The returned list always holds at least one line.
     */
    static List<RichLine> wrap(Font font, Component source, int maxWidth) {
        List<RichLine> lines = new ArrayList<>();
        List<InlinePart> current = new ArrayList<>();
        List<StyledCharacter> characters = new ArrayList<>();
        Map<Integer, InlineSpan> inlineSpans = new HashMap<>();
        Map<Integer, RemoteSpan> remoteSpans = new HashMap<>();
        if (source != null) {
            boolean mediaOnly = source.getString().replace("\u2726", "").isBlank();
            int remoteWidth = Math.min(Math.max(12, maxWidth - 2), mediaOnly ? 26 : 19);
            // Called once per styled segment with the lambda below. The lambda returns
            // Optional.empty() every time, and all work happens as side effects on the local lists
            // and maps.
            source.m_7451_((style, value) -> {
                Style fontStyle = AlveMexChatStyles.fontForRendering(style);
                String action = style.m_131189_();
                if (action != null && action.startsWith(DiscordWire.MEDIA) && action.length() < 800
                        && ("\u25A7".equals(value) || "\u2726".equals(value))) {
                    String payload = action.substring(DiscordWire.MEDIA.length());
                    boolean animatedPlaceholder = payload.startsWith("g:") && "\u25A7".equals(value);
                    boolean emojiPlaceholder = payload.startsWith("e:") && "\u2726".equals(value);
                    boolean unicodeEmoji = payload.startsWith("u:") && "\u2726".equals(value);
                    // A payload of only the kind marker carries no reference, so nothing is
                    // recorded. The placeholder then stays in the character list and is laid out
                    // as ordinary text.
                    if (payload.length() > 2) {
                        String remote = payload.substring(2);
                        if (unicodeEmoji) {
                            MediaDefinition local = fromShortCode(remote);
                            if (local != null && !local.sticker()) {
                                // A unicode-emoji placeholder that names a local emoji is rebuilt
                                // as a "stf94/<size>/<code>" entry. It keeps the local texture and
                                // size but is drawn at remoteWidth through nativeDiscord().
                                // Sticker codes and unknown codes are ignored here.
                                MediaDefinition nativeMedia = new MediaDefinition("stf94/" + remoteWidth + "/" + local.code(),
                                        local.texture(), false, local.sourceWidth(), local.sourceHeight());
                                // The span key is the current character count, which is the index
                                // the single placeholder code point is about to get, so the span
                                // covers exactly that character.
                                remoteSpans.put(characters.size(), new RemoteSpan(nativeMedia, characters.size() + 1));
                            }
                        } else if (animatedPlaceholder && !DiscordWire.gif(remote).isEmpty()
                                || emojiPlaceholder && DiscordWire.validEmoji(remote)) {
                            // Animated media fill the line width minus 2, capped at 154, at a 16:9
                            // height capped at 88, with both at least 14. Example with maxWidth
                            // 100: width 98, height 98 x 9 / 16 = 55. Remote emoji are square at
                            // remoteWidth. The animated flag is stored as sticker, which gives
                            // GIFs their own line during layout.
                            int mediaWidth = animatedPlaceholder ? Math.max(14, Math.min(154, maxWidth - 2)) : remoteWidth;
                            int mediaHeight = animatedPlaceholder ? Math.max(14, Math.min(88,
                                    mediaWidth * 9 / 16)) : remoteWidth;
                            remoteSpans.put(characters.size(),
                                    new RemoteSpan(new MediaDefinition(remote, DISCORD_REMOTE, animatedPlaceholder,
                                            mediaWidth, mediaHeight), characters.size() + 1));
                        }
                    }
                }
                // Items are parsed from segments styled as fixed, or segments containing the item
                // token text. The span starts after any leading whitespace, counted in code
                // points, and covers as many characters as the item's text has code points.
                if (AlveMexChatInline.fixed(fontStyle) || value.contains("\u27E6stfitem")) {
                    AlveMexChatInline.Part item = AlveMexChatInline.parse(value, fontStyle);
                    if (item != null) {
                        String trimmedLeading = value.stripLeading();
                        int removedBefore = value.codePointCount(0, value.length() - trimmedLeading.length());
                        int start = characters.size() + removedBefore;
                        int width = item.text().codePointCount(0, item.text().length());
                        inlineSpans.put(start, new InlineSpan(item, start + width));
                    }
                }
                // Every segment's code points are added, placeholders included. Span indices
                // recorded above therefore line up with positions in this list.
                value.codePoints().forEach(codepoint -> characters.add(new StyledCharacter(codepoint, fontStyle)));
                return Optional.empty();
            }, Style.f_131099_);
        }

        StringBuilder builder = new StringBuilder(characters.size());
        // Maps each character index to its UTF-16 offset in sourceText, with one extra entry for
        // the end. The entries strictly increase, so binarySearch can turn regex offsets back into
        // character indices. Example: "a", an astral code point, "b" gives [0, 1, 3, 4].
        int[] plainOffsets = new int[characters.size() + 1];
        for (int i = 0; i < characters.size(); i++) {
            plainOffsets[i] = builder.length();
            builder.appendCodePoint(characters.get(i).codepoint());
        }
        plainOffsets[characters.size()] = builder.length();
        String sourceText = builder.toString();
        // Second chance for item tokens: matches the token of 16 lowercase hex digits across
        // segment boundaries that the per-segment check could miss. The item takes the style of
        // the token's first character, and an entry at the same start index replaces the one
        // recorded by the visitor.
        Matcher tokenMatcher = Pattern.compile("\u27E6stfitem:[0-9a-f]{16}\u27E7").matcher(sourceText);
        while (tokenMatcher.find()) {
            int offset = Arrays.binarySearch(plainOffsets, tokenMatcher.start());
            int endOffset = Arrays.binarySearch(plainOffsets, tokenMatcher.end());
            if (offset >= 0 && endOffset > offset) {
                AlveMexChatInline.Part item = AlveMexChatInline.parse(tokenMatcher.group(), characters.get(offset).style());
                if (item != null) inlineSpans.put(offset, new InlineSpan(item, endOffset));
            }
        }
        // Matches arrive in text order, so linkIndex only moves forward and the scan stays linear
        // over the characters. Characters whose style already has a non-null m_131182_() keep
        // their style. The rest get the OPEN_URL event, so clicking any character of the link
        // opens it.
        int linkIndex = 0;
        Matcher urlMatcher = URL.matcher(sourceText);
        while (urlMatcher.find()) {
            while (linkIndex < characters.size() && plainOffsets[linkIndex] < urlMatcher.start()) linkIndex++;
            ClickEvent click = new ClickEvent(ClickEvent.Action.OPEN_URL, urlMatcher.group());
            for (int i = linkIndex; i < characters.size() && plainOffsets[i] < urlMatcher.end(); i++) {
                StyledCharacter character = characters.get(i);
                if (character.style().m_131182_() == null) {
                    characters.set(i, new StyledCharacter(character.codepoint(), character.style().m_131142_(click)));
                }
            }
        }

        // lineWidth tracks the advance of the parts in current. Each branch below either adds to
        // it or resets it to 0 when pushStyledLine starts a new line.
        int index = 0;
        float lineWidth = 0;
        while (index < characters.size()) {
            RemoteSpan remote = remoteSpans.get(index);
            if (remote != null) {
                MediaDefinition media = remote.media();
                // Stickers, which include remote GIFs, always begin a fresh line. Other remote
                // media begin one only when their width plus 2 would overflow. In both cases an
                // empty line is never pushed.
                if ((media.sticker() || lineWidth + media.inlineWidth() + 2 > maxWidth) && !current.isEmpty()) {
                    pushStyledLine(font, lines, current);
                    lineWidth = 0;
                }
                current.add(new InlinePart(null, media, characters.get(index).style()));
                lineWidth += media.inlineWidth() + 2;
                index = remote.end();
                // A sticker also ends its line. Newlines right after it are consumed, so no blank
                // line follows the image.
                if (media.sticker()) {
                    pushStyledLine(font, lines, current);
                    lineWidth = 0;
                    while (index < characters.size() && characters.get(index).codepoint() == '\n') index++;
                }
                continue;
            }
            InlineSpan item = inlineSpans.get(index);
            if (item != null) {
                // fit may return a full item block or a compact form. A block takes a whole line:
                // earlier parts are flushed if any is media, an attachment or non-blank text,
                // while whitespace-only leftovers are discarded. After the block, spaces and one
                // newline are skipped.
                AlveMexChatInline.Part itemPart = item.part().fit(font, maxWidth);
                if (itemPart.isItem()) {
                    if (current.stream().anyMatch(part -> part.isMedia() || part.attachment() != null
                            || part.text() != null && !part.text().isBlank())) pushStyledLine(font, lines, current);
                    else current.clear();
                    current.add(new InlinePart(null, null, itemPart.style(), itemPart));
                    pushStyledLine(font, lines, current);
                    lineWidth = 0;
                    index = item.end();
                    while (index < characters.size() && characters.get(index).codepoint() == ' ') index++;
                    if (index < characters.size() && characters.get(index).codepoint() == '\n') index++;
                    continue;
                }
                // A compact item wraps like a word, moving to a new line only when it would
                // overflow a non-empty line.
                float itemWidth = itemPart.width(font);
                if (lineWidth + itemWidth > maxWidth && !current.isEmpty()) {
                    pushStyledLine(font, lines, current);
                    lineWidth = 0;
                }
                current.add(new InlinePart(null, null, itemPart.style(), itemPart));
                lineWidth += itemWidth;
                index = item.end();
                continue;
            }

            int codepoint = characters.get(index).codepoint();
            Style style = characters.get(index).style();
            // A newline always ends the line, even an empty one, so consecutive newlines give
            // empty rows of height 9.
            if (codepoint == '\n') {
                pushStyledLine(font, lines, current);
                lineWidth = 0;
                index++;
                continue;
            }

            // A ':' starts a media part only when a complete short code begins exactly here and
            // names a catalogue entry. Unknown codes such as ":nope:" fall through and are laid
            // out as ordinary text.
            if (codepoint == ':') {
                Matcher matcher = SHORTCODE.matcher(sourceText);
                matcher.region(plainOffsets[index], sourceText.length());
                if (matcher.lookingAt()) {
                    MediaDefinition media = fromShortCode(matcher.group());
                    if (media != null) {
                        int width = media.inlineWidth() + 2;
                        if (lineWidth + width > maxWidth && !current.isEmpty()) {
                            pushStyledLine(font, lines, current);
                            lineWidth = 0;
                        }
                        current.add(new InlinePart(null, media, style));
                        lineWidth += width;
                        while (plainOffsets[index] < matcher.end()) index++;
                        continue;
                    }
                }
            }

            // Whitespace at the start of a line is dropped, and whitespace that would pass
            // maxWidth is dropped rather than starting a line. In both cases the index still
            // advances.
            if (Character.isWhitespace(codepoint)) {
                if (current.isEmpty()) {
                    index++;
                    continue;
                }
                String character = Character.toString(codepoint);
                float width = textAdvance(font, character, style);
                if (lineWidth + width <= maxWidth) {
                    addStyled(current, character, style);
                    lineWidth += width;
                }
                index++;
                continue;
            }

            // Measures a word. It ends at whitespace, or, after its first character, at a ':' or
            // at the start of any span. This lets "hi:feliz:" split into "hi" plus an emoji. The
            // first character is always taken, so every pass makes progress.
            int tokenEnd = index;
            float tokenWidth = 0;
            while (tokenEnd < characters.size() && !Character.isWhitespace(characters.get(tokenEnd).codepoint())
                    && (tokenEnd <= index
                    || characters.get(tokenEnd).codepoint() != ':'
                    && !inlineSpans.containsKey(tokenEnd)
                    && !remoteSpans.containsKey(tokenEnd))) {
                StyledCharacter character = characters.get(tokenEnd);
                tokenWidth += textAdvance(font, Character.toString(character.codepoint()), character.style());
                tokenEnd++;
            }
            if (tokenEnd == index) tokenEnd++;
            // A word that fits on a fresh line moves there whole. Example: lineWidth 30, maxWidth
            // 50, word width 24 causes a break first.
            if (lineWidth + tokenWidth > maxWidth && !current.isEmpty()) {
                pushStyledLine(font, lines, current);
                lineWidth = 0;
            }
            // Characters are then placed one by one. A word wider than maxWidth breaks mid-word,
            // and a single character wider than the limit is still placed on an empty line so the
            // loop cannot stall.
            while (index < tokenEnd) {
                StyledCharacter character = characters.get(index++);
                String piece = Character.toString(character.codepoint());
                float width = textAdvance(font, piece, character.style());
                if (lineWidth + width > maxWidth && !current.isEmpty()) {
                    pushStyledLine(font, lines, current);
                    lineWidth = 0;
                }
                addStyled(current, piece, character.style());
                lineWidth += width;
            }
        }
        // The last partial line is flushed. An input with no characters still produces one empty
        // line.
        if (!current.isEmpty() || lines.isEmpty()) pushStyledLine(font, lines, current);
        return lines;
    }
    /**
     * Joins text to the previous part when that part is plain text with an equal style. This keeps
     * one part per style run, so drawing and measuring handle whole strings.
     */
    private static void addStyled(List<InlinePart> parts, String text, Style style) {
        int previous = parts.size() - 1;
        if (previous >= 0) {
            InlinePart entry = parts.get(previous);
            if (!entry.isMedia() && entry.attachment() == null && entry.style().equals(style)) {
                parts.set(previous, new InlinePart(entry.text() + text, null, style));
                return;
            }
        }
        parts.add(new InlinePart(text, null, style));
    }

    /**
     * Compares the style's font id text with "minecraft:uniform". Styles with that font are
     * measured and drawn 1.26 times larger.
     */
    private static boolean isTitleFont(Style style) {
        return style != null && "minecraft:uniform".equals(style.m_131192_().toString());
    }

    /**
     * Rounds the fractional advance up, so 10.2 becomes 11.
     */
    static int styledWidth(Font font, String text, Style style) {
        return (int) Math.ceil(textAdvance(font, text, style));
    }

    /**
     * Measures text with the style applied through the font's m_92865_() helper, then scales by
     * 1.26 for the title font. glyph draws that font at the same factor, so measured and drawn
     * widths agree.
     */
    static float textAdvance(Font font, String text, Style style) {
        float resolved = font.m_92865_().m_92384_(Component.m_237113_(text).m_6270_(style));
        return isTitleFont(style) ? resolved * 1.26f : resolved;
    }

    /**
     * True for fonts in the "alvemex" namespace whose path starts with "chat/" or "chat_", except
     * "chat/lux", any path starting with "chat/press_start", and any path starting with
     * "chat_super_mario". Such fonts get a taller text box and a line height of at least 16.
     */
    private static boolean bigChatFont(Style style) {
        ResourceLocation font = style.m_131192_();
        if (!"alvemex".equals(font.m_135827_())) return false;
        String path = font.m_135815_();
        return (path.startsWith("chat/") && !path.startsWith("chat/press_start") && !path.equals("chat/lux"))
                || (path.startsWith("chat_") && !path.startsWith("chat_super_mario"));
    }

    /**
     * Vertically centres text in its row and shifts large chat fonts 2 pixels further down.
     * Example on a 44-high sticker row: the default font gets (44 - 9) / 2 = 17, and a large chat
     * font gets (44 - 15) / 2 + 2 = 16. On a 9-high row the offset is 0.
     */
    static int textYOffset(Font font, RichLine line, Style style) {
        // 9 = altura de linha da fonte padrão
        int textHeight = bigChatFont(style) ? 15 : isTitleFont(style) ? 14 : 9;
        int center = Math.max(0, (line.height() - textHeight) / 2);
        return center + (bigChatFont(style) ? 2 : 0);
    }

    /**
     * Sums the same widths the layout loop counted: attachment widths, media inlineWidth plus 2,
     * and text advances. Height is the tallest part, with a minimum of 9. current is copied before
     * being cleared, because the caller keeps filling the same list for the next line.
     */
    private static void pushStyledLine(Font font, List<RichLine> lines, List<InlinePart> current) {
        float width = 0;
        // 9 = altura de linha da fonte padrão
        int height = 9;
        for (InlinePart part : current) {
            if (part.attachment() != null) {
                width += part.attachment().width(font);
                height = Math.max(height, part.attachment().height());
            } else if (part.isMedia()) {
                width += part.media().inlineWidth() + 2;
                height = Math.max(height, part.media().inlineSize());
            } else {
                width += textAdvance(font, part.text(), part.style());
                // Large fonts raise the row to 16 so that textYOffset has room to centre them.
                if (isTitleFont(part.style()) || bigChatFont(part.style())) height = Math.max(height, 16);
            }
        }
        lines.add(new RichLine(List.copyOf(current), (int) Math.ceil(width), height));
        current.clear();
    }

    /** Cursor de estado da animação por letra. */
    static final class AnimationCursor {
        /**
         * glyph keeps counting across lines. word starts at -1, so the first word seen becomes 0.
         * inWord tells whether the next non-space code point continues the current word.
         */
        int glyph;
        int word = -1;
        boolean inWord;

        /** Reseta estado de palavra em quebra de linha, mantendo numeração contínua. */
        void nextLine() {
            inWord = false;
        }

        /** Avança a numeração sem desenhar a linha. */
        void skip(RichLine line) {
            // Counts exactly as drawInlineLine does when it animates each code point. Media and
            // attachments count as one glyph and end a word, and every code point, whitespace
            // included, counts as a glyph. Lines drawn after a skipped line therefore get the same
            // numbers as if it had been drawn.
            nextLine();
            for (InlinePart p : line.parts()) {
                if (p.isMedia() || p.attachment() != null) {
                    glyph++;
                    inWord = false;
                    continue;
                }
                if (p.text() == null) continue;
                for (int i = 0; i < p.text().length(); ) {
                    int cp = p.text().codePointAt(i);
                    i += Character.charCount(cp);
                    if (Character.isWhitespace(cp)) {
                        inWord = false;
                    } else {
                        if (!inWord) {
                            word++;
                            inWord = true;
                        }
                    }
                    glyph++;
                }
            }
        }
    }

    /**
     * Defaults for callers without their own cursor: an age of 2000 ms and a fresh cursor, so
     * numbering starts again at this line.
     */
    static void drawInlineLine(GuiGraphics graphics, Font font, RichLine line, int left, int y, int color,
                               boolean shadow, String effect, long timeMillis) {
        drawInlineLine(graphics, font, line, left, y, color, shadow, effect, timeMillis, 2000L, new AnimationCursor());
    }

    /**
     * Draws each part at a running x and advances it by the same widths pushStyledLine used. The
     * effect string is reduced before use: text after a '~' is dropped, and a "gp_" prefix sets
     * premiumGradient and is removed. Example: "gp_wave~2" becomes "wave" with the gradient flag.
     * Letters animate when the flag is set or the reduced name is not "none".
     */
    static void drawInlineLine(GuiGraphics graphics, Font font, RichLine line, int left, int y, int color,
                               boolean shadow, String effect, long timeMillis, long ageMillis, AnimationCursor cursor) {
        String selectedEffect = effect == null ? "none" : effect;
        int variant = selectedEffect.indexOf('~');
        if (variant >= 0) selectedEffect = selectedEffect.substring(0, variant);
        boolean premiumGradient = selectedEffect.startsWith("gp_");
        if (premiumGradient) selectedEffect = selectedEffect.substring(3);
        boolean animate = premiumGradient || !selectedEffect.equals("none");
        float cursor_x = left;
        cursor.nextLine();
        for (InlinePart part : line.parts()) {
            if (part.attachment() != null) {
                AlveMexChatInline.Part item = part.attachment();
                // Attachments are vertically centred in the row and count as one glyph, ending any
                // word, to keep numbering in step with AnimationCursor.skip.
                item.draw(graphics, font, Math.round(cursor_x),
                        y + Math.max(0, (line.height() - item.height()) / 2), color, shadow);
                cursor_x += item.width(font);
                cursor.glyph++;
                cursor.inWord = false;
                continue;
            }
            if (part.isMedia()) {
                MediaDefinition media = part.media();
                // The media tint takes its alpha from the top byte of color, so images fade with
                // the text. The finally block restores full opacity even when drawing throws, so
                // later draws are not left faded.
                float alpha = (color >>> 24) / 255f;
                graphics.m_280246_(1f, 1f, 1f, alpha);
                try {
                    int mx = Math.round(cursor_x);
                    int my = y + Math.max(0, (line.height() - media.inlineSize()) / 2);
                    if (media.remote()) {
                        if (!DiscordFaces.media(graphics, media.code(), media.sticker(), mx, my,
                                media.inlineWidth(), media.inlineSize())) {
                            if (media.sticker()) {
                                graphics.m_280509_(mx, my, mx + media.inlineWidth(), my + media.inlineSize(), (color >>> 25 << 24) | 0x252439);
                                graphics.m_280056_(font, media.inlineWidth() > 46 ? "GIF \u00b7 abrir" : "GIF",
                                        mx + 3, my + Math.max(2, (media.inlineSize() - 8) / 2), color, shadow);
                            } else {
                                graphics.m_280056_(font, "\u2726", mx + 2, my + 2, color, shadow);
                            }
                        }
                    } else {
                        drawMedia(graphics, media, mx, my, media.inlineWidth(), media.inlineSize());
                    }
                } finally {
                    graphics.m_280246_(1f, 1f, 1f, 1f);
                }
                cursor_x += media.inlineWidth() + 2;
                cursor.glyph++;
                cursor.inWord = false;
                continue;
            }
            // Empty or null text parts draw nothing and leave the cursor and numbering unchanged.
            if (part.text() == null || part.text().isEmpty()) continue;
            Style style = part.style();
            float scaleFactor = isTitleFont(style) ? 1.26f : 1f;
            int text_y = y + textYOffset(font, line, style);
            // Without an effect, or for fixed styles, the whole run is drawn in one call. Note
            // that this path does not advance the cursor's glyph or word counts.
            if (!animate || AlveMexChatInline.fixed(style)) {
                glyph(graphics, font, part.text(), style, cursor_x, text_y, scaleFactor, color, shadow);
                cursor_x += textAdvance(font, part.text(), style);
                continue;
            }
            // The effect's base colour is the style's own colour when set, otherwise the RGB part
            // of color.
            int base = style.m_131135_() == null ? color & 0xFFFFFF : style.m_131135_().m_131265_();
            // Animated path: each code point is drawn on its own with the offset, scale, colour
            // and opacity from AlveMexChatStyles.frame. Whitespace only ends the word, but still
            // advances x and the glyph count.
            for (int i = 0; i < part.text().length(); ) {
                int cp = part.text().codePointAt(i);
                i += Character.charCount(cp);
                String one = Character.toString(cp);
                if (Character.isWhitespace(cp)) { cursor.inWord = false; }
                else {
                    if (!cursor.inWord) { cursor.word++; cursor.inWord = true; }
                    AlveMexChatStyles.Frame frame = AlveMexChatStyles.frame(selectedEffect, premiumGradient, base,
                            cursor.glyph, cursor.word, timeMillis, ageMillis);
                    // Frame opacity scales the text alpha. Example: alpha 255 and opacity 0.5 give
                    // 128, drawn as 0x80FFFFFF with the frame colour set on the style. Values
                    // below 5 skip the draw, but the letter still takes up its width.
                    int opacity = Math.round((color >>> 24) * frame.opacity());
                    if (opacity >= 5) {
                        glyph(graphics, font, one, style.m_131148_(TextColor.m_131266_(frame.color())),
                                cursor_x + frame.x(), text_y + frame.y(), scaleFactor * frame.scale(), (opacity << 24) | 0xFFFFFF, shadow);
                    }
                }
                cursor_x += textAdvance(font, one, style);
                cursor.glyph++;
            }
        }
    }

    /**
     * Draws text at local 0,0 between the first and last m_280168_() calls. The calls in between
     * apply the x, y offset and, only when scale differs from 1, the scale. This scaling is how
     * the 1.26 title factor and per-letter animation scales take effect.
     */
    private static void glyph(GuiGraphics graphics, Font font, String text, Style style,
                              float x, float y, float scale, int color, boolean shadow) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        if (scale != 1f) graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280614_(font, Component.m_237113_(text).m_6270_(style), 0, 0, color, shadow);
        graphics.m_280168_().m_85849_();
    }
    /**
     * Plain drawing: the "none" effect with zero time and age, so every text run takes the
     * single-call path.
     */
    static void drawInlineLine(GuiGraphics graphics, Font font, RichLine line, int left, int y, int color,
                               boolean shadow) {
        drawInlineLine(graphics, font, line, left, y, color, shadow, "none", 0L, 0L, new AnimationCursor());
    }

}
