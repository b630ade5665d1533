/*
 * Drives creative flight end to end through Jobs.run, which feeds scripted host actions to Launch
 * and returns the printed trace, then asserts on that trace and on CreativeFlight, FlightRules and
 * Aura state. Launch is booted once per class, and land() resets the screen, camera, aura tags on
 * the server and client player, held keys, flight and game mode after each test so tests do not
 * depend on order. Grant tags are built as Aura.PREFIX plus a base-36 millisecond timestamp, a
 * mode and colours, which Aura.readTag checks against the current time. Remote players joined
 * inside a test are removed in finally blocks so a failed assertion does not leave them for later
 * tests.
 */
package com.alvemex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.alvemex.flight.CreativeFlight;
import com.alvemex.flight.FlightRules;
import com.alvemex.vipaura.Aura;
import net.minecraft.client.CameraType;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launch;

import static com.alvemex.jobs.Jobs.run;

/** Creative flight, played through the stand-in game. */
class FlightJobsTest {
    @BeforeAll
    static void boot() throws Exception { Launch.boot(); }

    @AfterEach
    void land() throws Exception {
        Launch.mc.m_91152_(null);
        Launch.mc.f_91077_ = null;
        Launch.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Grant tags are stripped from both the server and the client player object, because a
        // leftover grant would make the next test's no-grant checks pass flight on.
        for (Player p : new Player[] {Launch.serverPlayer, Launch.mc.f_91074_}) p.m_19880_().removeIf(t -> t.startsWith(Aura.PREFIX));
        // Keys are released before flight is switched off, and three ticks let the server and
        // client settle before the next test starts.
        run("release ctrl", "release w", "fly off", "gamemode survival", "tick 3");
    }

    /** A fresh flight grant tag, as the VIP plugin issues it. */
    static String grant(String colors) { return Aura.PREFIX + Long.toString(System.currentTimeMillis(), 36) + "/2/" + colors; }

    @Test
    void grantTagLetsTheFlyingPlayerFlyAndBoostRampsTheSpeed() throws Exception {
        // Flight is switched on with no grant tag in survival, so the visuals must stay off.
        run("fly on", "tick 2");
        assertFalse(CreativeFlight.active(Launch.serverPlayer), "no grant tag, no flight visuals");
        // grant() stamps the current time, so the tag reads as unexpired, and one tick is enough
        // for the server to send the Visual packet.
        String granted = run("tag " + grant("E43AA8/E43AA8"), "tick");
        assertTrue(granted.contains("packet: alvemex:creative_flight S->C Visual") && CreativeFlight.active(Launch.serverPlayer), granted);
        // With no boost held, horizontalSpeed hands back the base speed it was given unchanged.
        assertEquals(0.05F, CreativeFlight.horizontalSpeed(Launch.serverPlayer, 0.05F), 1e-6);
        // After twelve ticks of W plus Ctrl the speed is 0.075, that is 1.5 times the 0.05 base.
        run("key w", "key ctrl", "tick 12");
        assertEquals(0.075F, CreativeFlight.horizontalSpeed(Launch.serverPlayer, 0.05F), 1e-6);
        // The client player must report the same boosted speed as the server player, so both sides
        // move alike.
        assertEquals(0.075F, CreativeFlight.horizontalSpeed(Launch.mc.f_91074_, 0.05F), 1e-6);
        run("release ctrl", "tick");
        // One tick after Ctrl is released the speed is back at the base 0.05.
        assertEquals(0.05F, CreativeFlight.horizontalSpeed(Launch.serverPlayer, 0.05F), 1e-6);
    }

    @Test
    void rulesFailClosed() {
        // Every tag here is read against the same now, so the expired case sits exactly one
        // millisecond past Aura.TTL.
        long now = System.currentTimeMillis();
        assertEquals(Aura.NONE, Aura.readTag(Aura.PREFIX + Long.toString(now - Aura.TTL - 1, 36) + "/2/E43AA8/E43AA8", now), "expired");
        // ZZZZZZ is not hex and mode 3 is not accepted; each of these malformed tags yields NONE
        // rather than a partial aura.
        assertEquals(Aura.NONE, Aura.readTag(Aura.PREFIX + Long.toString(now, 36) + "/2/E43AA8/ZZZZZZ", now), "bad colour");
        assertEquals(Aura.NONE, Aura.readTag(Aura.PREFIX + Long.toString(now, 36) + "/3/E43AA8/E43AA8", now), "unknown mode");
        // Mode 1 with black colours parses to HIDDEN, not NONE.
        assertEquals(Aura.HIDDEN, Aura.readTag(Aura.PREFIX + Long.toString(now, 36) + "/1/000000/000000", now));
        // An optional fifth field, here 7, is carried into the Aura record as its last value; this
        // is the star-accent form used by flySeen.
        assertEquals(new Aura(2, 0xE43AA8, 0xE43AA8, 7), Aura.readTag(Aura.PREFIX + Long.toString(now, 36) + "/2/E43AA8/E43AA8/7", now));
        // With these flag sets, the elytra case and the spectator case are both refused.
        assertFalse(FlightRules.active(true, false, true, true, false, true), "elytra");
        assertFalse(FlightRules.active(true, true, true, false, false, true), "spectator");
        // step falls from 7 to 0 when its last flag is false, and stays at RAMP_TICKS rather than
        // going past it when both flags are true.
        assertEquals(0, FlightRules.step(7, true, false));
        assertEquals(FlightRules.RAMP_TICKS, FlightRules.step(FlightRules.RAMP_TICKS, true, true));
    }

    @Test
    void creativePlayersFlyWithoutAGrant() throws Exception {
        // Creative mode alone is enough: no grant tag is set before fly on.
        String out = run("gamemode creative", "fly on", "tick");
        assertTrue(CreativeFlight.active(Launch.serverPlayer) && out.contains("S->C Visual"), out);
    }

    @Test
    void boostInputIsSentWhileFlying() throws Exception {
        // While not flying, boost keys send no C->S Input packet.
        assertFalse(run("key w", "key ctrl").contains("C->S Input"), "not flying: no input");
        // Keys are released first so the next press is a fresh change once flight is active.
        run("release ctrl", "release w", "tag " + grant("E43AA8/E43AA8"), "fly on", "tick");
        assertTrue(run("key w", "key ctrl").contains("packet: alvemex:creative_flight C->S Input (2 bytes) to server"));
        // Opening the chat and closing it with escape must not send a new Input, so the server
        // keeps the boost that is still held.
        assertFalse(run("key t", "key escape").contains("C->S Input"), "closing the chat keeps the held boost");
        // Releasing Ctrl changes the boost state and so sends an Input packet.
        assertTrue(run("release ctrl").contains("C->S Input"));
    }

    @Test
    void visualsReachTrackingPlayersAndTheClientRemoteMap() throws Exception {
        run("tag " + grant("E43AA8/E43AA8"), "fly on", "tick");
        String joined = run("join Pilot 2.5 64 2.5");
        // The expected id is the name-based UUID of "Pilot", the same form used for Steve
        // elsewhere.
        assertTrue(joined.contains("S->C Visual to remote player " + UUID.nameUUIDFromBytes("Pilot".getBytes())), joined);
        try {
            // Pilot's grant carries the fifth field, giving a 26-byte Visual to this client;
            // looking at Pilot and rendering must draw his rim.
            String flying = run("as Pilot tag " + grant("E43AA8/E43AA8/7"), "as Pilot fly on", "look 2 64 2", "tick 8", "render");
            assertTrue(flying.contains("S->C Visual (26 bytes) to client") && flying.contains("alvemex_creative_flight_rim"), flying);
        } finally {
            run("leave Pilot");
        }
        // Eight ticks after Pilot leaves, no flight draws and no RemotePlayer may remain in the
        // render.
        String left = run("tick 8", "render");
        assertFalse(left.contains("alvemex_creative_flight") || left.contains("RemotePlayer"), left);
    }

    @Test
    void flightSounds() throws Exception {
        run("tag " + grant("E43AA8/E43AA8"), "tick");
        // Turning flight on and off each play their own sound once the grant is in place.
        assertTrue(run("fly on", "tick").contains("sound: alvemex:flight.fly_turnon"));
        assertTrue(run("fly off", "tick").contains("sound: alvemex:flight.fly_close"));
    }

    /** Flies with a star-accent grant, seen from behind (third person), and returns what ten ticks and a frame caused. */
    static String flySeen() throws Exception {
        // Key f5 gives the third-person view, so the local flyer is seen from behind.
        return run("tag " + grant("E43AA8/E43AA8/7"), "fly on", "key f5", "tick 10", "render");
    }

    @Test
    void dustParticlesOnlyOutOfTheOwnFirstPerson() throws Exception {
        run("tag " + grant("E43AA8/E43AA8"), "fly on");
        // In the own first-person view ten ticks of flight emit no dust, while flySeen, seen from
        // behind, does.
        assertFalse(run("tick 10", "render").contains("particle: minecraft:dust"), "own first person: no dust");
        assertTrue(flySeen().contains("particle: minecraft:dust"));
    }

    @Test
    void wakeBehindABoostingFlyerWhoPassesBy() throws Exception {
        // Pilot's boost is turned on only after three ticks of flight, so his visuals are already
        // active.
        run("join Pilot 2.5 64 2.5", "as Pilot tag " + grant("E43AA8/E43AA8"), "as Pilot fly on", "look 2 64 2", "tick 3", "as Pilot boost on");
        try {
            StringBuilder out = new StringBuilder();
            // Pilot is teleported one block at a time along z from 3 to 14 at height 66, one tick
            // per step, past the local player, which must trigger the fly-by sound.
            for (int z = 3; z < 15; z++) out.append(run("as Pilot tp 2.5 66 " + z, "tick"));
            assertTrue(out.toString().contains("sound: alvemex:flight.fly_outher"), "fly-by: " + out);
            assertTrue(run("render").contains("draw: alvemex_creative_flight_wake"));
            // Stone at y 63 under z 15 gives a floor, and boost is turned off before Pilot drops
            // from 66 to 64 in one tick.
            run("place minecraft:stone 2 63 15", "as Pilot boost off", "as Pilot tp 2.5 66 15", "tick");
            String landed = run("as Pilot tp 2.5 64 15", "tick");
            // The regex counts dust particles whose y reads 64.1 and one more digit, just above
            // the feet, and exactly 12 are expected.
            assertEquals(12, landed.lines().filter(l -> l.matches("\\s*particle: minecraft:dust at \\S+ 64\\.1\\d \\S+")).count(), "the landing burst rings his feet: " + landed);
        } finally {
            run("leave Pilot");
        }
    }

    @Test
    void silhouetteRimWhileFlyingOnly() throws Exception {
        assertTrue(flySeen().contains("draw: alvemex_creative_flight_rim"));
        // Three ticks after flight is switched off the rim is no longer drawn.
        assertFalse(run("fly off", "tick 3", "render").contains("alvemex_creative_flight_rim"));
    }

    @Test
    void flightClipShaderIsRegistered() throws Exception {
        // Calling Launch.boot() again still returns its boot lines, which must report 1 shaders.
        assertTrue(String.join("\n", Launch.boot()).contains("1 shaders"));
        // Reflection reads the private static clipShader field of ShaderFlightLayer, whose string
        // form must be alvemex:flight_clip.
        var field = Class.forName("com.alvemex.flight.client.ShaderFlightLayer").getDeclaredField("clipShader");
        field.setAccessible(true);
        assertEquals("alvemex:flight_clip", String.valueOf(field.get(null)));
        run("join Pilot 2.5 66 2.5", "as Pilot tag " + grant("E43AA8/E43AA8"), "as Pilot fly on", "look 2 64 2", "tick 3");
        try {
            // With the shaderpack on, the late flight pass is drawn instead of the rim; turning it
            // off brings back the rim and drops the late pass.
            String late = run("shaderpack on", "tick", "render");
            assertTrue(late.contains("draw: alvemex_flight_late") && !late.contains("alvemex_creative_flight_rim"), late);
            String vanilla = run("shaderpack off", "tick", "render");
            assertTrue(vanilla.contains("alvemex_creative_flight_rim") && !vanilla.contains("alvemex_flight_late"), vanilla);
        } finally {
            // shaderpack off is repeated here so a failed assertion still leaves the vanilla path
            // for later tests.
            run("shaderpack off", "leave Pilot");
        }
    }
}
