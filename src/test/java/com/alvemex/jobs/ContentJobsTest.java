/*
 * Drives the mod end to end through a booted game and a text command runner, then checks what the
 * commands print and the state left in block entities, registries and menus. Each machine test
 * places its block at its own coordinates, opens it with open(), feeds it through put() clicks or
 * direct inventory writes, advances time with tick commands and reads the result from the block
 * entity. The helpers share the single player and levels held by Launch, so fresh() clears the
 * screen, carried stack, hand and shop card before each open. Capability tests take a LazyOptional
 * before a face change and expect it to stop resolving afterwards.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.alvemex.client.AlveMexNetwork;
import com.alvemex.content.CompositorBlockEntity;
import com.alvemex.content.CompressorBlockEntity;
import com.alvemex.content.MachineConfigPayload;
import com.alvemex.content.ModContent;
import com.alvemex.content.ProcessorBlockEntity;
import com.alvemex.content.TokenGeneratorBlockEntity;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** Start, content, removed-item migration, Sword of Death, caustic fluid, machines and their windows, tooltips, texture pack. */
class ContentJobsTest {
    /**
     * Boots once for the whole class; every test then shares the same world, player and client.
     */
    @BeforeAll
    static void boot() throws Exception { Launch.boot(); }

    /** No screen, nothing carried or held, no block-shop card that would take the use key. */
    static void fresh() throws Exception {
        // Later clicks are read against whatever screen is current, so a screen left open by an
        // earlier test would take them.
        Launch.mc.m_91152_(null);
        Launch.serverPlayer.f_36096_.m_142503_(ItemStack.f_41583_);
        // The shop card is hidden because it would otherwise take the use key that open() sends.
        run("hold minecraft:air", "lojas shop HIDE");
    }

    /** Places a machine at x 64 z, looks at it and uses it. */
    static String open(String block, int x, int z) throws Exception {
        fresh();
        // The render output is returned so callers can check which screen opened, its title and
        // its icons.
        return run("place " + block + " " + x + " 64 " + z, "look " + x + " 64 " + z, "use", "render");
    }

    /**
     * The cast is unchecked; a wrong type parameter fails only where the caller first uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T be(int x, int y, int z) { return (T) Launch.serverLevel.m_7702_(new BlockPos(x, y, z)); }

    /** A neighbour's held capability from the up face stops resolving once that face's mode changes. */
    static void heldFaceCapGoes(BlockEntity be, Capability<?> cap, Runnable change) {
        // Taken before the change, so the test holds the same LazyOptional a neighbour would keep
        // between ticks.
        LazyOptional<?> held = be.getCapability(cap, Direction.UP);
        assertTrue(held.isPresent());
        change.run();
        // A LazyOptional reports absent once invalidated, so this passes only if the face change
        // invalidates what was handed out.
        assertFalse(held.isPresent());
    }

    /**
     * Looks the id up in the built-in item registry, for items the test names only by their text
     * id.
     */
    static Item item(String id) { return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)); }

    /** Screen x of the held hotbar slot, given the x of hotbar slot 0. */
    static int hot(int slot0X) { return slot0X + 17 * Launch.serverPlayer.m_150109_().f_35977_; }

    /** Puts a stack in the hand and moves it with two clicks (hotbar slot, then the target slot) as a player would. */
    static String put(String id, int hotbarX, int hotbarY, int toX, int toY) throws Exception {
        // The first click picks the held stack out of the selected hotbar slot and the second
        // drops it on the target, so the hotbar coordinates must be those of the open screen.
        return run("hold " + id, "click " + hot(hotbarX) + " " + hotbarY, "click " + toX + " " + toY);
    }

    @Test
    void startLoadsTheModAsForgeDoes() throws Exception {
        // The lines boot() returns are joined so each check can search the whole start log at
        // once.
        String boot = String.join("\n", Launch.boot());
        assertTrue(boot.contains("channels: {alvemex:main="), boot);
        assertTrue(boot.contains("packs: [builtin/alvemex_protected_top_v2]"), boot);
        assertTrue(boot.contains("ModBus(MOD)") && boot.contains("ClientEvents(FORGE)"), boot);
        assertTrue(AlveMexNetwork.isServerModPresent());
        assertTrue(run("help").contains("place"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void contentIsRegistered() throws Exception {
        String boot = String.join("\n", Launch.boot());
        // The counts are read from the start log, so registering or removing any entry changes
        // this text.
        assertTrue(boot.contains("registered: 23 blocks, 146 items, 2 fluids, 1 effects, 2 enchantments, 6 block entities, 8 menus, "
                + "3 recipe types, 3 recipe serializers, 5 creative tabs"), boot);
        // The caustic fluid must be reachable under its registry id, which is what the bucket and
        // fluid commands use.
        assertEquals(ModContent.CAUSTIC_QUANTONIUM_SOURCE.get(), ForgeRegistries.FLUIDS.getValue(new ResourceLocation("alvemex", "caustic_quantonium")));
        assertNotNull(ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation("alvemex", "fortune")));
        // Each of the eight menus must have a client screen factory, or opening that machine would
        // show no window.
        for (var menu : List.of(ModContent.TOKEN_GENERATOR_MENU, ModContent.PROCESSOR_MENU, ModContent.COMPOSITOR_MENU, ModContent.COMPRESSOR_MENU,
                ModContent.CHECKOUT_MENU, ModContent.PROCESSOR_CONFIG_MENU, ModContent.TOKEN_GENERATOR_UPGRADE_MENU, ModContent.TOKEN_GENERATOR_CONFIG_MENU))
            assertTrue(MenuScreens.getScreenFactory((net.minecraft.world.inventory.MenuType) menu.get(), Launch.mc, 0, null).isPresent(), menu.getId().toString());
    }

    @Test
    void removedItemsAreRemappedOnMissingMappings() {
        List<MissingMappingsEvent.Mapping<?>> missed = new ArrayList<>();
        // Five ids cover the two renames, one mod id with no replacement and one foreign namespace
        // with the same path.
        for (String id : List.of("alvemex:carrot_seed", "alvemex:cpu_logica", "alvemex:nvme_safirium_plus", "alvemex:unknown_thing", "other:carrot_seed"))
            missed.add(new MissingMappingsEvent.Mapping<>(ForgeRegistries.ITEMS, new ResourceLocation(id)));
        // The event is posted on the Forge bus, where the mod's handler is expected to set targets
        // on the mappings in place.
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(ForgeRegistries.Keys.ITEMS, ForgeRegistries.ITEMS, missed));
        // A removed mod item can map onto a vanilla item, not only onto another mod item.
        assertEquals(Items.f_42619_, missed.get(0).getTarget());
        assertEquals(ModContent.NVME_QUARTZO.get(), missed.get(1).getTarget());
        assertEquals(ModContent.NVME_SAFIRIUM.get(), missed.get(2).getTarget());
        // Unknown ids, and ids from other namespaces even with a known path, keep the default
        // action so Forge's normal handling applies.
        assertEquals(MissingMappingsEvent.Action.DEFAULT, missed.get(3).getAction());
        assertEquals(MissingMappingsEvent.Action.DEFAULT, missed.get(4).getAction());
        // a block registry's missing ids are not item mappings
        var block = new MissingMappingsEvent.Mapping<>(ForgeRegistries.BLOCKS, new ResourceLocation("alvemex:carrot_seed"));
        // The same id under the block registry must not be remapped, which proves the handler
        // checks the registry key.
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(net.minecraft.resources.ResourceKey.m_135788_(new ResourceLocation("block")), ForgeRegistries.BLOCKS, List.of(block)));
        assertEquals(MissingMappingsEvent.Action.DEFAULT, block.getAction());
    }

    @Test
    void swordOfDeathWithersKnocksBackAndKills() throws Exception {
        fresh();
        // Alex stands two blocks from the player so the attack is in reach.
        run("join Alex 2.5 64 0.5");
        String out = run("hold alvemex:sword_of_death", "attack Alex");
        // One hit kills outright and still applies wither with a duration of 2400 ticks.
        assertTrue(out.contains("attack: Alex health 0.0 effects [effect.minecraft.wither x 1, Duration: 2400]"), out);
        // A non-zero motion vector after the hit shows knockback was applied.
        assertNotEquals(0.0, Launch.OTHERS.get("Alex").m_20184_().m_82553_());
        // The held sword's m_41773_ reading is 1 after a single attack.
        assertEquals(1, Launch.serverPlayer.m_21205_().m_41773_());
        // any other weapon leaves the vanilla attack alone
        run("join Bia", "hold minecraft:diamond_pickaxe");
        // Bia keeps full health of 20 and gains no effects, so the kill and wither come only from
        // the sword.
        assertTrue(run("attack Bia").contains("attack: Bia health 20.0 effects []"));
        run("leave Alex", "leave Bia");
    }

    @Test
    void causticFluidPoisonsAndTitaniumBucketRoundTrip() throws Exception {
        fresh();
        run("join Toxa 30.5 64 30.5");
        var toxa = Launch.OTHERS.get("Toxa");
        // One tick is enough for the fluid at Toxa's feet to apply the poisoning effect.
        run("place alvemex:caustic_quantonium 30 64 30", "tick");
        assertTrue(toxa.m_21220_().stream().anyMatch(e -> e.m_19544_() == ModContent.QUANTONIUM_POISONING.get()), toxa.m_21220_().toString());
        run("break 30 64 30", "leave Toxa");

        // Stone under the fluid gives the second use a solid face to place against when emptying
        // the bucket.
        String out = run("place minecraft:stone -3 64 0", "place alvemex:caustic_quantonium -3 65 0", "look -3 65 0", "hold alvemex:titanium_bucket", "use");
        assertTrue(out.contains("block: server -3 65 0 Block{alvemex:caustic_quantonium} -> Block{minecraft:air}"), out);
        assertTrue(out.contains("use: item alvemex:titanium_bucket -> SUCCESS/CONSUME hand 1 alvemex:caustic_quantonium_bucket"), out);
        out = run("look -3 64 0", "use");
        assertTrue(out.contains("Block{minecraft:air} -> Block{alvemex:caustic_quantonium}"), out);
        assertTrue(out.contains("use: item alvemex:caustic_quantonium_bucket -> SUCCESS/CONSUME hand 1 alvemex:titanium_bucket"), out);
        // vanilla fluids are refused by the titanium bucket
        out = run("break -3 65 0", "place minecraft:water -3 65 0", "look -3 65 0", "use");
        // Water is refused, the bucket stays empty and the result is FAIL on both sides.
        assertTrue(out.contains("use: item alvemex:titanium_bucket -> FAIL/FAIL hand 1 alvemex:titanium_bucket"), out);
        run("break -3 65 0", "break -3 64 0", "break -2 64 0");
    }

    @Test
    void compressorRunsItsRecipeFromTheScreen() throws Exception {
        String out = open("alvemex:processador_blocos", -5, -5);
        assertTrue(out.contains("screen: CompressorScreen \"Compressor\"") && out.contains("icons/power_on.png"), out);
        // The ingot goes to the input slot and the mesh to the tool slot, at this screen's
        // coordinates.
        put("alvemex:quantonium_ingot", 145, 197, 117, 69);
        put("alvemex:mesh", 145, 197, 213, 62);
        CompressorBlockEntity be = be(-5, 64, -5);
        // 2000 FE is exactly one run's worth: at the 20 FE per tick worked out in the next test,
        // 100 ticks use it all.
        run("energy -5 64 -5 2000");
        // 100 ticks complete one compression, turning one ingot into one block and leaving the
        // input empty.
        run("tick 100");
        assertEquals("1 quantonium_block", be.inventory().m_8020_(CompressorBlockEntity.OUTPUT).toString());
        assertTrue(be.inventory().m_8020_(0).m_41619_());
        assertTrue(run("render").contains("item: 1 quantonium_block @250,61"));
        // the power icon stops the machine (menu button 0)
        assertTrue(run("click 320 155").contains("ServerboundContainerButtonClick"));
        run("tick");
        // One tick lets the server apply the button before running() is read.
        assertFalse(be.running());
        // The icon is read after a render so it shows the client's synced state; the click at 5,5
        // lands on no widget.
        assertTrue(run("click 5 5", "render").contains("icons/power_off.png"));
        Launch.mc.m_91152_(null);
    }

    @Test
    void compressorWaitsForEnergyAndTheRightTool() throws Exception {
        open("alvemex:processador_blocos", -5, -7);
        CompressorBlockEntity be = be(-5, 64, -7);
        // Two ingots so that input remains after the first block, letting the test run a second
        // recipe.
        be.inventory().m_6836_(0, new ItemStack(ModContent.QUANTONIUM_INGOT.get(), 2));
        be.inventory().m_6836_(CompressorBlockEntity.TOOL, new ItemStack(ModContent.IRON_MESH.get()));
        // With the iron mesh the recipe never starts, so 101 ticks use no energy.
        run("energy -5 64 -7 1000", "tick 101");
        assertTrue(be.inventory().m_8020_(CompressorBlockEntity.OUTPUT).m_41619_(), "wrong tool");
        // Energy untouched at 1000 confirms the wrong tool stops the run before any cost.
        assertEquals(1000, be.energy());
        be.inventory().m_6836_(CompressorBlockEntity.TOOL, new ItemStack(ModContent.MESH.get()));
        run("tick 80");
        // 1000 FE was used within the 80 ticks.
        assertEquals(0, be.energy());
        // Progress stopped at 50 when energy ran out: 1000 FE over 50 steps is 20 FE per tick, and
        // it holds there rather than resetting.
        assertEquals(50, be.progress(), "stalls without energy");
        assertTrue(be.inventory().m_8020_(CompressorBlockEntity.OUTPUT).m_41619_());
        // a mesh on its last use breaks when the recipe completes
        be.inventory().m_8020_(CompressorBlockEntity.TOOL).m_41721_(2047);
        // 1000 FE more buys the remaining 50 steps from 50 to the 100 that finished the first run.
        run("energy -5 64 -7 1000", "tick 60");
        assertEquals("1 quantonium_block", be.inventory().m_8020_(CompressorBlockEntity.OUTPUT).toString());
        // The worn mesh is removed on completion, and the output still lands.
        assertTrue(be.inventory().m_8020_(CompressorBlockEntity.TOOL).m_41619_(), "worn mesh breaks");
        Launch.mc.m_91152_(null);
    }

    @Test
    void processorUsesCausticFuelAndTheResultFilter() throws Exception {
        String out = open("alvemex:processador_de_dusts", 3, -5);
        assertTrue(out.contains("screen: ProcessorScreen \"Processador\""), out);
        put("alvemex:quantonium_raw", 145, 208, 145, 87);
        put("alvemex:mesh", 145, 208, 213, 46);
        ProcessorBlockEntity be = be(3, 64, -5);
        // Caustic fluid is the fuel; 100 ticks give one operation.
        run("fluid 3 64 -5 alvemex:caustic_quantonium 1000", "tick 100");
        assertEquals("2 quantonium_dust", be.inventory().m_8020_(13).toString());
        // One raw item cost 100 mB of the 1000 mB caustic fluid, leaving 900.
        assertEquals(900, be.causticAmount());
        // the filter popup lists the recipe's results; picking one keeps only it
        out = run("click 140 40", "render");
        assertTrue(out.contains("item: 1 quantonium_dust @175,93") && out.contains("item: 1 diamond @197,93"), out);
        assertTrue(run("click 205 101").contains("ProcessorFilterPayload"));
        // Picking the diamond icon sends the filter to the server, which stores only that result.
        assertEquals("[minecraft:diamond]", be.filters().toString());
        be.inventory().m_6836_(0, new ItemStack(ModContent.QUANTONIUM_RAW.get()));
        run("tick 100");
        // The output still holds only the first two dust though the new raw item was used, so
        // filtered-out results are not produced.
        assertEquals("2 quantonium_dust", be.inventory().m_8020_(13).toString());
        assertTrue(be.inventory().m_8020_(0).m_41619_());
        run("click 205 101");
        assertTrue(be.filters().isEmpty());
        // Moves the up face to a mode that hands out an item handler before the capability is
        // taken.
        be.cycleFace(Direction.UP);
        // Cycling the face again must invalidate what a neighbour already holds.
        heldFaceCapGoes(be, ForgeCapabilities.ITEM_HANDLER, () -> be.cycleFace(Direction.UP));
        Launch.mc.m_91152_(null);
    }

    @Test
    void processorMeshEnchantmentsSpeedUpAndMultiply() throws Exception {
        open("alvemex:processador_de_dusts", 3, -7);
        ProcessorBlockEntity be = be(3, 64, -7);
        ItemStack mesh = new ItemStack(ModContent.MESH.get());
        // Level 5 of the mod's efficiency and fortune enchantments on the mesh, applied through
        // NBT.
        mesh.m_41751_(net.minecraft.nbt.TagParser.m_129359_("{Enchantments:[{id:\"alvemex:efficiency\",lvl:5},{id:\"alvemex:fortune\",lvl:5}]}"));
        be.inventory().m_6836_(12, mesh);
        be.inventory().m_6836_(0, new ItemStack(ModContent.QUANTONIUM_RAW.get()));
        run("fluid 3 64 -7 alvemex:caustic_quantonium 1000", "tick 40");
        // Efficiency 5 cuts the goal to 40, so the 40 ticks above are exactly one run.
        assertEquals(40, be.progressGoal());
        // Fortune 5 lifts the output to at least 4 dust, against 2 without it.
        assertTrue(be.inventory().m_8020_(13).m_41613_() >= 4, be.inventory().m_8020_(13).toString());
        // no mesh: nothing runs
        be.inventory().m_6836_(12, ItemStack.f_41583_);
        be.inventory().m_6836_(0, new ItemStack(ModContent.QUANTONIUM_RAW.get()));
        run("tick 50");
        // Progress stays 0 over 50 ticks with input and fuel present, so the missing mesh alone
        // stops it.
        assertEquals(0, be.progress());
        Launch.mc.m_91152_(null);
    }

    @Test
    void compositorMixesFluidsWithEnergyAndFilters() throws Exception {
        String out = open("alvemex:compositor", 5, -5);
        assertTrue(out.contains("screen: CompositorScreen \"Compositor\""), out);
        CompositorBlockEntity be = be(5, 64, -5);
        // Caustic fluid alone, with no water or energy, makes nothing in five ticks.
        run("fluid 5 64 -5 alvemex:caustic_quantonium 1000", "tick 5");
        assertTrue(be.inventory().m_8020_(0).m_41619_(), "needs water and energy");
        // Adding 500 mB water and 100 FE lets the 101 ticks complete one mix.
        run("fluid 5 64 -5 minecraft:water 500", "energy 5 64 -5 100", "tick 101");
        assertEquals("1 stabilized_quantonium", be.inventory().m_8020_(0).toString());
        // One mix takes all of both tanks: the 1000 mB caustic and the 500 mB water.
        assertEquals(0, be.tankAmount(0) + be.tankAmount(1));
        out = run("click 100 60", "render");
        assertTrue(out.contains("item: 1 stabilized_quantonium @113,91"), out);
        // Clicking the listed result sends the filter; clicking it again clears it to null.
        assertTrue(run("click 121 99").contains("CompositorFilterPayload"));
        assertEquals(new ResourceLocation("alvemex:stabilized_quantonium"), be.filter());
        run("click 121 99");
        assertNull(be.filter());
        // The up face is cycled once to reach a mode that exposes the fluid handler.
        be.cycleFace(Direction.UP);
        heldFaceCapGoes(be, ForgeCapabilities.FLUID_HANDLER, () -> be.cycleFace(Direction.UP));
        Launch.mc.m_91152_(null);
    }

    @Test
    void tokenGeneratorBurnsFuelIntoTokensWithThePowerIcon() throws Exception {
        String out = open("alvemex:gerador_de_tokens", -5, -3);
        assertTrue(out.contains("screen: TokenGeneratorScreen \"Gerador de Tokens\""), out);
        TokenGeneratorBlockEntity be = be(-5, 64, -3);
        // without 40 fuel the start (menu button 0) is refused by the server
        Launch.mc.f_91072_.m_105208_(Launch.serverPlayer.f_36096_.f_38840_, 0);
        assertFalse(be.running());
        put("alvemex:stabilized_quantonium", 145, 197, 117, 69);
        run("fluid -5 64 -3 alvemex:caustic_quantonium 1000", "tick 2");
        // One stabilized quantonium and the caustic fluid give 201 fuel within two ticks, above
        // the 40 a start needs.
        assertEquals(201, be.fuel());
        // The power icon on this screen sits at 322,143 and sends the same button packet.
        assertTrue(run("render", "click 322 143").contains("ServerboundContainerButtonClick"));
        assertTrue(be.running());
        // 401 running ticks produce 3 tokens into slot 12.
        run("tick 401");
        assertEquals("3 token", be.inventory().m_8020_(12).toString());
        assertTrue(run("render").contains("item: 3 token @250,61"));
        run("render", "click 322 143");
        assertFalse(be.running());
        // fuel over the base capacity, held with the capacity upgrade, is kept across a save and load
        CompoundTag saved = be.m_5995_();
        // Sets bit 2 of the upgrade mask and a fuel of 600 in the tag before loading it.
        saved.m_128405_("UpgradeMask", 1 << 2); saved.m_128405_("Fuel", 600);
        // Fuel is restored as 600, so loading does not cut it down to a smaller limit while the
        // mask bit is set.
        be.m_142466_(saved);
        assertEquals(600, be.fuel());
        be.cycleFace(Direction.UP);
        // Here the face change is clearFaces, which must invalidate held capabilities as cycleFace
        // does.
        heldFaceCapGoes(be, ForgeCapabilities.ITEM_HANDLER, be::clearFaces);
        Launch.mc.m_91152_(null);
    }

    @Test
    void cobblestoneGeneratorFillsTheChestAbove() throws Exception {
        // Water below the iron generator and a chest above: 40 ticks give 10 obsidian in the
        // chest's first slot.
        run("place alvemex:iron_cobblestone_generator 20 64 20", "place minecraft:water 20 63 20", "place minecraft:chest 20 65 20", "tick 40");
        ChestBlockEntity chest = be(20, 65, 20);
        assertEquals("10 obsidian", chest.items().m_8020_(0).toString());
        // Stone below makes diorite, which goes to the next slot since slot 0 holds obsidian.
        run("break 20 63 20", "place minecraft:stone 20 63 20", "tick 40");
        assertEquals("10 diorite", chest.items().m_8020_(1).toString());
        // nothing above that takes items: nothing is made
        run("break 20 65 20", "place alvemex:cobblestone_generator 22 64 20", "tick 80");
        // Reads the generator's own item handler with a null side; an empty first slot shows
        // nothing was made or stored.
        assertTrue(be(22, 64, 20).getCapability(ForgeCapabilities.ITEM_HANDLER, null).map(h -> h.getStackInSlot(0).m_41619_()).orElse(false));
        run("break 20 63 20", "break 20 64 20", "break 22 64 20");
    }

    @Test
    void upgradeWindowInstallsAndRemovesUpgrades() throws Exception {
        open("alvemex:processador_blocos", -3, -5);
        CompressorBlockEntity be = be(-3, 64, -5);
        // The click opens the upgrade window, which reads that no upgrade is installed.
        String out = run("click 320 178", "render");
        assertTrue(out.contains("draw: \"Nenhuma melhoria instalada\""), out);
        // The upgrade is carried from the hotbar and dropped on the install slot, sending a slot
        // payload.
        out = run("hold alvemex:upgrade_potencial", "click " + hot(145) + " 197", "click 255 157");
        assertTrue(out.contains("MachineUpgradeSlotPayload"), out);
        run("tick 20");
        // 20 ticks let the server install it, giving one potential upgrade shown as 1 of 6.
        assertEquals(1, be.upgrades.potentialCount());
        assertTrue(run("render").contains("draw: \"1/6\""));
        be.inventory().m_6836_(0, new ItemStack(ModContent.QUANTONIUM_INGOT.get()));
        be.inventory().m_6836_(CompressorBlockEntity.TOOL, new ItemStack(ModContent.MESH.get()));
        run("energy -3 64 -5 2000", "tick 1");
        // One potential upgrade gives a goal of 88, shorter than the 100 ticks that finished a
        // plain run above.
        assertEquals(88, be.goal());
        // a double click on the installed upgrade sends it to the output slot
        assertTrue(run("click 160 85", "click 160 85").contains("MachineUpgradePayload"));
        assertEquals(0, be.upgrades.potentialCount());
        assertEquals("1 upgrade_potencial", be.upgradeSlots.m_8020_(1).toString());
        // Taking it from that slot puts it on the player's cursor, which is then emptied.
        run("click 255 129");
        assertEquals("1 upgrade_potencial", Launch.serverPlayer.f_36096_.m_142621_().toString());
        Launch.serverPlayer.f_36096_.m_142503_(ItemStack.f_41583_);
        Launch.mc.m_91152_(null);
    }

    @Test
    void configWindowCyclesFacesAutoAndSound() throws Exception {
        run("place minecraft:chest -1 65 -5");
        open("alvemex:processador_blocos", -1, -5);
        CompressorBlockEntity be = be(-1, 64, -5);
        // a payload for another menu is ignored
        AlveMexNetwork.sendToServerIfPresent(new MachineConfigPayload(999, 2, 0));
        assertEquals(0, be.autoMode());
        run("click 320 201", "render");
        // Two clicks set the up face to mode 2, then one toggles auto to 1 and one turns the
        // machine sound off.
        assertTrue(run("click 183 108", "click 183 108", "click 230 95", "click 230 120").contains("MachineConfigPayload"));
        assertEquals(2, be.faceMode(Direction.UP));
        assertEquals(1, be.autoMode());
        assertFalse(be.machineSoundEnabled());
        String out = run("render");
        // The face swatch color and the off toggle are read from the render to confirm the client
        // shows the new state.
        assertTrue(out.contains("fill: 175,113 to 191,116 #fffc2551") && out.contains("toggle_off.png"), out);
        // an output face with auto push empties the outputs into the chest
        be.inventory().m_6836_(CompressorBlockEntity.OUTPUT, new ItemStack(item("alvemex:quantonium_block"), 3));
        run("tick 5");
        assertEquals("3 quantonium_block", ((ChestBlockEntity) be(-1, 65, -5)).items().m_8020_(0).toString());
        // a cable takes energy in only through an energy face
        assertTrue(run("energy -1 64 -5 100 up").contains("energy: 0 FE in"));
        run("click 183 108");
        assertTrue(run("energy -1 64 -5 100 up").contains("energy: 100 FE in"));
        // Held before the reset so its invalidation can be checked.
        LazyOptional<?> cable = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP);
        run("click 255 71");
        // The click returns the up face to mode 0 and the held energy capability stops resolving.
        assertFalse(cable.isPresent());
        assertEquals(0, be.faceMode(Direction.UP));
        Launch.mc.m_91152_(null);
        run("break -1 65 -5");
    }

    @Test
    void itemTooltipsShowTheModLines() throws Exception {
        open("alvemex:processador_blocos", 1, -5);
        String[][] cases = {
            {"alvemex:upgrade_geracao", "Aumenta a geração da máquina"},
            {"alvemex:diamond_cobblestone_generator", "Gera 50 blocos a cada 2 s | O bloco abaixo define o que é gerado"},
            {"alvemex:pickaxe_skin_gift", "Contém uma skin de picareta aleatória | Clique com o botão direito para abrir"},
            {"alvemex:skin_brush", "Segure com a picareta da mina e use para remover a skin | É consumido ao usar"},
            {"alvemex:checkout", "Dono: UUID de quem colocou | §7Baú/barril abaixo ou cabo AE2 (4 canais) | §7Ferramenta: picareta de pedra ou superior"},
        };
        for (String[] c : cases) {
            // Two clicks on the held slot pick the stack up and put it back, leaving the cursor
            // over it so the tooltip renders at the slot.
            String out = run("hold " + c[0], "click " + hot(145) + " 197", "click " + hot(145) + " 197", "render");
            assertTrue(out.contains("tooltip: \"") && out.contains(c[1] + "\" @" + hot(145) + ",197"), out);
        }
        // no translation: no desc line
        assertTrue(run("hold alvemex:token", "click " + hot(145) + " 197", "click " + hot(145) + " 197", "render").contains("tooltip: \"item.alvemex.token\" @"));
        Launch.mc.m_91152_(null);
    }

    @Test
    void protectedTexturePackIsAddedForClientResources() {
        List<Pack> packs = new ArrayList<>();
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // A server data request adds no pack.
        bus.post(new AddPackFindersEvent(PackType.SERVER_DATA, source -> source.m_7686_(packs::add)));
        assertTrue(packs.isEmpty());
        bus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, source -> source.m_7686_(packs::add)));
        // A client resources request adds exactly one pack.
        assertEquals(1, packs.size());
        Pack pack = packs.get(0);
        assertEquals("builtin/alvemex_protected_top_v2", pack.m_10446_());
        assertEquals("AlveMex Origins - Texturas Protegidas", pack.m_10429_().getString());
        // The pack is required, fixed in place and at the top, so other packs cannot override it.
        assertTrue(pack.m_10449_() && pack.m_10450_() && pack.m_10451_() == Pack.Position.TOP);
        assertNotNull(pack.m_10445_().m_8017_("pack.mcmeta"));
    }
}
