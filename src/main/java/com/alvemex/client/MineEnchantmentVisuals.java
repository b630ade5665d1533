/*
 * Client-side effects for enchantment messages: acceptMessage parses pipe-separated payloads and
 * queues their state changes as tasks on the client thread. The queued changes land in three
 * shared collections: timed visuals keyed by type and owner, ghost blocks, and thrown-bottle
 * trails. The client tick event expires entries, moves the mirror replica and fairy companions,
 * and spawns particles every fourth tick. The world render event draws ghost blocks, storm rain,
 * fairies, replicas and bottles after entities. The GUI event paints a full-screen flash and a
 * pulsing border vignette for cursed_heart. State is cleared whenever the level or player is gone.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MineEnchantmentVisuals {
    /**
     * Every payload handled here starts with this exact marker. The fields after it are op, type
     * and owner, then op-specific values.
     */
    private static final String PREFIX = "[ALVEMEX_ENCHANT_V1]|";
    /**
     * Active visuals keyed "type|owner", kept in insertion order so the oldest entry can be
     * evicted first when the 16-entry cap is hit.
     */
    private static final Map<String, Visual> ACTIVE = new LinkedHashMap<>();
    /**
     * At most 96 ghost blocks, at most one per position; each carries an absolute expiry in
     * wall-clock milliseconds.
     */
    private static final List<GhostBlock> GHOST_BLOCKS = new ArrayList<>();
    /**
     * Thrown-bottle animations, capped at 8 with the oldest dropped first; they are removed once
     * more than one second old.
     */
    private static final List<BottleTrail> POTIONS = new ArrayList<>();
    /**
     * Counts client ticks only while the game is unpaused and a level exists; it paces particles,
     * swings and the fairy bob.
     */
    private static long ticks = 0L;
    /**
     * Wall-clock millisecond deadline for the blood flash; zero or any past value means no flash.
     */
    private static long bloodFlashUntil = 0L;

    private MineEnchantmentVisuals() {}

    /**
     * Clears every shared collection and counter; tick calls this whenever the level or local
     * player is missing, so nothing leaks between worlds.
     */
    public static void reset() {
        ACTIVE.clear();
        GHOST_BLOCKS.clear();
        POTIONS.clear();
        ticks = 0L;
        bloodFlashUntil = 0L;
        MineSoulHordeEffect.reset();
    }

    /**
     * Returns true when the payload was consumed, either by SkinFx or because it carries PREFIX,
     * and false only for foreign messages. A malformed prefixed payload still returns true, so the
     * message is swallowed without effect. For example,
     * "[ALVEMEX_ENCHANT_V1]|S|witch_blessing|SELF|10.5|64|-3.2|30000|2" splits into 8 parts and
     * starts a 30-second level-2 visual under key "witch_blessing|SELF". Parsing happens on the
     * calling thread; every change to shared state is queued through Minecraft.execute.
     */
    public static boolean acceptMessage(String payload) {
        if (SkinFx.accept(payload)) return true;
        if (payload == null || !payload.startsWith(PREFIX)) return false;
        // The -1 limit keeps trailing empty fields, so part counts stay exact for the length
        // checks below.
        String[] parts = payload.substring(PREFIX.length()).split("\\|", -1);
        if (parts.length < 3) return true;
        String op = parts[0];
        String type = parts[1];
        String owner = parts[2];
        if (type.length() > 50 || owner.length() > 50) return true;
        // The same type and owner always map to one key, so a repeated S message replaces the
        // earlier visual instead of adding a second one.
        String key = type + "|" + owner;
        try {
            switch (op) {
                case "R" -> {
                    // Only the local player's own blood pact triggers the flash; it lasts 2400 ms
                    // and renderHud fades it out.
                    if ("blood_pact".equals(type) && "SELF".equals(owner)) {
                        Minecraft.m_91087_().execute(() -> bloodFlashUntil = System.currentTimeMillis() + 2400L);
                    }
                    return true;
                }
                case "P", "U" -> {
                    // The panel accepts two layouts: 24 fields with version "3", or 21 fields with
                    // version "2". Only the 24-field form can carry the "atalho" marker in its
                    // last field.
                    if ("mine_panel".equals(type) && "SELF".equals(owner)
                            && ((parts.length == 24 && "3".equals(parts[3])) || (parts.length == 21 && "2".equals(parts[3])))) {
                        Minecraft.m_91087_().execute(() -> {
                            Minecraft minecraft = Minecraft.m_91087_();
                            if (minecraft.f_91074_ == null) return;
                            // U only refreshes a panel that is already open. P with "atalho" opens
                            // a fresh panel, but only when no screen or just the chat is showing.
                            // Any other P updates an open panel.
                            if (op.equals("U")) {
                                if (minecraft.f_91080_ instanceof MinePickaxePanelScreen screen) screen.acceptMinePage(parts, true);
                            } else if (parts.length == 24 && "atalho".equals(parts[23])) {
                                if (minecraft.f_91080_ == null || minecraft.f_91080_ instanceof ChatScreen) {
                                    MinePickaxePanelScreen screen = new MinePickaxePanelScreen(ItemStack.f_41583_);
                                    screen.openMinePageFromCommand(parts);
                                    minecraft.m_91152_(screen);
                                }
                            } else if (minecraft.f_91080_ instanceof MinePickaxePanelScreen screen) {
                                screen.acceptMinePage(parts, false);
                            }
                        });
                    }
                    return true;
                }
                case "HS", "HA", "HC" -> {
                    if ("soul_horde".equals(type)) MineSoulHordeEffect.accept(op, owner, parts);
                    return true;
                }
                case "H" -> {
                    if (!"magic_mirror".equals(type)) return true;
                    // Hiding only stops the replica from being drawn; the replica keeps ticking
                    // and a later J shows it again.
                    Minecraft.m_91087_().execute(() -> { Visual visual = ACTIVE.get(key); if (visual != null) visual.mirrorHidden = true; });
                    return true;
                }
                case "J" -> {
                    if (!"magic_mirror".equals(type) || parts.length != 6) return true;
                    double jumpX = Double.parseDouble(parts[3]);
                    double jumpY = Double.parseDouble(parts[4]);
                    double jumpZ = Double.parseDouble(parts[5]);
                    // Coordinates outside the horizontal limit of 30,000,000 or the vertical range
                    // -64 to 330 are dropped silently, as are NaN and infinite values.
                    if (!Double.isFinite(jumpX) || !Double.isFinite(jumpY) || !Double.isFinite(jumpZ) || Math.abs(jumpX) > 30_000_000 || Math.abs(jumpZ) > 30_000_000 || jumpY < -64 || jumpY > 330) return true;
                    Minecraft.m_91087_().execute(() -> {
                        Visual visual = ACTIVE.get(key);
                        if (visual == null) return;
                        visual.targetX = jumpX;
                        visual.targetY = jumpY;
                        visual.targetZ = jumpZ;
                        // Zeroing lastTargetTick stops the work-swing and dust cycle in
                        // updateReplica until the next T message sets it again.
                        visual.lastTargetTick = 0L;
                        visual.swingPending = false;
                        visual.mirrorHidden = false;
                        // Jumping the replica to the target and also overwriting its
                        // previous-position fields keeps render interpolation from drawing a slide
                        // between the old and new places.
                        if (visual.replica != null) {
                            visual.replica.m_6034_(jumpX, jumpY, jumpZ);
                            visual.replica.f_19854_ = jumpX;
                            visual.replica.f_19855_ = jumpY;
                            visual.replica.f_19856_ = jumpZ;
                        }
                    });
                    return true;
                }
                case "S" -> {
                    if (parts.length != 8) return true;
                    double x = Double.parseDouble(parts[3]);
                    double y = Double.parseDouble(parts[4]);
                    double z = Double.parseDouble(parts[5]);
                    long duration = Long.parseLong(parts[6]);
                    int level = Integer.parseInt(parts[7]);
                    // Duration must be 1 to 600 seconds and level 1 to 500; the expiry is stored
                    // as an absolute wall-clock time.
                    if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || duration < 1_000L || duration > 600_000L || level < 1 || level > 500) return true;
                    Minecraft.m_91087_().execute(() -> {
                        // When 16 visuals are active, the oldest-inserted key is evicted before
                        // the put, even if the put then overwrites an existing key.
                        if (ACTIVE.size() >= 16) ACTIVE.remove(ACTIVE.keySet().iterator().next());
                        ACTIVE.put(key, new Visual(type, owner, x, y, z, System.currentTimeMillis() + duration, level));
                    });
                    return true;
                }
                case "M" -> {
                    if (parts.length != 6) return true;
                    double x = Double.parseDouble(parts[3]);
                    double y = Double.parseDouble(parts[4]);
                    double z = Double.parseDouble(parts[5]);
                    if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000 || y < -64 || y > 330) return true;
                    Minecraft.m_91087_().execute(() -> {
                        Visual visual = ACTIVE.get(key);
                        // Only fairy and storm visuals use the follow position; M messages for
                        // other types are ignored.
                        if (visual == null || !("fairy_blessing".equals(type) || "fairy_touch".equals(type) || "tropical_storm".equals(type))) return;
                        visual.followX = x;
                        visual.followY = y;
                        visual.followZ = z;
                        // followSynced switches storm particles and rain from the spawn point to
                        // this follow position.
                        visual.followSynced = true;
                    });
                    return true;
                }
                case "T" -> {
                    if (parts.length != 9 || !"magic_mirror".equals(type)) return true;
                    double targetX = Double.parseDouble(parts[3]);
                    double targetY = Double.parseDouble(parts[4]);
                    double targetZ = Double.parseDouble(parts[5]);
                    int lookX = Integer.parseInt(parts[6]);
                    int lookY = Integer.parseInt(parts[7]);
                    int lookZ = Integer.parseInt(parts[8]);
                    if (!Double.isFinite(targetX) || !Double.isFinite(targetY) || !Double.isFinite(targetZ) || Math.abs(targetX) > 30_000_000 || Math.abs(targetZ) > 30_000_000 || targetY < -64 || targetY > 330) return true;
                    Minecraft.m_91087_().execute(() -> {
                        Visual visual = ACTIVE.get(key);
                        if (visual == null) return;
                        visual.targetX = targetX;
                        visual.targetY = targetY;
                        visual.targetZ = targetZ;
                        // The look target is an integer block coordinate shifted to the block's
                        // center.
                        visual.lookX = lookX + 0.5D;
                        visual.lookY = lookY + 0.5D;
                        visual.lookZ = lookZ + 0.5D;
                        // Recording the current tick starts the 65-tick window in which the
                        // replica swings and throws dust at the looked-at block.
                        visual.lastTargetTick = ticks;
                        visual.swingPending = false;
                    });
                    return true;
                }
                case "B" -> {
                    if (parts.length != 5) return true;
                    String blockName = parts[3];
                    if (blockName.length() > 32) return true;
                    List<BlockPos> positions = new ArrayList<>();
                    // Positions come as "x:y:z" separated by ';'. Malformed pieces and
                    // out-of-range coordinates are skipped, and parsing stops after 48 accepted
                    // positions.
                    for (String piece : parts[4].split(";")) {
                        if (positions.size() >= 48) break;
                        String[] raw = piece.split(":", -1);
                        if (raw.length != 3) continue;
                        try {
                            int x = Integer.parseInt(raw[0]);
                            int y = Integer.parseInt(raw[1]);
                            int z = Integer.parseInt(raw[2]);
                            if (Math.abs(x) <= 30_000_000 && Math.abs(z) <= 30_000_000 && y >= -64 && y <= 320) positions.add(new BlockPos(x, y, z));
                        } catch (NumberFormatException ignored) {}
                    }
                    Minecraft.m_91087_().execute(() -> {
                        long started = System.currentTimeMillis();
                        // Any POTION_ material starts one bottle trail toward the first listed
                        // position; the ghost blocks for it are still added below.
                        if (blockName.startsWith("POTION_") && !positions.isEmpty()) {
                            if (POTIONS.size() >= 8) POTIONS.remove(0);
                            POTIONS.add(new BottleTrail(positions.get(0), started));
                        }
                        // CLONE_BREAK plays a break burst at each position and returns early, so
                        // no ghost blocks are created for it. It also marks the owner's mirror
                        // replica for one pending swing.
                        if ("CLONE_BREAK".equals(blockName) && !positions.isEmpty()) {
                            Visual mirror = ACTIVE.get("magic_mirror|" + owner);
                            if (mirror != null) { mirror.lastMiningTick = ticks; mirror.swingPending = true; }
                            Minecraft minecraft = Minecraft.m_91087_();
                            if (minecraft.f_91073_ != null) {
                                for (BlockPos removed : positions) {
                                    BlockState copiedState = minecraft.f_91073_.m_8055_(removed);
                                    // If the block there is already air, a fixed fallback state is
                                    // used instead, so the particles and sound still have a
                                    // texture.
                                    if (copiedState.m_60795_()) copiedState = Blocks.f_50069_.m_49966_();
                                    for (int p = 0; p < 12; p++) {
                                        // Each of the 12 particles sits on a 0.3-block ring with a
                                        // fixed angle step. Its height cycles through three bands
                                        // 0.14 blocks apart, and it drifts outward and slightly
                                        // up.
                                        double angle = (p + 1) * 2.39996D;
                                        minecraft.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, copiedState),
                                                removed.m_123341_() + 0.5D + Math.cos(angle) * 0.3D,
                                                removed.m_123342_() + 0.55D + ((p % 3) - 1) * 0.14D,
                                                removed.m_123343_() + 0.5D + Math.sin(angle) * 0.3D,
                                                Math.cos(angle) * 0.06D, 0.05D, Math.sin(angle) * 0.06D);
                                    }
                                    minecraft.f_91073_.m_7785_(removed.m_123341_() + 0.5D, removed.m_123342_() + 0.5D,
                                            removed.m_123343_() + 0.5D, copiedState.m_60827_().m_56775_(), SoundSource.BLOCKS,
                                            0.35F, 1.0F, false);
                                }
                            }
                            return;
                        }
                        // MAGMA_BLOCK messages leave no ghost block, even though state() knows
                        // that name.
                        if ("MAGMA_BLOCK".equals(blockName)) return;
                        for (BlockPos position : positions) {
                            // An existing ghost at the same position is replaced rather than
                            // duplicated, and it gets a fresh 1.4-second lifetime.
                            GHOST_BLOCKS.removeIf(ghost -> ghost.pos().equals(position));
                            if (GHOST_BLOCKS.size() >= 96) GHOST_BLOCKS.remove(0);
                            GHOST_BLOCKS.add(new GhostBlock(position, blockName, started + 1_400L));
                        }
                    });
                    return true;
                }
                case "C" -> {
                    Minecraft.m_91087_().execute(() -> ACTIVE.remove(key));
                    return true;
                }
                default -> { return true; }
            }
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    /**
     * Maps the material names that have a block state for ghost rendering. Any other name returns
     * null, and renderWorld then skips that ghost.
     */
    private static BlockState state(String name) {
        return switch (name) {
            case "MAGMA_BLOCK" -> Blocks.f_50450_.m_49966_();
            case "DIAMOND_BLOCK" -> Blocks.f_50090_.m_49966_();
            case "DIAMOND_ORE" -> Blocks.f_50089_.m_49966_();
            case "NETHERRACK" -> Blocks.f_50134_.m_49966_();
            default -> null;
        };
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Work runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            reset();
            return;
        }
        // While paused nothing expires and ticks stops, so every tick-based throttle also freezes.
        // Expiry uses wall-clock time, though, so effects can vanish right after unpausing.
        if (minecraft.m_91104_()) return;
        ticks++;
        long now = System.currentTimeMillis();
        // Expiry happens before the replica and fairy updates, so an expired visual is never moved
        // one last time.
        ACTIVE.values().removeIf(visual -> visual.until <= now);
        MineSoulHordeEffect.tick(minecraft, now);
        GHOST_BLOCKS.removeIf(ghost -> ghost.until <= now);
        POTIONS.removeIf(potion -> now - potion.started() > 1_000L);
        for (Visual visual : ACTIVE.values()) {
            if ("magic_mirror".equals(visual.type)) updateReplica(minecraft, visual);
            else if ("fairy_blessing".equals(visual.type) || "fairy_touch".equals(visual.type)) updateFairy(minecraft, visual);
        }
        // From here on, the work runs only every fourth tick, which throttles particle volume.
        if (ticks % 4L != 0L) return;
        RandomSource random = minecraft.f_91073_.f_46441_;
        int stormParticleBudget = 0;
        for (Visual visual : ACTIVE.values()) {
            // A storm that has received a follow position emits from there; every other type uses
            // its spawn point.
            double effectX = "tropical_storm".equals(visual.type) && visual.followSynced ? visual.followX : visual.x;
            double effectY = "tropical_storm".equals(visual.type) && visual.followSynced ? visual.followY : visual.y;
            double effectZ = "tropical_storm".equals(visual.type) && visual.followSynced ? visual.followZ : visual.z;
            // The squared-distance check skips effects farther than 90 blocks from the local
            // player.
            if (minecraft.f_91074_.m_20275_(effectX, effectY, effectZ) > 90D * 90D) continue;
            // Post-increment means the first three storms in range emit particles and every later
            // storm in this pass is skipped.
            if ("tropical_storm".equals(visual.type) && stormParticleBudget++ >= 3) continue;
            switch (visual.type) {
                case "witch_blessing" -> {
                    for (int i = 0; i < 5; i++) minecraft.f_91073_.m_7106_(ParticleTypes.f_123771_, visual.x + random.m_188500_() * 5.0D - 2.5D, visual.y + 0.5D + random.m_188500_() * 2.0D, visual.z + random.m_188500_() * 5.0D - 2.5D, 0.0D, 0.04D, 0.0D);
                }
                case "blood_pact" -> {
                    for (int i = 0; i < 3; i++) minecraft.f_91073_.m_7106_(ParticleTypes.f_123784_, visual.x + random.m_188500_() * 5.0D - 2.5D, visual.y + random.m_188500_() * 1.2D, visual.z + random.m_188500_() * 5.0D - 2.5D, 0.0D, 0.02D, 0.0D);
                }
                case "fairy_blessing", "fairy_touch" -> {
                    // A fairy that updateFairy has not spawned yet has no position to emit around,
                    // so it is skipped.
                    if (visual.fairy == null) break;
                    for (int i = 0; i < 4; i++) minecraft.f_91073_.m_7106_(ParticleTypes.f_123810_, visual.fairy.m_20185_() + random.m_188500_() * 0.9D - 0.45D, visual.fairy.m_20186_() + random.m_188500_() * 0.7D - 0.35D, visual.fairy.m_20189_() + random.m_188500_() * 0.9D - 0.45D, 0.0D, 0.012D, 0.0D);
                }
                case "tropical_storm" -> {
                    double cloudX = visual.followSynced ? visual.followX : visual.x;
                    double cloudY = visual.followSynced ? visual.followY : visual.y;
                    double cloudZ = visual.followSynced ? visual.followZ : visual.z;
                    // Storm particles use a tighter 64-block limit than the general 90-block
                    // check.
                    if (minecraft.f_91074_.m_20275_(cloudX, cloudY, cloudZ) > 64D * 64D) break;
                    for (int i = 0; i < 5; i++) {
                        double ring = random.m_188500_() * Math.PI * 2.0D;
                        // Taking the square root of the random value spreads points evenly over
                        // the 6.5-block disc instead of bunching them at the center.
                        double radius = Math.sqrt(random.m_188500_()) * 6.5D;
                        double x = cloudX + Math.cos(ring) * radius;
                        double z = cloudZ + Math.sin(ring) * radius;
                        double y = cloudY + 1.0D + random.m_188500_() * 6.0D;
                        minecraft.f_91073_.m_7106_(ParticleTypes.f_123804_, x, y, z, 0.04D, -0.2D, 0.015D);
                        // Only the first two of the five drops look for ground, which keeps the
                        // cost of stormSurface's block scans down.
                        if (i < 2) {
                            BlockPos rainSurface = stormSurface(minecraft, new BlockPos(Mth.m_14107_(x), Mth.m_14107_(cloudY + 3.0D), Mth.m_14107_(z)));
                            if (rainSurface != null) {
                                double surfaceX = rainSurface.m_123341_() + random.m_188500_();
                                double surfaceY = rainSurface.m_123342_() + 1.01D;
                                double surfaceZ = rainSurface.m_123343_() + random.m_188500_();
                                minecraft.f_91073_.m_7106_(ParticleTypes.f_123769_, surfaceX, surfaceY, surfaceZ, 0.0D, 0.015D, 0.0D);
                            }
                        }
                    }
                    // Two rarer extras: one roughly every 7th pass and one roughly every 18th,
                    // each chosen at random.
                    if (random.m_188503_(7) == 0) {
                        minecraft.f_91073_.m_7106_(ParticleTypes.f_123796_, cloudX + random.m_188500_() * 8.0D - 4.0D, cloudY + 5.5D + random.m_188500_(), cloudZ + random.m_188500_() * 8.0D - 4.0D, 0.012D, 0.003D, 0.006D);
                    }
                    if (random.m_188503_(18) == 0) {
                        minecraft.f_91073_.m_7106_(ParticleTypes.f_175830_, cloudX + random.m_188500_() * 7.0D - 3.5D, cloudY + 3.0D + random.m_188500_() * 3.0D, cloudZ + random.m_188500_() * 7.0D - 3.5D, 0.0D, 0.018D, 0.0D);
                    }
                }
                default -> {}
            }
        }
        // Ghost particles appear only within 36 blocks. Ghosts with other materials emit nothing
        // here.
        for (GhostBlock ghost : GHOST_BLOCKS) {
            if (minecraft.f_91074_.m_20275_(ghost.pos.m_123341_() + 0.5D, ghost.pos.m_123342_() + 0.5D, ghost.pos.m_123343_() + 0.5D) > 36D * 36D) continue;
            if (ghost.material.startsWith("POTION_")) minecraft.f_91073_.m_7106_(ParticleTypes.f_123771_, ghost.pos.m_123341_() + 0.5D, ghost.pos.m_123342_() + 1.0D, ghost.pos.m_123343_() + 0.5D, 0.0D, 0.07D, 0.0D);
            else if (ghost.material.equals("SONIC")) minecraft.f_91073_.m_7106_(ParticleTypes.f_235902_, ghost.pos.m_123341_() + 0.5D, ghost.pos.m_123342_() + 0.6D, ghost.pos.m_123343_() + 0.5D, 0.0D, 0.0D, 0.0D);
            else if (ghost.material.equals("CLONE_BREAK")) minecraft.f_91073_.m_7106_(ParticleTypes.f_123797_, ghost.pos.m_123341_() + 0.5D, ghost.pos.m_123342_() + 0.5D, ghost.pos.m_123343_() + 0.5D, 0.0D, 0.05D, 0.0D);
        }
    }

    /**
     * Scans from start down through nine positions (offsets 0 to 8). It returns the first non-air
     * block whose block above is air, or null if the scan finds none. For example, if the ground
     * is 3 blocks below start, it returns start moved down 3.
     */
    private static BlockPos stormSurface(Minecraft minecraft, BlockPos start) {
        for (int offset = 0; offset <= 8; offset++) {
            BlockPos candidate = start.m_6625_(offset);
            if (!minecraft.f_91073_.m_8055_(candidate).m_60795_() && minecraft.f_91073_.m_8055_(candidate.m_7494_()).m_60795_()) return candidate;
        }
        return null;
    }

    /**
     * Draws the storm's rain as thin falling line streaks around its center.
     */
    private static void renderTropicalRain(Visual visual, PoseStack poseStack, VertexConsumer buffer, Vec3 camera, float partialTicks) {
        // Uses the follow position once synced; otherwise the storm's spawn point.
        double centerX = visual.followSynced ? visual.followX : visual.x;
        double centerY = visual.followSynced ? visual.followY : visual.y;
        double centerZ = visual.followSynced ? visual.followZ : visual.z;
        if (camera.m_82531_(centerX, centerY, centerZ) > 80D * 80D) return;
        // Mixing partial ticks into the tick count keeps the streaks moving smoothly between
        // ticks.
        double elapsed = ticks + partialTicks;
        for (int raindrop = 0; raindrop < 48; raindrop++) {
            // Each raindrop's angle, radius, phase and speed come from fixed fractional multiples
            // of its index. A drop therefore keeps its column from frame to frame, and no random
            // state is needed.
            double angle = fract(raindrop * 0.6180339887498948D + 0.13D) * Math.PI * 2.0D;
            double radius = Math.sqrt(fract(raindrop * 0.7548776662466927D + 0.37D)) * 6.4D;
            double fallOffset = fract(raindrop * 0.4142135623730950D + 0.17D);
            double fallSpeed = 0.38D + 0.22D * fract(raindrop * 0.569840291D);
            double windSway = Math.sin(elapsed * 0.025D + raindrop) * 0.16D;
            double windDepth = Math.cos(elapsed * 0.023D + raindrop) * 0.09D;
            double x = centerX + Math.cos(angle) * radius + windSway;
            double z = centerZ + Math.sin(angle) * radius + windDepth;
            double top = centerY + 7.4D;
            // Each drop loops through a 10.2-block column from top down to centerY - 2.8. For
            // raindrop 0 (offset 0.17, speed 0.38) at elapsed 10, fract(0.17 + 0.3725) = 0.5425,
            // so the drop sits 5.53 blocks below top.
            double y = top - fract(fallOffset + elapsed * fallSpeed / 10.2D) * 10.2D;
            double streakLength = 0.47D + 0.65D * fract(raindrop * 0.2360679775D);
            // Every seventh drop gets the brighter, more opaque colour set.
            float alpha = raindrop % 7 == 0 ? 0.68F : 0.40F;
            float green = raindrop % 7 == 0 ? 0.72F : 0.34F;
            float blue = raindrop % 7 == 0 ? 0.94F : 0.77F;
            // Each streak is drawn as a thin box 0.012 wide, between its foot and foot plus
            // streakLength, relative to the camera.
            LevelRenderer.m_109608_(poseStack, buffer, x - camera.f_82479_, y - camera.f_82480_, z - camera.f_82481_,
                    x + 0.012D - camera.f_82479_, y + streakLength - camera.f_82480_, z + 0.012D - camera.f_82481_,
                    green, blue, 1.0F, alpha);
        }
    }

    /**
     * Returns the fractional part in [0, 1); for negative input it wraps upward, so -0.25 gives
     * 0.75.
     */
    private static double fract(double value) {
        return value - Math.floor(value);
    }

    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Returns early when no drawable state exists: no ghosts, potions or horde, and no mirror,
        // storm or spawned fairy.
        if (GHOST_BLOCKS.isEmpty() && POTIONS.isEmpty() && MineSoulHordeEffect.empty()
                && ACTIVE.values().stream().noneMatch(visual ->
                "magic_mirror".equals(visual.type) || "tropical_storm".equals(visual.type) || visual.fairy != null)) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // Everything below draws into this one buffer source, and the single flush at the end of
        // the method submits it all.
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        MineSoulHordeEffect.render(minecraft, camera, poseStack, buffers, event.getPartialTick());
        long now = System.currentTimeMillis();
        int rendered = 0;
        for (GhostBlock ghost : GHOST_BLOCKS) {
            BlockState blockState = state(ghost.material);
            // At most 48 ghosts are drawn. The count grows before the distance check, so ghosts
            // beyond 28 blocks still use up slots.
            if (blockState == null || ++rendered > 48) continue;
            BlockPos position = ghost.pos();
            if (minecraft.f_91074_.m_20275_(position.m_123341_() + 0.5D, position.m_123342_() + 0.5D, position.m_123343_() + 0.5D) > 28D * 28D) continue;
            MineSurfaceOverlay.render(minecraft, poseStack, buffers, blockState, position, camera.f_82479_, camera.f_82480_, camera.f_82481_, 0.0D);
        }

        VertexConsumer rainLines = buffers.m_6299_(RenderType.m_110504_());
        int renderedStorms = 0;
        for (Visual visual : ACTIVE.values()) {
            // As in tick, only the first three storms are drawn.
            if (!"tropical_storm".equals(visual.type) || renderedStorms++ >= 3) continue;
            renderTropicalRain(visual, poseStack, rainLines, camera, event.getPartialTick());
        }

        for (Visual visual : ACTIVE.values()) {
            Allay fairy = visual.fairy;
            if (fairy == null || minecraft.f_91074_.m_20275_(fairy.m_20185_(), fairy.m_20186_(), fairy.m_20189_()) > 72D * 72D) continue;
            // Each entity draw is wrapped in a push and a pop inside finally, so a throwing
            // renderer cannot leave the pose stack unbalanced.
            poseStack.m_85836_();
            try {
                minecraft.m_91290_().m_114384_(fairy,
                        fairy.m_20185_() - camera.f_82479_, fairy.m_20186_() - camera.f_82480_, fairy.m_20189_() - camera.f_82481_,
                        fairy.m_146908_(), event.getPartialTick(), poseStack, buffers,
                        LevelRenderer.m_109541_(minecraft.f_91073_, fairy.m_20183_()));
            } finally { poseStack.m_85849_(); }
        }

        for (Visual visual : ACTIVE.values()) {
            if (!"magic_mirror".equals(visual.type) || visual.replica == null || visual.mirrorHidden) continue;
            RemotePlayer clone = visual.replica;
            // Replicas farther than 144 blocks from the camera are skipped.
            if (camera.m_82557_(clone.m_20182_()) > 144D * 144D) continue;
            poseStack.m_85836_();
            try {
                float partialTicks = event.getPartialTick();
                // The previous-position fields that updateReplica saves each tick let this draw
                // interpolate position and yaw by partial tick.
                minecraft.m_91290_().m_114384_(clone,
                        Mth.m_14139_(partialTicks, clone.f_19854_, clone.m_20185_()) - camera.f_82479_,
                        Mth.m_14139_(partialTicks, clone.f_19855_, clone.m_20186_()) - camera.f_82480_,
                        Mth.m_14139_(partialTicks, clone.f_19856_, clone.m_20189_()) - camera.f_82481_,
                        Mth.m_14189_(partialTicks, clone.f_19859_, clone.m_146908_()), partialTicks, poseStack,
                        buffers, LevelRenderer.m_109541_(minecraft.f_91073_, clone.m_20183_()));
            } finally { poseStack.m_85849_(); }
        }

        ItemStack bottle = new ItemStack(Items.f_42736_);
        for (BottleTrail trail : POTIONS) {
            // Progress goes from 0 to 1 over 850 ms. tick removes the trail at 1000 ms, so the
            // bottle rests at the target for the last 150 ms.
            double progress = Mth.m_14008_((now - trail.started()) / 850.0D, 0.0D, 1.0D);
            BlockPos target = trail.target();
            // At progress 0 the bottle starts 1.7 blocks west, 1.4 blocks north and 2.2 blocks
            // above the top center of the target. It slides in linearly, with a sine hump of up to
            // 0.85 blocks added to its height. At progress 0.5 that gives y = top + 1.1 + 0.85.
            double x = target.m_123341_() + 0.5D - 1.7D * (1.0D - progress);
            double z = target.m_123343_() + 0.5D - 1.4D * (1.0D - progress);
            double y = target.m_123342_() + 1.0D + 2.2D * (1.0D - progress) + Math.sin(Math.PI * progress) * 0.85D;
            poseStack.m_85836_();
            poseStack.m_85837_(x - camera.f_82479_, y - camera.f_82480_, z - camera.f_82481_);
            poseStack.m_85841_(0.65F, 0.65F, 0.65F);
            // The bottle spins a total of 410 degrees over its flight.
            poseStack.m_252781_(Axis.f_252403_.m_252977_((float) (progress * 410.0D)));
            minecraft.m_91291_().m_269128_(bottle, ItemDisplayContext.FIXED,
                    LevelRenderer.m_109541_(minecraft.f_91073_, target), OverlayTexture.f_118083_,
                    poseStack, buffers, minecraft.f_91073_, 0);
            poseStack.m_85849_();
        }
        // Flushes all geometry batched above; without this the rain, entities and bottles would
        // not be submitted at this stage.
        buffers.m_109911_();
    }

    /**
     * Resolves an owner field: "SELF" gives the local player, "NAME:x" a case-insensitive
     * profile-name match, and anything else is parsed as a UUID. It returns null when nothing
     * matches or the text is not a valid UUID.
     */
    private static AbstractClientPlayer findOwner(Minecraft minecraft, String owner) {
        if ("SELF".equals(owner)) return minecraft.f_91074_;
        if (owner.startsWith("NAME:")) {
            String name = owner.substring(5);
            for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
                if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
            }
            return null;
        }
        try {
            UUID uuid = UUID.fromString(owner);
            for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
                if (player.m_20148_().equals(uuid)) return player;
            }
        } catch (IllegalArgumentException ignored) {}
        return null;
    }

    /**
     * Keeps an allay companion hovering near its owner, spawning it on first use. When the owner
     * is not found, it falls back to the last follow position from an M message. If no position
     * has ever been known, it returns without spawning.
     */
    private static void updateFairy(Minecraft minecraft, Visual visual) {
        AbstractClientPlayer owner = findOwner(minecraft, visual.owner);
        if (owner != null) {
            visual.followX = owner.m_20185_();
            visual.followY = owner.m_20186_();
            visual.followZ = owner.m_20189_();
            visual.followSynced = true;
        }
        if (!visual.followSynced) return;
        boolean touch = "fairy_touch".equals(visual.type);
        // With no owner in view, the yaw falls back to 0, so the offset is applied in a fixed
        // direction.
        float yaw = owner == null ? 0.0F : owner.m_146908_();
        double radians = Math.toRadians(yaw);
        double forward = touch ? 0.55D : -0.80D;
        double side = touch ? -0.25D : 0.45D;
        // For fairy_blessing at yaw 0, the target is 0.80 back along x and 0.45 along z from the
        // follow point, at a height of 1.80. fairy_touch uses a forward 0.55, side -0.25 offset at
        // a height of 1.35. Both bob by up to 0.16 blocks, with the touch variant shifted in
        // phase.
        double targetX = visual.followX + Math.cos(radians) * forward - Math.sin(radians) * side;
        double targetY = visual.followY + (touch ? 1.35D : 1.80D) + Math.sin(ticks * 0.13D + (touch ? 1.6D : 0.0D)) * 0.16D;
        double targetZ = visual.followZ + Math.sin(radians) * forward + Math.cos(radians) * side;
        if (visual.fairy == null) {
            // The allay is created and positioned only inside this class, never added to the level
            // here, so this method is what moves it.
            visual.fairy = EntityType.f_217014_.m_20615_(minecraft.f_91073_);
            if (visual.fairy == null) return;
            visual.fairy.m_20242_(true);
            visual.fairy.m_6034_(targetX, targetY, targetZ);
        }
        Allay fairy = visual.fairy;
        double deltaX = targetX - fairy.m_20185_();
        double deltaY = targetY - fairy.m_20186_();
        double deltaZ = targetZ - fairy.m_20189_();
        double distance = Math.hypot(deltaX, deltaZ);
        // Each tick, the fairy closes 22% of the horizontal gap, or 42% when more than 3 blocks
        // away, so it catches up faster after a jump. The vertical gap closes at 25%.
        double smooth = distance > 3.0D ? 0.42D : 0.22D;
        fairy.m_6034_(fairy.m_20185_() + deltaX * smooth, fairy.m_20186_() + deltaY * 0.25D,
                fairy.m_20189_() + deltaZ * smooth);
        fairy.m_146922_(yaw);
        // tickCount is advanced by hand, since nothing else in this class ticks the allay.
        fairy.f_19797_++;
    }

    /**
     * Drives the mirror replica: it is created once the owner is visible, walks toward
     * targetX/Y/Z, turns to face the look block, and swings and throws dust while working.
     */
    private static void updateReplica(Minecraft minecraft, Visual visual) {
        AbstractClientPlayer owner = findOwner(minecraft, visual.owner);
        if (visual.replica == null) {
            if (owner == null) return;
            visual.replica = new MirrorPlayer(minecraft.f_91073_, owner);
            visual.replica.m_6034_(visual.targetX, visual.targetY, visual.targetZ);
            // The owner's main-hand item is copied into the replica, so the replica holds the same
            // tool without sharing the stack.
            visual.replica.m_21008_(InteractionHand.MAIN_HAND, owner.m_21205_().m_41777_());
            visual.replica.m_20340_(false);
            visual.replica.m_146915_(false);
            visual.replica.m_20242_(true);
            visual.replica.f_19794_ = true;
        }
        RemotePlayer clone = visual.replica;
        // Saving the current position and angles as the previous ones must happen before moving,
        // because renderWorld interpolates between these pairs.
        clone.f_19854_ = clone.m_20185_();
        clone.f_19855_ = clone.m_20186_();
        clone.f_19856_ = clone.m_20189_();
        clone.f_19859_ = clone.m_146908_();
        clone.f_20884_ = clone.f_20883_;
        clone.f_20886_ = clone.f_20885_;
        clone.f_19860_ = clone.m_146909_();

        // Walk toward the latest target at a capped speed instead of teleporting.
        double deltaX = visual.targetX - clone.m_20185_();
        double deltaY = visual.targetY - clone.m_20186_();
        double deltaZ = visual.targetZ - clone.m_20189_();
        double distance = Math.hypot(deltaX, deltaZ);
        // Horizontal speed is capped at 0.21 blocks per tick and vertical at 0.10, so a target 3
        // blocks away takes about 15 ticks to reach.
        double speed = Math.min(distance, 0.21D);
        double stepX = distance > 0.001D ? deltaX / distance * speed : 0.0D;
        double stepZ = distance > 0.001D ? deltaZ / distance * speed : 0.0D;
        double stepY = Mth.m_14008_(deltaY, -0.10D, 0.10D);
        // The step is applied only if the moved bounding box collides with nothing; a blocked
        // replica stays put that tick.
        if (!minecraft.f_91073_.m_186434_(clone, clone.m_20191_().m_82386_(stepX, stepY, stepZ)).iterator().hasNext()) {
            clone.m_6034_(clone.m_20185_() + stepX, clone.m_20186_() + stepY, clone.m_20189_() + stepZ);
        }
        clone.m_20256_(Vec3.f_82478_);
        clone.m_6853_(true);
        // While more than 0.24 blocks from the target, the replica faces its walking direction
        // with level pitch. Once it arrives, it faces the look block center from an eye height of
        // 1.4.
        double lookX = distance > 0.24D ? deltaX : visual.lookX - clone.m_20185_();
        double lookY = distance > 0.24D ? 0.0D : visual.lookY - (clone.m_20186_() + 1.4D);
        double lookZ = distance > 0.24D ? deltaZ : visual.lookZ - clone.m_20189_();
        float targetYaw = (float) Math.toDegrees(Math.atan2(-lookX, lookZ));
        float targetPitch = (float) -Math.toDegrees(Math.atan2(lookY, Math.max(0.1D, Math.hypot(lookX, lookZ))));
        // The head closes 42% of the turn toward the target yaw each tick and the body 32%; the
        // target pitch is clamped to -45..70 degrees.
        clone.m_146922_(Mth.m_14189_(0.42F, clone.m_146908_(), targetYaw));
        clone.f_20883_ = Mth.m_14189_(0.32F, clone.f_20883_, targetYaw);
        clone.f_20885_ = clone.m_146908_();
        clone.m_146926_(Mth.m_14179_(0.42F, clone.m_146909_(), Mth.m_14036_(targetPitch, -45.0F, 70.0F)));
        // Walk animation speed is this tick's horizontal movement divided by the 0.21 cap, so a
        // full-speed step gives 1.0.
        float walkSpeed = (float) Math.min(1.0D, Math.hypot(clone.m_20185_() - clone.f_19854_, clone.m_20189_() - clone.f_19856_) / 0.21D);
        clone.f_267362_.m_267566_(walkSpeed, 0.4F);

        // While close to the target and within 65 ticks of the last T message, the replica swings
        // every 8 ticks. A pending CLONE_BREAK swing fires once regardless of distance.
        if ((distance < 0.45D && visual.lastTargetTick > 0L && ticks - visual.lastTargetTick < 65L && (ticks - visual.lastTargetTick) % 8L == 0L)
                || visual.swingPending) {
            clone.m_6674_(InteractionHand.MAIN_HAND);
            visual.swingPending = false;
        }
        // The replica is not part of the level, so its swing animation is advanced here.
        clone.f_19797_++;
        clone.f_20920_ = clone.f_20921_;
        // A swing lasts 6 ticks, with attack progress rising in sixths; after the sixth tick
        // everything is cleared.
        if (clone.f_20911_) {
            clone.f_20913_++;
            clone.f_20921_ = clone.f_20913_ / 6.0F;
            if (clone.f_20913_ >= 6) {
                clone.f_20913_ = 0;
                clone.f_20911_ = false;
                clone.f_20921_ = 0.0F;
            }
        } else {
            clone.f_20921_ = 0.0F;
        }

        // Every 6 ticks during the same 65-tick work window, if the local player is within 32
        // blocks and the look block is not air, five particles of that block are thrown from its
        // center.
        if (distance < 0.50D && visual.lastTargetTick > 0L && ticks - visual.lastTargetTick < 65L && (ticks % 6L) == 0L
                && minecraft.f_91074_.m_20280_(clone) < 32D * 32D) {
            BlockPos working = BlockPos.m_274561_(visual.lookX, visual.lookY, visual.lookZ);
            BlockState workingState = minecraft.f_91073_.m_8055_(working);
            if (!workingState.m_60795_()) {
                for (int p = 0; p < 5; p++) {
                    minecraft.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, workingState),
                            visual.lookX + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.55D,
                            visual.lookY + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.45D,
                            visual.lookZ + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.55D,
                            0.0D, 0.04D, 0.0D);
                }
            }
        }
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        boolean cursed = false;
        for (Visual visual : ACTIVE.values()) {
            if ("cursed_heart".equals(visual.type) && ("SELF".equals(visual.owner) || visual.owner.equals(minecraft.f_91074_.m_20148_().toString()))) {
                cursed = true;
                break;
            }
        }
        long burst = bloodFlashUntil - System.currentTimeMillis();
        if (!cursed && burst <= 0L) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        if (burst > 0L) {
            // Alpha stays at 115 for the first 500 ms of the 2400 ms flash, then falls linearly;
            // with 950 ms left it is 57.
            int alpha = (int) (115.0D * Math.min(1.0D, burst / 1_900.0D));
            graphics.m_280509_(0, 0, width, height, alpha << 24 | 0xA30629);
        }
        if (!cursed) return;
        // Raising the clipped sine to the fifth power turns it into short beats with quiet gaps,
        // with a period of about 1.98 seconds.
        double pulse = Math.pow(Math.max(0.0D, Math.sin(System.currentTimeMillis() / 315.0D)), 5.0D);
        int rings = 12;
        // Ring thickness is the smaller screen side divided by 160, at least 2; a 480-pixel-high
        // window gives 3.
        int thickness = Math.max(2, Math.min(width, height) / 160);
        // Ring 0 lies on the screen edge and ring 11 furthest inside. Alpha grows toward the edge,
        // from 16.5 for ring 11 to 66 for ring 0 before the pulse, and is capped at 145.
        for (int ring = rings - 1; ring >= 0; ring--) {
            int offset = ring * thickness;
            int alpha = (int) Math.min(145.0D, (12.0D + (rings - ring) * 4.5D) * (1.0D + pulse * 0.65D));
            int color = alpha << 24 | 0xB00017;
            // Each ring is four rectangles: full-width top and bottom strips, plus left and right
            // strips that stop short of the corners so corners are not painted twice.
            graphics.m_280509_(offset, offset, width - offset, offset + thickness, color);
            graphics.m_280509_(offset, height - offset - thickness, width - offset, height - offset, color);
            graphics.m_280509_(offset, offset + thickness, offset + thickness, height - offset - thickness, color);
            graphics.m_280509_(width - offset - thickness, offset + thickness, width - offset, height - offset - thickness, color);
        }
    }

    /**
     * Player copy built from the source's profile. Its appearance queries, including which model
     * parts show, are forwarded to the source player so the copy looks like it.
     */
    private static final class MirrorPlayer extends RemotePlayer {
        private final AbstractClientPlayer original;

        MirrorPlayer(ClientLevel level, AbstractClientPlayer source) {
            super(level, source.m_36316_());
            this.original = source;
        }

        @Override public ResourceLocation m_108560_() { return original.m_108560_(); }
        @Override public ResourceLocation m_108561_() { return original.m_108561_(); }
        @Override public String m_108564_() { return original.m_108564_(); }
        @Override public boolean m_108555_() { return original.m_108555_(); }
        @Override public boolean m_36170_(PlayerModelPart part) { return original.m_36170_(part); }
    }

    /**
     * until is an absolute wall-clock expiry in milliseconds.
     */
    private record GhostBlock(BlockPos pos, String material, long until) {}
    /**
     * started is the wall-clock millisecond at which the throw began.
     */
    private record BottleTrail(BlockPos target, long started) {}

    /**
     * Mutable per-visual state, read and written only by the queued message tasks and the event
     * handlers.
     */
    private static final class Visual {
        String type;
        String owner;
        double x;
        double y;
        double z;
        long until;
        int level;
        /**
         * Created lazily by updateReplica for magic_mirror visuals only.
         */
        MirrorPlayer replica;
        double lookX;
        double lookY;
        double lookZ;
        /**
         * Tick of the last T message; zero disables the working swings and dust.
         */
        long lastTargetTick;
        /**
         * Created lazily by updateFairy for the two fairy types only.
         */
        Allay fairy;
        double followX;
        double followY;
        double followZ;
        /**
         * Set once a follow position arrives from an M message or from the visible owner.
         */
        boolean followSynced;
        double targetX;
        double targetY;
        double targetZ;
        boolean swingPending;
        boolean mirrorHidden;
        long lastMiningTick;

        Visual(String type, String owner, double x, double y, double z, long until, int level) {
            this.type = type; this.owner = owner; this.x = x; this.y = y; this.z = z; this.until = until; this.level = level;
            this.targetX = x; this.targetY = y; this.targetZ = z;
            // Until a T message arrives, the look point defaults to one block along +x and one
            // below the spawn point; target and follow points start at the spawn point.
            this.lookX = x + 1.0D; this.lookY = y - 1.0D; this.lookZ = z;
            this.followX = x; this.followY = y; this.followZ = z;
        }
    }
}
