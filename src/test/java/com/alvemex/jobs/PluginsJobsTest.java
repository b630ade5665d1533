/*
 * Checks the mod's JEI and Jade plugins and the checkout block's AE2 storage access by sending
 * text commands through Jobs.run and matching substrings of the text that comes back. Before each
 * test, keepView saves yaw, pitch and hit. After each test, cleanUp writes them back, releases
 * ctrl, turns the Bukkit side off, closes any open screen and drops "ae2" from the loaded mods.
 * The AE tests share two helpers: openAeCheckout builds and opens a checkout backed by a
 * 64-diamond drive, and ae sends one storage query to the checkout at given coordinates.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** The JEI and Jade plugins and the checkout's AE2 storage, driven through the stand-in game. */
class PluginsJobsTest {

    /**
     * Static so openAeCheckout can reuse it. It boots first, so it also works before keepView has
     * run. A container screen in f_91080_ gets m_7379_ before m_91152_(null) is called, and then
     * one "tick 0" command runs.
     */
    static void closeScreen() throws Exception {
        Launch.boot();
        if (Launch.mc.f_91080_ instanceof AbstractContainerScreen<?> screen) screen.m_7379_();
        Launch.mc.m_91152_(null);
        Launch.run("tick 0");
    }

    /**
     * Filled by keepView and written back by cleanUp, so the next test starts from the same view.
     */
    private float yaw, pitch;
    private net.minecraft.world.phys.HitResult hit;

    @BeforeEach
    void keepView() throws Exception {
        Launch.boot();
        yaw = Launch.mc.f_91074_.m_146908_();
        pitch = Launch.mc.f_91074_.m_146909_();
        hit = Launch.mc.f_91077_;
    }

    @AfterEach
    void cleanUp() throws Exception {
        // openAeCheckout adds "ae2" to the loaded mods, and this undoes it. A missing property
        // reads as "", so the removal happens unless the run was started with ae2 listed in
        // alvemex.mods.
        if (!System.getProperty("alvemex.mods", "").contains("ae2")) ModList.get().loadedMods().remove("ae2");
        run("release ctrl", "bukkit off");
        closeScreen();
        // Both the f_91074_ player and Launch.serverPlayer get the same saved pair.
        for (var p : List.of(Launch.mc.f_91074_, Launch.serverPlayer)) { p.m_146922_(yaw); p.m_146926_(pitch); }
        Launch.mc.f_91077_ = hit;
    }

    @Test
    void jeiPluginRegistersCategoriesAndExclusionAreas() throws Exception {
        String out = run("jei");
        assertTrue(out.contains("category alvemex:compositor \"Compositor\"") && out.contains("catalysts [1x alvemex:compositor]"), out);
        assertTrue(out.contains("category alvemex:token_generator \"Gerador de Tokens\" 160x70 icon=1x alvemex:gerador_de_tokens recipes=2"), out);
        assertTrue(out.contains("category alvemex:cobblestone_generators \"Geradores de Cobblestone\" 170x76 icon=1x alvemex:cobblestone_generator recipes=20"), out);
        // One cobblestone recipe's full slot layout: the catalyst, input and output positions,
        // with a 50-obsidian output.
        assertTrue(out.contains("CATALYST (14,32) 1x alvemex:diamond_cobblestone_generator; INPUT (76,32) 1x minecraft:water_bucket; OUTPUT (138,32) 50x minecraft:obsidian"), out);
        assertTrue(out.contains("INPUT (22,20) [tank 1000 mB 16x32] 5 mB alvemex:caustic_quantonium; OUTPUT (126,28) 3x alvemex:token"), out);
        // No line of the whole dump may report an error or a recipe without a category.
        assertTrue(!out.contains("error") && !out.contains("without category"), out);
        // exclusion areas: none over the plain inventory, the whole screen over the checkout
        closeScreen();
        run("key e");
        assertEquals(List.of(), Launch.jei.getExclusionAreas(Launch.mc.f_91080_));
        closeScreen();
        // Waits past the server's 250 ms window for repeat opens, because a screen was just opened
        // and closed.
        Thread.sleep(300);
        out = run("place alvemex:checkout 2 64 6", "look 2 64 6", "use");
        assertTrue(out.contains("screen: CheckoutScreen"), out);
        List<Rect2i> areas = Launch.jei.getExclusionAreas(Launch.mc.f_91080_);
        // Exactly one area. None, or a second rectangle, fails here before the size checks.
        assertEquals(1, areas.size());
        assertEquals(Launch.mc.f_91080_.f_96543_, areas.get(0).m_110090_());
        assertEquals(Launch.mc.f_91080_.f_96544_, Launch.jei.getGuiProperties(Launch.mc.f_91080_).getScreenHeight());
    }

    @Test
    void jeiPageScaleDragSetsRowsColumnsAndSaves() throws Exception {
        closeScreen();
        run("key e");
        // The render dump gives the drawn position of the page-scale button after "@". The two
        // groups capture its x and y.
        Matcher m = Pattern.compile("button_enabled\\.png @(\\d+),(\\d+)").matcher(run("render"));
        assertTrue(m.find(), "page-scale button drawn");
        // The offset of 10 presses inside the button rather than on its corner. For example, a
        // button drawn @100,50 is pressed at 110,60.
        int x = Integer.parseInt(m.group(1)) + 10, y = Integer.parseInt(m.group(2)) + 10;
        Path file = Path.of("config", "alvemex-jei-page.json");
        // Remembers whether a config file already existed, so the finally block only deletes a
        // file this test created.
        boolean existed = Files.exists(file);
        try {
            run("drag " + x + " " + y + " " + (x - 300) + " " + y); // all the way left: full page
            assertEquals(32, Launch.jei.configValue("IngredientList", "MaxRows"));
            assertEquals(18, Launch.jei.configValue("IngredientList", "MaxColumns"));
            run("drag " + x + " " + y + " " + (x + 110) + " " + y); // half the range right: 72.5%
            assertEquals(18, Launch.jei.configValue("IngredientList", "MaxRows"));
            assertEquals(11, Launch.jei.configValue("IngredientList", "MaxColumns"));
            assertEquals(16, Launch.jei.configValue("BookmarkList", "MaxRows"));
            assertTrue(Files.readString(file).contains("\"scale\": 0.725"), Files.readString(file));
        } finally {
            // Also tries to remove the config folder. An IOException, such as the folder not being
            // empty, is swallowed so cleanup never fails the test.
            if (!existed) { Files.deleteIfExists(file); try { Files.deleteIfExists(file.getParent()); } catch (java.io.IOException notEmpty) {} }
        }
    }

    @Test
    void jadeShowsMachineStateBarsAndDetails() throws Exception {
        closeScreen();
        // A freshly placed token generator shows the off state, an empty 0% fuel bar, zero tokens
        // and the ctrl hint.
        String out = run("place alvemex:gerador_de_tokens 40 64 -40", "look 40 64 -40", "jade");
        assertTrue(out.contains("jade: ● Desligada\n") && out.contains("jade: Combustível  ▱▱▱▱▱▱▱▱▱▱▱▱ 0%")
                && out.contains("jade: Tokens: 0") && out.contains("jade: Ctrl: detalhes"), out);
        // With ctrl held, the detail lines for fuel, progress and input appear and the hint
        // disappears. ctrl stays held until cleanUp releases it.
        out = run("key ctrl", "jade");
        assertTrue(out.contains("jade: Combustível: 0 / 400 mB") && out.contains("jade: Progresso: 0 / 400 ticks")
                && out.contains("jade: Entrada: 0") && !out.contains("Ctrl: detalhes"), out);
        out = run("place alvemex:processador_de_dusts 42 64 -40", "look 42 64 -40", "jade");
        // Runs with ctrl still held. Only the prefix of the energy line is matched, so the
        // capacity value is not checked.
        assertTrue(out.contains("jade: RF  ▱▱▱▱▱▱▱▱▱▱▱▱ 0%") && out.contains("jade: Energia: 0 / ") && out.contains("jade: Auto: "), out);
    }

    /** ae2 on: a checkout at x 64 z with a drive of 64 diamonds west of it, opened with the Bukkit side on (which registers the adapter). */
    static String openAeCheckout(int x, int z) throws Exception {
        ModList.get().loadedMods().add("ae2");
        closeScreen();
        // The Thread.sleep(300) below waits out that window.
        Thread.sleep(300); // the server ignores a second open within 250 ms
        // Resets the static installedPlugin field of CheckoutOpeningBridge through reflection, so
        // the following "bukkit on" and "use" start with no plugin recorded.
        Field installed = Class.forName("com.alvemex.content.CheckoutOpeningBridge").getDeclaredField("installedPlugin");
        installed.setAccessible(true);
        installed.set(null, new WeakReference<>(null)); // other tests may have opened a checkout while ae2 was off
        // The drive sits at x - 1, one block west of the checkout. For example, openAeCheckout(-6,
        // 5) places the drive at -7 64 5. The diamonds, the channels and 40 ticks come before the
        // Bukkit side is turned on and the checkout is used.
        return run("place alvemex:checkout " + x + " 64 " + z, "ae drive " + (x - 1) + " 64 " + z,
                "ae put " + (x - 1) + " 64 " + z + " minecraft:diamond 64", "ae channels on", "tick 40",
                "bukkit on", "look " + x + " 64 " + z, "use");
    }

    /**
     * y is always 64, matching openAeCheckout. For example, ae(-6, 5, "op=STATUS") sends "lojas ae
     * x=-6;y=64;z=5;op=STATUS".
     */
    static String ae(int x, int z, String query) throws Exception {
        return run("lojas ae x=" + x + ";y=64;z=" + z + ";" + query);
    }

    @Test
    void checkoutAe2StorageListsCountsExtractsAndInserts() throws Exception {
        String out = openAeCheckout(-6, 5);
        assertTrue(out.contains("plugin: registerCheckoutAeAdapter") && out.contains("screen: CheckoutScreen"), out);
        out = run("ae");
        // The checkout's node connects only on its west side, the side facing the drive.
        assertTrue(out.contains("node GridNode[checkout_grid_0 @BlockPos{x=-6, y=64, z=5}] owner=CheckoutAE2Host channels=4 sides=[west]"), out);
        assertTrue(ae(-6, 5, "op=STATUS").contains("ae -> true"));
        assertTrue(ae(-6, 5, "op=TRADE_STATUS").contains("ae -> true"));
        out = ae(-6, 5, "op=LIST;page=0");
        assertTrue(out.contains("ae -> [{") && out.contains("stack=1x diamond") && out.contains("count=64"), out);
        assertTrue(ae(-6, 5, "op=COUNT;item=minecraft:diamond").contains("ae -> 64"));
        // A simulated extract of 100 reports only the 64 stored. The next steps show it moved
        // nothing: a real extract of 10 leaves 54, and inserting 10 restores 64.
        assertTrue(ae(-6, 5, "op=SIM_EXTRACT;item=minecraft:diamond;count=100").contains("ae -> 64"));
        assertTrue(ae(-6, 5, "op=EXTRACT;item=minecraft:diamond;count=10").contains("ae -> 10"));
        assertTrue(ae(-6, 5, "op=COUNT;item=minecraft:diamond").contains("ae -> 54"));
        assertTrue(ae(-6, 5, "op=INSERT;item=minecraft:diamond;count=10").contains("ae -> 10"));
        assertTrue(ae(-6, 5, "op=COUNT;item=minecraft:diamond").contains("ae -> 64"));
        assertTrue(run("ae").contains("stored minecraft:diamond x64"));
    }

    @Test
    void checkoutAe2RefusesOtherPlayersAndMissingChannels() throws Exception {
        openAeCheckout(6, -6);
        run("join Bia"); // Bia stands away from Steve's checkout
        try {
            // A query naming Bia gets null for both listing and counting. The same count without a
            // player gives 64.
            assertTrue(ae(6, -6, "op=LIST;page=0;player=Bia").contains("ae -> null"));
            assertTrue(ae(6, -6, "op=COUNT;item=minecraft:diamond;player=Bia").contains("ae -> null"));
            assertTrue(ae(6, -6, "op=COUNT;item=minecraft:diamond").contains("ae -> 64"));
            assertTrue(run("ae channels off").contains("channels=false"));
            // With channels off, trading reports false and both extract and insert move 0 items.
            assertTrue(ae(6, -6, "op=TRADE_STATUS").contains("ae -> false"));
            assertTrue(ae(6, -6, "op=EXTRACT;item=minecraft:diamond;count=10").contains("ae -> 0"));
            assertTrue(ae(6, -6, "op=INSERT;item=minecraft:diamond;count=10").contains("ae -> 0"));
            assertTrue(ae(6, -6, "op=COUNT;item=minecraft:diamond").contains("ae -> 64")); // the catalogue stays readable
        } finally {
            // Runs even after a failed assertion, so later tests see channels on and no second
            // player.
            run("ae channels on", "leave Bia");
        }
    }
}
