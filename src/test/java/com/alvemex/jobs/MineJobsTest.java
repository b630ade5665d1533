/*
 * Plays the mine features through Jobs.run: pickaxe panel screens, the mine session page, chat
 * lines with bracketed markers and pipe-separated fields that the client consumes to draw world
 * effects, skin layers, inventory fusion and tooltips, the single-hit mining guard, the chest
 * navigation page and the reset on relog. Before each test clean() closes screens, resets the
 * camera and an inventory field on both players, empties both hands and resends the control line
 * with 127, since some tests change that line. Most effect tests send a start message, render,
 * then a clear message and check the effect is gone. SELF is the name-based UUID of the local
 * player Steve.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.client.CameraType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** The mine, played through the stand-in game. */
class MineJobsTest {
    @BeforeAll
    static void boot() throws Exception { Launch.boot(); }
    /**
     * Prefix of the enchant messages: each one is E, a code such as P, S or HS, and pipe-separated
     * fields.
     */
    static final String E = "[ALVEMEX_ENCHANT_V1]|";
    static final String SELF = UUID.nameUUIDFromBytes("Steve".getBytes()).toString();
    /**
     * PICK is the NBT compound attached to mine pickaxes given in these tests.
     */
    static final String PICK = "{PublicBukkitValues:{\"starfiraminas:mine_pickaxe\":1b,\"starfiraminas:personal_pickaxe_id\":\"pick_0001\"}}";

    @BeforeEach
    void clean() throws Exception {
        Launch.mc.m_91152_(null);
        Launch.mc.f_91077_ = null;
        Launch.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Field f_35977_ of both players' inventories is set to 0, so client and server start
        // alike.
        Launch.mc.f_91074_.m_150109_().f_35977_ = Launch.serverPlayer.m_150109_().f_35977_ = 0;
        // The control line is resent with 127 because featureMaskSwitchesSkinPowersOff and
        // loginResetsTheMineEffects send other values.
        run("hold minecraft:air", "offhand minecraft:air", "chat [ALVEMEX_MOD_CONTROL_V1]|127|20000|4000");
    }

    /**
     * Builds a hold action whose NBT puts extra before the PublicBukkitValues entry, so a
     * non-empty extra must end with a comma.
     */
    static String pick(String item, String extra) {
        return "hold " + item + " {" + extra + "PublicBukkitValues:{\"starfirafarms:mine_pickaxe\":1b,\"starfirafarms:personal_pickaxe_id\":\"pick_0001\"}}";
    }

    @Test
    void pickaxePanelAbilitiesEnchantmentsAndSkinScreens() throws Exception {
        run("hold alvemex:soul_pickaxe {PublicBukkitValues:{\"starfiraminas:mine_pickaxe\":1b,\"starfiraminas:personal_pickaxe_id\":\"pick_0001\","
                + "\"starfirafarms:panel_skill_unlocked_quake\":1b,\"starfirafarms:panel_pickaxe_level\":100,"
                + "\"starfirafarms:panel_enchant_unlocked_blood_pact\":1b,\"starfirafarms:panel_skin\":\"Soul Pickaxe\"}}");
        // Using the pickaxe opens the panel; the clicks below hit fixed screen coordinates of its
        // pages.
        assertTrue(run("use").contains("screen: MinePickaxePanelScreen"));
        assertTrue(run("click 305 145").contains("command: /starfarm vender pontos"));
        assertTrue(run("click 210 60").contains("screen: MinePickaxeAbilitiesScreen"));
        assertTrue(run("click 110 55").contains("command: /starfarm habilidade quake"));
        // The second ability slot is locked, so clicking it shows an actionbar hint and sends no
        // command.
        String locked = run("click 110 90");
        assertTrue(locked.contains("actionbar: Funda o livro de Meteoro") && !locked.contains("command:"));
        // 105 200 goes back and 210 82 opens the enchantment page, where 110 90 is the unlocked
        // blood_pact and 110 55 is locked.
        run("click 105 200", "click 210 82");
        assertTrue(run("click 110 90").contains("command: /starfarm encantamento blood_pact"));
        assertTrue(run("click 110 55").contains("Encantamento bloqueado"));
        run("click 105 200", "click 175 175");
        // Going back and opening 175 175 then 190 128 shows the special abilities, including
        // "Horda de Almas".
        String special = run("click 190 128", "render");
        assertTrue(special.contains("screen: MinePickaxeSpecialAbilitiesScreen") && special.contains("\"Horda de Almas\""), special);
        run("click 105 200", "click 175 175");
        // The same route with 190 150 opens the skin info page showing its 90 s recharge.
        String info = run("click 190 150", "render");
        assertTrue(info.contains("screen: MinePickaxeSkinInfoScreen") && info.contains("(recarga de 90s)"), info);
    }

    @Test
    void mineSessionPageAndCommands() throws Exception {
        // A P message for SELF whose last field is "atalho" opens the page, titled with the
        // session owner Ana.
        String open = run("chat " + E + "P|mine_panel|SELF|3|12.500|1.200|340|2|1|0|1|0|0|0|1|1|25|100|0|0|ok|Mina da Ana|Ana|atalho", "render");
        assertTrue(open.contains("screen: MinePickaxePanelScreen") && open.contains("\"PAINEL DA MINA\"") && open.contains("Sessão - Ana"), open);
        assertTrue(run("click 110 80").contains("command: /mina painel saldos"));
        assertTrue(run("click 110 178").contains("command: /mina painel cadeado comprar"));
        // The U update changes the field after 340 from 2 to 1, after which the lock button at x
        // 220 sends usar instead of comprar at x 110.
        run("chat " + E + "U|mine_panel|SELF|3|12.500|1.200|340|1|1|0|1|0|0|0|1|1|25|100|0|0|ok|Mina da Ana|Ana|x");
        assertTrue(run("click 220 178").contains("command: /mina painel cadeado usar"));
        run("key escape");
        // Two escapes are needed before the trace reports no screen.
        assertTrue(run("key escape").contains("screen: none"));
    }

    @Test
    void minePageIsOnlyOpenedByTheShortcutOrAPendingRequest() throws Exception {
        // A P message without "atalho", and one for another player id with it, both open no
        // screen.
        assertFalse(run("chat " + E + "P|mine_panel|SELF|3|1|1|1|2|1|0|1|0|0|0|1|1|25|100|0|0|ok|M|A|x").contains("screen:"));
        assertFalse(run("chat " + E + "P|mine_panel|OTHER|3|1|1|1|2|1|0|1|0|0|0|1|1|25|100|0|0|ok|M|A|atalho").contains("screen:"));
    }

    @Test
    void skinRemovalWithBrushAndPickaxe() throws Exception {
        // Brush in the main hand and pickaxe in the offhand: use sends the removal command and
        // opens no screen.
        String out = run("hold alvemex:skin_brush", "offhand alvemex:mine_pickaxe " + PICK, "use");
        assertTrue(out.contains("command: /starfarm skinremover") && !out.contains("screen:"), out);
    }

    @Test
    void solarChargeTurnsUseIntoUseItem() throws Exception {
        // PICK.substring(1) drops its opening brace so CustomModelData joins the same compound.
        run("hold alvemex:origins_pickaxe {CustomModelData:706900," + PICK.substring(1));
        // C97 for SELF and pick_0001 charges the pickaxe, after which use is sent to the server as
        // ServerboundUseItem instead of opening the panel.
        run("chat " + E + "C97|" + SELF + "|pick_0001|5000");
        String charged = run("use");
        assertTrue(charged.contains("ServerboundUseItem") && !charged.contains("screen:"), charged);
        // X97 clears the charge and use opens the panel again.
        run("chat " + E + "X97|" + SELF);
        assertTrue(run("use").contains("screen: MinePickaxePanelScreen"));
    }

    @Test
    void solarAndSpectralWorldEffects() throws Exception {
        // F97, I97 and L97 each start a solar effect; one render shows both the fire and the orb
        // textures.
        String flares = run("chat " + E + "F97|1|2|65|2", "chat " + E + "I97|3|65|3", "chat " + E + "L97|5|0|65|0|5|65|5", "render");
        assertTrue(flares.contains("igneous_fire.png") && flares.contains("solar_orb.png"), flares);
        run(pick("alvemex:spectral_ghost_pickaxe", "CustomModelData:706923,"));
        // B97 with two corners draws skin_metal while the spectral pickaxe is held, and Z97
        // removes it.
        assertTrue(run("chat " + E + "B97|2|0|60|0|32|90|32", "render").contains("skin_metal.png"));
        assertFalse(run("chat " + E + "Z97", "render").contains("skin_metal.png"));
    }

    @Test
    void spectralSpirits() throws Exception {
        // S92 carries three semicolon slots, one filled and two "-", and draws a translucent
        // player model; X92 removes it.
        assertTrue(run("chat " + E + "S92|spectral|" + SELF + "|10.5,64,10.5,90,1;-;-", "render").contains("entity_translucent[minecraft:textures/entity/player"));
        assertFalse(run("chat " + E + "X92|spectral|" + SELF + "|", "render").contains("entity_translucent[minecraft:textures/entity/player"));
    }

    @Test
    void enchantmentVisuals() throws Exception {
        // S starts the storm and M moves it; after four ticks falling water and a line box are
        // drawn.
        String storm = run("chat " + E + "S|tropical_storm|SELF|5.5|64|5.5|30000|5", "chat " + E + "M|tropical_storm|SELF|6.5|64|6.5", "tick 4", "render");
        assertTrue(storm.contains("particle: minecraft:falling_water") && storm.contains("draw: line box"), storm);
        // S, T and J for magic_mirror make a MirrorPlayer appear within four ticks.
        String mirror = run("chat " + E + "S|magic_mirror|SELF|2.5|64|2.5|30000|5", "chat " + E + "T|magic_mirror|SELF|2.5|64|2.5|3|64|3",
                "chat " + E + "J|magic_mirror|SELF|3.5|64|3.5", "tick 4", "render");
        assertTrue(mirror.contains("MirrorPlayer"), mirror);
        run("chat " + E + "H|magic_mirror|SELF");
        // Each B entry plays a stone break sound and draws the diamond ore at 1:64:1.
        String blocks = run("chat " + E + "B|magic_mirror|SELF|DIAMOND_ORE|1:64:1", "chat " + E + "B|magic_mirror|SELF|CLONE_BREAK|1:64:2", "render");
        assertTrue(blocks.contains("sound: minecraft:block.stone.break") && blocks.contains("draw: block Block{minecraft:diamond_ore}"), blocks);
        // After these R and C lines and four ticks, neither the mirror player nor the storm water
        // remains.
        run("chat " + E + "R|blood_pact|SELF", "chat " + E + "C|tropical_storm|SELF", "chat " + E + "C|magic_mirror|SELF");
        String after = run("tick 4", "render");
        assertFalse(after.contains("MirrorPlayer") || after.contains("falling_water"), after);
    }

    @Test
    void soulHorde() throws Exception {
        // HS carries eight semicolon slots; two filled positions spawn two Wardens, counted by
        // splitting the trace on "Warden@".
        String wardens = run("chat " + E + "HS|soul_horde|" + SELF + "|10,64,10;12,64,10;-;-;-;-;-;-", "tick", "render");
        assertEquals(2, wardens.split("Warden@", -1).length - 1, wardens);
        // The sonic boom sits at the block centre: 11,63,10 plus 0.5 on each axis gives 11.50
        // 63.50 10.50.
        assertTrue(run("chat " + E + "HA|soul_horde|" + SELF + "|0,11,63,10;-").contains("particle: minecraft:sonic_boom at 11.50 63.50 10.50"));
        // HC removes every Warden the horde had spawned.
        assertFalse(run("chat " + E + "HC|soul_horde|" + SELF + "|-", "render").contains("Warden@"));
    }

    @Test
    void hordeMessagesOfTheWrongShapeAreConsumedAndIgnored() throws Exception {
        // With only two slots instead of eight, HS spawns nothing, yet the line is still consumed,
        // so no chat output appears.
        String out = run("chat " + E + "HS|soul_horde|" + SELF + "|10,64,10;-", "render");
        assertFalse(out.contains("Warden@") || out.contains("msg") || out.contains("chat:"), out);
    }

    @Test
    void corruption() throws Exception {
        // S roars and spawns a Warden in the same render.
        String roar = run("chat [ALVEMEX_CORRUPTION_V1]|S|" + SELF + "|4|64|4|20000", "render");
        assertTrue(roar.contains("entity.warden.roar") && roar.contains("Warden@"), roar);
        run("chat [ALVEMEX_CORRUPTION_V1]|M|" + SELF + "|5|64|5|90", "chat [ALVEMEX_CORRUPTION_V1]|A|" + SELF + "|1:64:1;2:64:1");
        String sculk = "";
        // Polls in 3-tick steps, at most 40 times, so the test does not rely on the exact tick the
        // sculk particle first appears.
        for (int i = 0; i < 40 && !sculk.contains("sculk_soul"); i++) sculk = run("tick 3");
        assertTrue(sculk.contains("particle: minecraft:sculk_soul"), sculk);
        assertFalse(run("chat [ALVEMEX_CORRUPTION_V1]|C|" + SELF, "render").contains("Warden@"));
    }

    @Test
    void freezing() throws Exception {
        String frozen = run("chat [ALVEMEX_FREEZE_V1]|A|" + SELF + "|5000|1:64:1;2:64:1", "render");
        // A freezes two blocks, each drawn as one line box; R for one of them leaves one box.
        assertEquals(2, frozen.split("draw: line box", -1).length - 1, frozen);
        assertEquals(1, run("chat [ALVEMEX_FREEZE_V1]|R|" + SELF + "|5000|1:64:1", "render").split("draw: line box", -1).length - 1);
        // C for SELF clears the frozen blocks, and after a new A, X with "-" clears them too.
        assertFalse(run("chat [ALVEMEX_FREEZE_V1]|C|" + SELF + "|0|", "render").contains("line box"));
        run("chat [ALVEMEX_FREEZE_V1]|A|" + SELF + "|5000|1:64:1");
        assertFalse(run("chat [ALVEMEX_FREEZE_V1]|X|-|0|", "render").contains("line box"));
    }

    @Test
    void meteor() throws Exception {
        // Thirty-five ticks after the message the meteor shows flames and a magma block.
        String fall = run("chat [ALVEMEX_METEOR_V1]|3|64|3|4|10", "tick 35", "render");
        assertTrue(fall.contains("particle: minecraft:flame") && fall.contains("Block{minecraft:magma_block}"), fall);
    }

    @Test
    void quakeLiftsTheSurfaceBlocks() throws Exception {
        // The two stones inside the -5..5 area at y 63 are lifted and drawn; the break afterwards
        // removes them for later tests.
        String out = run("place minecraft:stone 1 63 0", "place minecraft:stone 0 63 1", "chat [ALVEMEX_QUAKE_V1]|-5|-5|5|5|60|66|0|0|40", "render");
        assertEquals(2, out.split("draw: block Block\\{minecraft:stone\\}", -1).length - 1, out);
        run("break 1 63 0", "break 0 63 1");
    }

    @Test
    void floatingGainsAndSoulPassive() throws Exception {
        String gains = run("chat [ALVEMEX_MINE_FX_V3]|10.5|64.5|10.5|150|3|12", "render");
        // The floating gain shows 150 with the PONTOS, FRAGMENTOS and XP labels.
        assertTrue(gains.contains("\"150\"") && gains.contains("\" PONTOS\"") && gains.contains("\" FRAGMENTOS\"") && gains.contains("\" XP\""), gains);
        run(pick("alvemex:soul_pickaxe", "CustomModelData:706916,"));
        String passive = "";
        // While holding the soul pickaxe, the message is resent up to 40 times with a 25 ms
        // real-time pause between sends until the passive emits sculk_soul.
        for (int i = 0; i < 40 && !passive.contains("sculk_soul"); i++, Thread.sleep(25)) passive = run("chat [ALVEMEX_MINE_FX_V3]|3.5|64.5|3.5|10|0|0|3|64|3");
        assertTrue(passive.contains("particle: minecraft:sculk_soul"), passive);
    }

    @Test
    void skinSpecialVisualsFollowTheFeatureMask() throws Exception {
        // M draws an obsidian block at 10 64 10 under the control value set in clean().
        assertTrue(run("chat [ALVEMEX_SKIN_FX_V1]|M|10|64|10|minecraft:obsidian", "render").contains("Block{minecraft:obsidian}"));
        // O draws the ocean as 144 textured quad vertices; C removes them.
        String ocean = run("chat [ALVEMEX_SKIN_FX_V1]|O|" + SELF + "|-5|60|-5|5|66|5|0|10000|1.0", "render");
        assertTrue(ocean.contains("blocks.png") && ocean.contains("144 vertices QUADS POSITION_TEX_COLOR"), ocean);
        assertFalse(run("chat [ALVEMEX_SKIN_FX_V1]|C|" + SELF, "render").contains("144 vertices QUADS POSITION_TEX_COLOR"));
    }

    @Test
    void featureMaskSwitchesSkinPowersOff() throws Exception {
        // Control values 63, 31 and 999|1|1 each switch off the effect checked right after them;
        // clean() restores 127 for the next test.
        run("chat [ALVEMEX_MOD_CONTROL_V1]|63|20000|4000");
        assertFalse(run("chat [ALVEMEX_SKIN_FX_V1]|M|10|64|10|minecraft:obsidian", "render").contains("obsidian"));
        run("chat [ALVEMEX_MOD_CONTROL_V1]|31|20000|4000");
        assertFalse(run("chat [ALVEMEX_LEVEL_ACTIVATION_V1]|ITEM|minecraft:totem_of_undying|706916").contains("item activation"));
        run("chat [ALVEMEX_MOD_CONTROL_V1]|999|1|1");
        assertFalse(run("chat [ALVEMEX_LEVEL_ACTIVATION_V1]|ITEM|minecraft:totem_of_undying|706916").contains("item activation"));
    }

    @Test
    void activationAnimation() throws Exception {
        // A valid activation line draws the item animation for the totem.
        assertTrue(run("chat [ALVEMEX_LEVEL_ACTIVATION_V1]|ITEM|minecraft:totem_of_undying|706916").contains("draw: item activation 1 totem_of_undying"));
        // A non-numeric last field and an unknown item are both dropped without drawing or echoing
        // to chat.
        String bad = run("chat [ALVEMEX_LEVEL_ACTIVATION_V1]|ITEM|minecraft:totem_of_undying|12x", "chat [ALVEMEX_LEVEL_ACTIVATION_V1]|ITEM|minecraft:nothing_here");
        assertFalse(bad.contains("item activation") || bad.contains("chat"), bad);
    }

    @Test
    void mineBorderWalls() throws Exception {
        // The 0..32 box draws its forcefield, "off" removes it, and the 40..72 box draws none in
        // this view.
        assertTrue(run("chat [ALVEMEX_MINE_BORDER_V1]|0|60|0|32|90|32", "render").contains("forcefield.png"));
        assertFalse(run("chat [ALVEMEX_MINE_BORDER_V1]|off", "render").contains("forcefield.png"));
        assertFalse(run("chat [ALVEMEX_MINE_BORDER_V1]|40|60|40|72|90|72", "render").contains("forcefield.png"));
    }

    @Test
    void skinLayersOnThePlayer() throws Exception {
        run("key f5");
        Launch.mc.f_91074_.f_19797_ = 0; // the crown's cycle starts at rest, shown
        String crown = run(pick("alvemex:origins_pickaxe", "CustomModelData:706900,"), "render");
        String chains = run(pick("alvemex:spectral_ghost_pickaxe", "CustomModelData:706923,"), "render");
        // The vertex count is taken from the skin_metal.png draw line; the chains layer must have
        // more vertices than the crown.
        int crownVertices = Integer.parseInt(crown.replaceAll("(?s).*skin_metal.png\\] (\\d+) vertices.*", "$1"));
        int chainVertices = Integer.parseInt(chains.replaceAll("(?s).*skin_metal.png\\] (\\d+) vertices.*", "$1"));
        assertTrue(crownVertices > 0 && chainVertices > crownVertices, crown + chains);
        // A plain mine pickaxe with PICK but no CustomModelData draws no skin layer.
        assertFalse(run("hold alvemex:mine_pickaxe " + PICK, "render").contains("skin_metal.png"));
        // A remote player holding the crown skin is drawn with it too, until he turns spectator.
        run("join Alex 2.5 64 4.5", "as Alex " + pick("alvemex:origins_pickaxe", "CustomModelData:706900,"), "look 2 64 4", "tick");
        try {
            assertTrue(run("render").contains("skin_metal.png"));
            assertFalse(run("as Alex gamemode spectator", "tick", "render").contains("skin_metal.png"), "no crown on a spectator");
        } finally {
            run("leave Alex");
        }
    }

    @Test
    void skinFusionInTheInventory() throws Exception {
        // Slots 0 to 40 are emptied on both server and client so the given items land in known
        // slots.
        for (int i = 0; i < 41; i++) { Launch.serverPlayer.m_150109_().m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_); Launch.mc.f_91074_.m_150109_().m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_); }
        run("give alvemex:mine_pickaxe 1 " + PICK, "give alvemex:soul_pickaxe 1", "key e", "click 159 187");
        // After the click at 159 187, a right-click at 141 187 opens the fusion modal.
        String modal = run("click 141 187 right", "render");
        assertTrue(modal.contains("\"FUSÃO DE SKINS\"") && modal.contains("\"Fundir skin\""), modal);
        // The fuse button sends skinaplicar with 0 9.
        assertTrue(run("click 300 219").contains("command: /starfarm skinaplicar 0 9"));
        run("key escape");
    }

    @Test
    void tooltipHeldNameAndBadge() throws Exception {
        // Slots 0 to 35 are emptied on both sides before the skinned pickaxe is held.
        for (int i = 0; i < 36; i++) { Launch.serverPlayer.m_150109_().m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_); Launch.mc.f_91074_.m_150109_().m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_); }
        run(pick("alvemex:soul_pickaxe", "CustomModelData:706916,display:{Lore:['{\"text\":\"▪ VeinMiner 3\"}']},"));
        // The held item name is drawn wrapped in ✧ marks.
        assertTrue(run("render").contains("\"✧ item.alvemex.soul_pickaxe ✧\""));
        // Clicking the slot twice and rendering shows the tooltip joining the name and the lore
        // line with " | ", plus the skin badge icon.
        String inventory = run("key e", "click 141 187", "click 141 187", "render");
        assertTrue(inventory.contains("tooltip: \"✧ item.alvemex.soul_pickaxe ✧ | ▪ VeinMiner 3\"") && inventory.contains("skin_icon_pickaxe.png"), inventory);
        run("key escape");
    }

    @Test
    void singleHitGuardLocksAnotherTargetUntilRelease() throws Exception {
        String a = "START_DESTROY_BLOCK 3 63 3", b = "START_DESTROY_BLOCK 4 63 3";
        run("place minecraft:stone 3 63 3", "place minecraft:stone 4 63 3", "hold alvemex:mine_pickaxe " + PICK);
        try {
            // With the mine pickaxe and the left button held, the first block gets
            // START_DESTROY_BLOCK.
            assertTrue(run("look 3 63 3", "key mouse.left", "tick").contains(a), "the first block is mined");
            // Looking back and forth without releasing aborts the first block and starts no other.
            String other = run("look 4 63 3", "tick", "look 3 63 3", "tick", "look 4 63 3", "tick");
            assertTrue(other.contains("ABORT_DESTROY_BLOCK 3 63 3") && !other.contains("START_DESTROY"), "another block is locked out until release: " + other);
            // A new press after release starts mining the second block.
            assertTrue(run("release mouse.left", "key mouse.left", "tick").contains(b), "a new press starts a new hit");
            run("release mouse.left", "hold minecraft:diamond_pickaxe", "look 3 63 3", "key mouse.left");
            // With a diamond pickaxe, looking at the next block while still holding the button
            // starts it at once.
            assertTrue(run("look 4 63 3", "tick").contains(b), "any other pickaxe goes on to the next block");
        } finally {
            // The button is released here even when an assertion fails, so later tests start with
            // no held mouse key.
            run("release mouse.left");
        }
    }

    @Test
    void mineNavigationReplacesTheChest() throws Exception {
        // A chest titled "✦ Central de Minas" opens MineNavigationScreen in place of the chest
        // screen.
        String page = run("chest 3 ✦ Central de Minas", "render");
        assertTrue(page.contains("screen: MineNavigationScreen") && page.contains("\"Ir Minerar\""), page);
        int id = Launch.serverPlayer.f_36096_.f_38840_;
        // Clicking "Ir Minerar" sends a container click for slot 11 with the id read from the
        // server player.
        assertTrue(run("click 120 80").contains("ServerboundContainerClick " + id + " slot 11"));
        run("key escape");
        // A chest with another title still opens the vanilla ContainerScreen.
        assertTrue(run("chest 3 Baú").contains("screen: ContainerScreen"));
        run("key escape");
    }

    @Test
    void loginResetsTheMineEffects() throws Exception {
        // A reduced control value and a frozen block are set before relog.
        run("chat [ALVEMEX_MOD_CONTROL_V1]|63|20000|4000", "chat [ALVEMEX_FREEZE_V1]|A|" + SELF + "|5000|1:64:1");
        run("relog");
        // After relog the obsidian visual shows again and no line box remains, so both were reset.
        String after = run("chat [ALVEMEX_SKIN_FX_V1]|M|10|64|10|minecraft:obsidian", "render");
        assertTrue(after.contains("obsidian") && !after.contains("line box"), after);
    }
}
