/*
 * Drives the client through Launch and the text commands of Jobs.run, searching its printed draw,
 * packet, command and click lines with substrings and regexes. Each test first calls closeScreen,
 * so screens, held keys and joined players from another test do not carry over. Helpers build the
 * payloads the server would send: gzip plus Base64 item snapshots, tagged chat JSON and item
 * preview requests. preview reassembles the chunked replies into a PNG.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import com.alvemex.client.ChatDisplaySettings;
import com.alvemex.discord.DiscordWire;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** The chat HUD, its cards, inline content, chat screen, pickers, reactions, text panel, previews and scale. */
class ChatJobsTest {
    /**
     * Launch is booted once for the whole class, and all tests share its state.
     */
    @BeforeAll
    static void boot() throws Exception { Launch.boot(); }
    /**
     * SNBT for one diamond pickaxe, packed by snapshot.
     */
    static final String PICKAXE = snapshot("{id:\"minecraft:diamond_pickaxe\",Count:1b}");

    static void closeScreen() throws Exception {
        Launch.mc.m_91152_(null);
        // Releasing ctrl+g and removing Notch undo what other tests press and join, so each test
        // starts from the same state.
        Launch.run("release ctrl+g");
        Launch.run("leave Notch");
    }

    static String snapshot(String snbt) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) { gzip.write(snbt.getBytes(StandardCharsets.UTF_8)); }
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String b64(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }
    /**
     * A name-based UUID, so the same name always gives the same id.
     */
    static String uuid(String name) { return UUID.nameUUIDFromBytes(name.getBytes()).toString(); }

    static String tagged(String name, String key, String animation, String text) {
        // The insertion holds pipe-separated fields: global, the Base64 of [DRG], three hex
        // colours, an empty field, default, the animation, the player's UUID and the message key.
        String insertion = "alvemex-chat|global|" + b64("[DRG]") + "|#FF5555|#FFAA00|#FFFFFF||default|" + animation + "|" + uuid(name) + "|" + key;
        // The first component carries the glyph and the insertion; the visible message follows as
        // a plain second component.
        return "chatjson {\"text\":\"\",\"extra\":[{\"text\":\"\\ue00d\",\"insertion\":\"" + insertion + "\"},{\"text\":\"" + text + "\"}]}";
    }

    @Test
    void systemAndPlayerCardsGroupAndClear() throws Exception {
        closeScreen();
        String out = run("chat [AlveMex] Olá mundo T1", "say Alex oi pessoal T1", "say Alex tudo bem T1", "render");
        assertTrue(out.contains("draw: \"[AlveMex]\""), out);
        assertTrue(out.contains("draw: \"Olá mundo T1\""), out);
        // Two lines of the same player are grouped in one card: the author is drawn once above both.
        int author = out.indexOf("draw: \"Alex\""), first = out.indexOf("draw: \"oi pessoal T1\""), second = out.indexOf("draw: \"tudo bem T1\"");
        assertTrue(author >= 0 && first > author && second > first, out);
        // lastIndexOf equal to indexOf proves the author name is drawn exactly once.
        assertEquals(author, out.lastIndexOf("draw: \"Alex\""), out);
        // The clear notice is a system line, yet it removes every earlier card; its text up to the
        // name is drawn as its own piece.
        String cleared = run("chat [AlveMex] O chat foi limpo por Steve.", "render");
        assertTrue(cleared.contains("draw: \"O chat foi limpo por \""), cleared);
        assertFalse(cleared.contains("oi pessoal T1"), cleared);
        assertFalse(cleared.contains("Olá mundo T1"), cleared);
    }

    @Test
    void pluginTaggedLineBecomesPlayerCard() throws Exception {
        closeScreen();
        String out = run("leave Notch", "join Notch", tagged("Notch", "00000000000000b2", "rainbow~star~halloween", " Notch: olá T2"), "render");
        // The halloween part of the animation selects the especial_halloween background.
        assertTrue(out.contains("chat_backgrounds/especial_halloween.png"), out);
        assertTrue(out.contains("draw: \"Notch\""), out);
        assertTrue(out.contains("draw: \"\ue00d\""), out);
        // The card draws the name on its own, so the raw line is never drawn whole, while its T2
        // text still appears.
        assertFalse(out.contains("draw: \" Notch: olá T2\""), out);
        assertTrue(out.contains("T2"), out);
    }

    @Test
    void discordCardsInEveryWireForm() throws Exception {
        closeScreen();
        String avatar = "https://cdn.discordapp.com/avatars/123456789012345678/0123456789abcdef0123456789abcdef.png?size=256";
        // v4 carries five pipe-separated fields: four Base64 values (Bob Discord, bob, geral, the
        // avatar URL) and an empty last one. v3 carries a name and an avatar, and v1 only a name.
        String v4 = "stfchat:discord-v4:" + String.join("|", b64("Bob Discord"), b64("bob"), b64("geral"), b64(avatar), "");
        String v3 = "stfchat:discord-v3:" + b64("Carol") + "|" + b64(avatar);
        String v1 = "stfchat:discord-v1:" + b64("Dave");
        String out = run("chat [Discord] Alice: oi T3", "render",
                "chatjson {\"text\":\"[Discord] Bob\\nolá v4\",\"insertion\":\"" + v4 + "\"}", "render",
                "chatjson {\"text\":\"[Discord] Carol\\nmensagem v3\",\"insertion\":\"" + v3 + "\"}", "render",
                "chatjson {\"text\":\"[Discord] Dave\\nmensagem v1\",\"insertion\":\"" + v1 + "\"}", "render");
        for (String s : List.of("\"Alice\"", "\"oi T3\"", "\"Bob Discord\"", "\"olá v4\"", "\"Carol\"", "\"mensagem v3\"", "\"Dave\"", "\"mensagem v1\""))
            assertTrue(out.contains("draw: " + s), s + "\n" + out);
        assertTrue(out.contains("icone-discord.png"), out);
        assertTrue(out.contains("#ff353845"), "offline avatar placeholder\n" + out);
        // Only the allow-listed Discord CDN is kept as avatar.
        String evil = "stfchat:discord-v4:" + String.join("|", b64("Eve"), b64("eve"), b64("geral"), b64("https://evil.example/avatars/1.png?size=256"), "");
        assertEquals("", DiscordWire.decode(evil).avatar());
        assertEquals(avatar, DiscordWire.decode(v4).avatar());
    }

    @Test
    void inlineEmojiStickerItemMentionHeadAndUrl() throws Exception {
        closeScreen();
        String id = uuid("Notch");
        String json = "{\"text\":\"[Loja] \",\"extra\":[{\"text\":\"[Picareta]\",\"insertion\":\"stfitem:" + PICKAXE + "\"},"
                + "{\"text\":\" para \"},{\"text\":\"@Notch\",\"insertion\":\"stfmention:" + id + "\"},{\"text\":\" e \"},"
                + "{\"text\":\"Notch\",\"insertion\":\"stfhead:" + id + "\"}]}";
        String out = run("leave Notch", "join Notch", "say Alex olá :feliz: veja :figrose: em https://example.com/t4", "render", "chatjson " + json, "render");
        assertTrue(out.contains("chat_emojis/feliz.png"), out);
        // :figrose: resolves to a sticker under chat_figurinhas, while :feliz: resolves to an
        // emoji under chat_emojis.
        assertTrue(out.contains("chat_figurinhas/rose.png"), out);
        assertTrue(out.contains("https://example.com/t4"), out);
        assertTrue(out.contains("item: 1 diamond_pickaxe"), out);
        // The stfitem component is shown as the item itself instead of its [Picareta] label.
        assertFalse(out.contains("draw: \"[Picareta]\""), out);
        assertTrue(out.contains("draw: \"@\""), out);
        // The head is detected by the 8,8 texture offset in the draw output.
        assertTrue(out.contains("uv 8,8"), "player head drawn\n" + out);
        run("say Alex link https://example.com/t4", "key t");
        Matcher url = Pattern.compile("draw: \"[^\"]*example\\.com/t4\" @(\\d+),(\\d+)").matcher(run("render"));
        assertTrue(url.find());
        // Clicks 20 pixels right and 2 down from where the URL text starts, which lands inside the
        // drawn link.
        String click = "click " + (Integer.parseInt(url.group(1)) + 20) + " " + (Integer.parseInt(url.group(2)) + 2);
        out = run(click, "render", "render", click);
        // The output of the whole click, render, render, click sequence must contain the OPEN_URL
        // action.
        assertTrue(out.contains("click: OPEN_URL https://example.com/t4"), out);
        closeScreen();
    }

    @Test
    void customChatScreenChannelAndCommandPopup() throws Exception {
        closeScreen();
        String out = run("key t");
        assertTrue(out.contains("screen: AlveMexChatScreen"), out);
        // Left and right clicks on the same spot step the channel back and forward through server
        // commands.
        out = run("click 15 95", "click 15 95 right");
        assertTrue(out.contains("command: /starchat channel prev"), out);
        assertTrue(out.contains("command: /starchat channel next"), out);
        out = run("chat ALVEMEX_CHANNEL_ACTIVE:premium", "render");
        // The channel status line is consumed instead of shown as chat, and it switches the drawn
        // indicator glyph.
        assertFalse(out.contains("chat: ALVEMEX_CHANNEL_ACTIVE"), out);
        assertTrue(out.contains("draw: \"\ue010\""), out);
        // Restores the global channel so later tests see the default.
        run("chat ALVEMEX_CHANNEL_ACTIVE:global");
        out = run("type /xyzzy", "render");
        // An unknown command gets a warning while typing, but enter still sends it and closes the
        // screen.
        assertTrue(out.contains("Comando desconhecido"), out);
        out = run("key enter");
        assertTrue(out.contains("command: /xyzzy"), out);
        assertTrue(out.contains("screen: none"), out);
    }

    @Test
    void emojiPickerInsertsCodeAndCountsUse() throws Exception {
        closeScreen();
        // The button at 15,225 opens the emoji panel, and clicking it again closes the panel.
        run("key t", "click 15 225");
        String out = run("render");
        assertTrue(out.contains("painel-emojis-fundo.png"), out);
        Matcher feliz = Pattern.compile("chat_emojis/feliz.png @(\\d+),(\\d+)").matcher(out);
        assertTrue(feliz.find(), out);
        run("click " + (Integer.parseInt(feliz.group(1)) + 5) + " " + (Integer.parseInt(feliz.group(2)) + 5), "click 15 225");
        out = run("render");
        // Picking inserts the code followed by a space into the input.
        assertTrue(out.contains("draw: \":feliz: \""), out);
        Path usage = Launch.mc.f_91069_.toPath().resolve("config").resolve("alvemex-chat-media-usage.properties");
        // The pick is also counted in the usage file under the game directory's config folder.
        assertTrue(Files.readString(usage).contains("feliz="), Files.readString(usage));
        closeScreen();
    }

    @Test
    void reactionsAndCachedItemCard() throws Exception {
        closeScreen();
        String key = "00000000000000a7", item = "00000000000000c7";
        // The item is cached under its key first, so the tagged message can refer to it through an
        // stfitem marker and still render the pickaxe.
        run("leave Notch", "join Notch", "chat STF_CHAT_ITEM|" + item + "|0|1|" + PICKAXE,
                tagged("Notch", key, "none", " Notch: olha \u27e6stfitem:" + item + "\u27e7"),
                "chat STF_CHAT_REACT|" + key + "|1|8:3:1,5:1:0", "key t");
        // The react line holds the message key, a version and comma-separated triples; the first
        // triple shows the moai emoji with count 3.
        String out = run("render");
        assertTrue(out.contains("item: 1 diamond_pickaxe"), out);
        Matcher moai = Pattern.compile("chat_emojis/moai.png @(\\d+),(\\d+)").matcher(out);
        assertTrue(moai.find(), out);
        assertTrue(out.contains("draw: \"3\""), out);
        out = run("click " + (Integer.parseInt(moai.group(1)) + 3) + " " + (Integer.parseInt(moai.group(2)) + 3));
        // Clicking the moai reaction sends STR with the message key and 8, the number that opened
        // the moai triple.
        assertTrue(out.contains("ServerboundCustomPayload alvemex:text STR|" + key + "|8"), out);
        // An older version of the counts is ignored.
        run("chat STF_CHAT_REACT|" + key + "|0|1:9:0");
        // Version 0 is below the stored 1, so the 1:9:0 triple never shows its emoji.
        assertFalse(run("render").contains("chat_emojis/facewithtearsofjoy.png"));
        closeScreen();
    }

    @Test
    void textStylePanelRequestProfileAndSave() throws Exception {
        closeScreen();
        // The button at 172,227 opens the text style panel, and twelve renders run before the next
        // click.
        run("key t", "click 172 227");
        for (int i = 0; i < 12; i++) run("render");
        String out = run("click 150 200");
        // The request carries a 16-hex-digit nonce that the profile reply must echo.
        Matcher nonce = Pattern.compile("alvemex:text STP2\\?([0-9a-f]{16})").matcher(out);
        assertTrue(nonce.find(), out);
        run("chat STF_TEXT_PROFILE|" + nonce.group(1) + "|1|0|none|-");
        out = run("render");
        assertTrue(out.contains("painel-texto.png"), out);
        assertTrue(out.contains("draw: \"Aplicar\""), out);
        out = run("click 230 155", "click 250 204");
        // Two clicks in the panel produce an ST2 save with the nonce, a colour list and flags;
        // only its shape is matched.
        assertTrue(Pattern.compile("alvemex:text ST2\\|[0-9a-f]{16}\\|none\\|F3F3FF,9863E7,FFC978,79E9FF\\|1\\|1\\|0\\|0\\|none\\|none").matcher(out).find(), out);
        closeScreen();
    }

    /** Gives a preview request, renders over its capture window and returns the chunks sent for it, joined, as an image. */
    static java.awt.image.BufferedImage preview(String ticket, String snapshot) throws Exception {
        // Each chunk line prints index/total and a byte count, and group 2 is the total.
        Pattern line = Pattern.compile("packet: ServerboundCustomPayload alvemex:item_preview ticket " + ticket + " chunk (\\d+)/(\\d+) (\\d+) bytes");
        String out = run("chat STF_CHAT_DIMAGE|" + ticket + "|" + snapshot);
        // Renders over the capture window until every chunk (sent from the encoder's thread) is printed.
        for (int i = 0; i < 60; i++) {
            Matcher first = line.matcher(out);
            // split with limit -1 keeps trailing pieces, so the piece count minus one is exactly
            // how many chunk lines name this ticket. Waiting is capped at 60 rounds of render plus
            // 100 ms.
            if (first.find() && out.split("ticket " + ticket + " chunk", -1).length - 1 == Integer.parseInt(first.group(2))) break;
            out += run("render", "wait 100");
        }
        Matcher chunk = line.matcher(out);
        assertTrue(chunk.find(), out);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (var packet : List.copyOf(Launch.mc.m_91403_().m_104910_().sent))
            if (packet instanceof net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket p && p.identifier().toString().equals("alvemex:item_preview")) {
                // Each payload starts with the ticket as two longs, then the chunk index and the
                // total as shorts, 20 bytes in all; packets for other tickets are skipped.
                java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(p.bytes());
                if (!new UUID(bytes.getLong(), bytes.getLong()).toString().equals(ticket)) continue;
                // The index must equal the bytes gathered so far divided by 22000. Chunks must
                // therefore arrive in order, with each full chunk carrying 22000 bytes.
                assertEquals(png.size() / 22000, bytes.getShort(), out);
                assertEquals(Integer.parseInt(chunk.group(2)), bytes.getShort(), out);
                // After the 20 header bytes, remaining() is the payload length.
                png.write(bytes.array(), 20, bytes.remaining());
            }
        assertEquals(Integer.parseInt(chunk.group(2)), out.split("ticket " + ticket + " chunk", -1).length - 1, out);
        byte[] image = png.toByteArray();
        // The joined bytes must begin with the PNG signature before ImageIO decodes them.
        assertEquals("\u0089PNG", new String(image, 0, 4, StandardCharsets.ISO_8859_1));
        return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
    }

    @Test
    void itemPreviewIsCapturedAndSentInChunks() throws Exception {
        closeScreen();
        var plain = preview("123e4567-e89b-12d3-a456-426614174000", PICKAXE);
        StringBuilder lore = new StringBuilder();
        // Twelve lore lines written as JSON strings, which must make the captured image taller
        // than the plain pickaxe's.
        for (int i = 1; i <= 12; i++) lore.append(i > 1 ? "," : "").append("'{\"text\":\"Linha ").append(i).append("\"}'");
        var lored = preview("123e4567-e89b-12d3-a456-426614174001", snapshot("{id:\"minecraft:diamond_pickaxe\",Count:1b,tag:{display:{Lore:[" + lore + "]}}}"));
        assertTrue(lored.getHeight() > plain.getHeight(), plain.getHeight() + " -> " + lored.getHeight());
        // A malformed request, and one whose time ran out before a frame was drawn, send nothing.
        String[] window = {"render", "wait 1800", "render", "wait 400", "render"};
        // The non-UUID ticket, and a valid ticket left unrendered for 5200 ms, are each followed
        // by the same render-and-wait window.
        String out = run("chat STF_CHAT_DIMAGE|not-a-uuid|" + PICKAXE) + run(window);
        out += run("chat STF_CHAT_DIMAGE|123e4567-e89b-12d3-a456-426614174002|" + PICKAXE, "wait 5200") + run(window);
        assertFalse(out.contains("STF_CHAT_DIMAGE"), out);
        assertFalse(out.contains("alvemex:item_preview"), out);
    }

    @Test
    void chatScalePerAccountFromHudEditor() throws Exception {
        closeScreen();
        String out = run("key ctrl+g", "release ctrl+g");
        assertTrue(out.contains("screen: HudPositionScreen"), out);
        // These clicks in the HUD editor leave chat at 110% and text at 90%.
        run("click 215 120", "click 355 54", "click 215 97");
        out = run("render");
        assertTrue(out.contains("draw: \"Chat 110%\""), out);
        assertTrue(out.contains("draw: \"Texto 90%\""), out);
        assertEquals(1.1F, ChatDisplaySettings.chatScale(), 0.001F);
        // The profile is saved per account in config/alvemex/chat_profiles, in a file named from
        // f_91074_.m_20148_().
        Path file = FMLPaths.CONFIGDIR.get().resolve("alvemex").resolve("chat_profiles").resolve(Launch.mc.f_91074_.m_20148_() + ".properties");
        String saved = Files.readString(file);
        assertTrue(saved.contains("chatScale=1.10") && saved.contains("textScale=0.90"), saved);
        out = run("click 215 120", "render");
        // Clicking the chat setting again brings it back to 100%.
        assertTrue(out.contains("draw: \"Chat 100%\""), out);
        closeScreen();
    }
}
