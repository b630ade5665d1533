/*
 * Checks the HUD layer through Jobs.run traces: the custom TAB list with paging, the profile
 * screen opened from a card, the sidebar built from a scoreboard objective, server-sent [SFHUD]
 * panels and visibility, the G and Ctrl+G keys, the drag-and-resize layout editor with its saved
 * JSON, the block info bar and the inventory sound. Tests assert on drawn strings and their
 * coordinates, and several read a coordinate from one render to click or drag it in the next
 * action. Each test calls fresh() itself first, which resets the screen, held keys, the sidebar
 * objective and HUD visibility left by earlier tests.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alvemex.client.HudState;
import com.alvemex.client.PlayerSessionTracker;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** TAB list, profile card, HUD sidebar and server panels, HUD keys, layout editor, block info bar, inventory sound. */
class HudJobsTest {
    @BeforeAll
    static void boot() throws Exception { Launch.boot(); }

    /**
     * Shared reset: closes any screen, releases ctrl+g in case a test left it held, clears the
     * objective in slot 1 the same way sidebarFromVanillaObjective removes its sidebar, and makes
     * the HUD visible.
     */
    static void fresh() throws Exception {
        Launch.mc.m_91152_(null);
        Launch.run("release ctrl+g");
        Launch.mc.f_91073_.m_6188_().m_7136_(1, null);
        HudState.setVisible(true);
    }

    @Test
    void tabListShowsPlayerCardsPingAndFooter() throws Exception {
        fresh();
        // Two players join and Tab opens the custom screen; the local player Steve is drawn too.
        String out = run("join TabAna", "join TabBeto", "key tab");
        assertTrue(out.contains("screen: AlveMexTabScreen"), out);
        out = run("render");
        assertTrue(out.contains("draw: \"TabAna\"") && out.contains("draw: \"TabBeto\"") && out.contains("draw: \"Steve\""), out);
        assertTrue(out.contains("draw: \"0ms\""), out);
        // The footer counts online players with a number before "jogadores online".
        assertTrue(Pattern.compile("\\d+ jogadores online").matcher(out).find(), out);
        assertTrue(run("release tab").contains("screen: none"));
        // Fourteen more players overflow the first page, so a "1 / n" indicator and a "›" arrow
        // are drawn.
        for (int i = 0; i < 14; i++) run("join Pg" + i);
        run("key tab");
        out = run("render");
        Matcher next = Pattern.compile("draw: \"›\" @(\\d+),(\\d+)").matcher(out);
        assertTrue(next.find() && out.contains("draw: \"1 / "), out);
        assertTrue(out.contains("draw: \"Pg0\""), out);
        // The click lands 2 pixels inside the arrow's drawn origin and turns to page 2, where Pg0
        // from page 1 is gone.
        out = run("click " + (Integer.parseInt(next.group(1)) + 2) + " " + (Integer.parseInt(next.group(2)) + 2), "render");
        assertTrue(out.contains("draw: \"2 / ") && !out.contains("draw: \"Pg0\""), out);
        // Every joined player is removed so later tests see only Steve.
        run("release tab", "leave TabAna", "leave TabBeto");
        for (int i = 0; i < 14; i++) run("leave Pg" + i);
    }

    @Test
    void profileCardFromTabCardWithSessionTime() throws Exception {
        fresh();
        // After twenty ticks the session tracker holds a nonnegative time for the new player.
        run("join Perfila", "tick 20");
        assertTrue(PlayerSessionTracker.sessionMillisFor("Perfila") >= 0);
        run("key tab");
        // The card is clicked at the exact origin where its name is drawn in the TAB render.
        Matcher card = Pattern.compile("draw: \"Perfila\" @(\\d+),(\\d+)").matcher(run("render"));
        assertTrue(card.find());
        String out = run("click " + card.group(1) + " " + card.group(2));
        assertTrue(out.contains("screen: PlayerProfileScreen"), out);
        out = run("render");
        assertTrue(out.contains("draw: \"Perfil do Jogador\"") && out.contains("draw: \"Perfila\""), out);
        // The online time is labelled as the current session.
        assertTrue(out.contains("draw: \"Tempo online: \"") && out.contains("(sessão)"), out);
        run("key escape", "leave Perfila");
    }

    @Test
    void sidebarFromVanillaObjective() throws Exception {
        fresh();
        // Scores set on objective h3obj make the sidebar appear with the logo texture.
        String out = run("score h3obj Alpha 5", "score h3obj Beta 9", "render");
        assertTrue(out.contains("scoreboard_title.png"), out);
        // The sidebar header shows a date and time in the form dd/mm/yyyy • hh:mm.
        assertTrue(Pattern.compile("\\d\\d/\\d\\d/\\d{4} • \\d\\d:\\d\\d").matcher(out).find(), out);
        int title = out.indexOf("draw: \"h3obj\""), beta = out.indexOf("draw: \"Beta\""), alpha = out.indexOf("draw: \"Alpha\"");
        // Lines follow the title in descending score: Beta with 9 before Alpha with 5.
        assertTrue(title >= 0 && beta > title && alpha > beta, out);
        // Clearing slot 1 here removes the objective from the render, which is why fresh() makes
        // the same call.
        Launch.mc.f_91073_.m_6188_().m_7136_(1, null);
        assertFalse(run("render").contains("h3obj"));
    }

    @Test
    void serverPanelsAndVisibility() throws Exception {
        fresh();
        // [SFHUD] chat lines carry JSON and are consumed, so the marker never reaches the chat
        // trace.
        String out = run("chat [SFHUD]{\"type\":\"panels\",\"panels\":[{\"id\":\"eco\",\"title\":\"Economia\",\"lines\":[\"Coins: 1500\"]}]}", "render");
        assertFalse(out.contains("chat: [SFHUD]"), out);
        assertTrue(out.contains("draw: \"Economia\"") && out.contains("draw: \"Coins: 1500\""), out);
        // A visibility message with false hides the panels and also sets HudState.visible to
        // false.
        out = run("chat [SFHUD]{\"type\":\"visibility\",\"visible\":false}", "render");
        assertFalse(out.contains("Economia"), out);
        assertFalse(HudState.visible());
        // Visibility is restored so later tests see the HUD.
        run("chat [SFHUD]{\"type\":\"visibility\",\"visible\":true}");
        assertTrue(HudState.visible());
    }

    @Test
    void gTogglesHudAndCtrlGOpensEditor() throws Exception {
        fresh();
        // A G press and release toggles the HUD off, hiding the sidebar logo; the second press
        // turns it back on.
        run("key g", "release g");
        assertFalse(HudState.visible());
        assertFalse(run("render").contains("scoreboard_title.png"));
        run("key g", "release g");
        assertTrue(HudState.visible());
        // Ctrl+G opens the layout editor titled "Editar interface AlveMex".
        String out = run("key ctrl+g", "release ctrl+g");
        assertTrue(out.contains("screen: HudPositionScreen \"Editar interface AlveMex\""), out);
        run("key g", "release g");
        assertTrue(HudState.visible(), "G inside a screen does not toggle");
        // Escape closes the editor so the next test starts without a screen.
        run("key escape");
    }

    @Test
    void layoutEditorDragFormatResizeSaved() throws Exception {
        fresh();
        // resetEditor is called before and after the test so the edited layout does not carry into
        // other tests.
        HudState.resetEditor();
        run("key ctrl+g", "release ctrl+g");
        Matcher logo = Pattern.compile("scoreboard_title.png @(\\d+),(\\d+)").matcher(run("render"));
        assertTrue(logo.find());
        // The grab point is 50,20 inside the logo; dragging it by -100,-40 must leave y at 70 and
        // x above 0.
        int x = Integer.parseInt(logo.group(1)) + 50, y = Integer.parseInt(logo.group(2)) + 20;
        run("drag " + x + " " + y + " " + (x - 100) + " " + (y - 40));
        assertEquals(70, HudState.y());
        assertTrue(HudState.x() > 0);
        // Right-clicking where the panel was dropped, then clicking 10 to the right and 2 + 18 + 5
        // pixels lower, sets the format to BORDERLESS.
        run("render", "click " + (x - 100) + " " + (y - 40) + " right");
        run("click " + (x - 90) + " " + (y - 40 + 2 + 18 + 5));
        assertEquals(HudState.PanelFormat.BORDERLESS, HudState.format());
        // The corner handle is found as the fill drawn in #ffd39cff; dragging it 40,40 outward
        // must scale the panel above 1.1.
        Matcher corner = Pattern.compile("fill: (\\d+),(\\d+) to \\d+,\\d+ #ffd39cff").matcher(run("render"));
        assertTrue(corner.find());
        int cx = Integer.parseInt(corner.group(1)) + 2, cy = Integer.parseInt(corner.group(2)) + 2;
        run("drag " + cx + " " + cy + " " + (cx + 40) + " " + (cy + 40));
        assertTrue(HudState.scale() > 1.1F, "resized " + HudState.scale());
        // alvemex-hud.json in the config directory already holds y 70 and the BORDERLESS format
        // when read here.
        String json = Files.readString(FMLPaths.CONFIGDIR.get().resolve("alvemex-hud.json"));
        assertTrue(json.contains("\"y\": 70") && json.contains("\"format\": \"BORDERLESS\""), json);
        HudState.resetEditor();
        run("key escape");
    }

    @Test
    void blockInfoBarWhenLookingAtSignOrChest() throws Exception {
        fresh();
        // The pipe-separated body holds the two positions 100 64 -20 and 100 63 -20, a title, an
        // item and a text line, and is sent URL-safe Base64 after the [[STARFIRA_INFO_V1]] marker.
        String body = "7|100|64|-20|100|63|-20|Loja do Steve|{item:minecraft:diamond}|Venda: 64 por 1000";
        String out = run("chat [[STARFIRA_INFO_V1]]" + Base64.getUrlEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)),
                "place minecraft:chest 100 63 -20", "look 100 64 -20", "render");
        // The marker line is consumed rather than shown in chat, and the title is drawn with a §l
        // bold prefix.
        assertFalse(out.contains("chat: [[STARFIRA_INFO_V1]]"), out);
        assertTrue(out.contains("draw: \"§lLoja do Steve\"") && out.contains("draw: \"Venda: 64 por 1000\""), out);
        // Looking at either listed position shows the bar; one block lower shows nothing.
        assertTrue(run("look 100 63 -20", "render").contains("Loja do Steve"));
        assertFalse(run("look 100 62 -20", "render").contains("Loja do Steve"));
    }

    @Test
    void inventoryOpenSound() throws Exception {
        fresh();
        // E opens the inventory and plays its open sound in the same action.
        String out = run("key e");
        assertTrue(out.contains("sound: alvemex:inventory_open"), out);
        assertTrue(out.contains("screen: InventoryScreen"), out);
        run("key escape");
        // Opening the chat screen plays no inventory sound.
        assertFalse(run("key t").contains("inventory_open"), "other screens are not animated");
        Launch.mc.m_91152_(null);
    }
}
