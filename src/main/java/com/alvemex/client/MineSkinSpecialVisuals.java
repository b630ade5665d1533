/*
 * Turns prefixed text messages into two client-side effects: block copies that fly toward the
 * local player, and a timed water volume whose surface rises, with fog and tint applied while the
 * camera is inside it. acceptMessage parses and validates each message on the calling thread, then
 * queues the state change onto the client thread with execute. The render and fog handlers read
 * the same PULLS list and ocean. syncWorld clears all effects whenever the client level object
 * changes, so effects never carry from one world into another.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/** Client rendering for skin effects: blocks pulled toward the player and a temporary water volume. */
public final class MineSkinSpecialVisuals {
    /**
     * Only messages that start with this marker are claimed by acceptMessage; the rest is split on
     * '|' into a command letter and its fields.
     */
    private static final String PREFIX = "[ALVEMEX_SKIN_FX_V1]|";
    private static final ResourceLocation WATER = new ResourceLocation("minecraft", "block/water_still");
    /**
     * Kept in arrival order, so index 0 is always the oldest pull and is the one evicted at the
     * cap; render drops entries 650 ms after they start.
     */
    private static final List<Pull> PULLS = new ArrayList<>();
    private static final int MAX_PULLS = 40;
    /**
     * Holds at most one water volume: an "O" message replaces it, and a "C" message clears it only
     * when the owner matches.
     */
    private static Ocean ocean;
    /**
     * Held only for a reference comparison in syncWorld, so the Object type is enough.
     */
    private static Object world;

    /**
     * from is the block centre, started is wall-clock milliseconds.
     */
    private record Pull(Vec3 from, BlockState state, long started) {}
    /**
     * Block bounds are inclusive. starts..fillEnds is the rise period and ends is when the volume
     * stops drawing, all in epoch milliseconds. startRise is the fraction of the height already
     * filled at starts.
     */
    private record Ocean(UUID owner, int minX, int minY, int minZ,
                         int maxX, int maxY, int maxZ, long starts, long fillEnds,
                         long ends, double startRise) {
        /**
         * Zero fill time means the volume is full at once. Example: minY 60, maxY 69, startRise
         * 0.2, halfway through the fill: risen = 0.2 + 0.8*0.5 = 0.6, span = 69 + 1.01 - 60 =
         * 10.01, surface = 66.006. When full, the surface sits 0.01 above the top block.
         */
        double surface(long now) {
            double fill = fillEnds <= starts ? 1.0
                    : Math.max(0.0, Math.min(1.0,
                    (now - starts) / (double) (fillEnds - starts)));
            double risen = startRise + (1.0 - startRise) * fill;
            return minY + (maxY + 1.01 - minY) * risen;
        }

        /**
         * x and z use +1.0 so the far blocks count at their full width; y runs from minY up to,
         * but not including, the current surface. It is false once ends is reached, even though
         * the record may still be held.
         */
        boolean contains(Vec3 point, long now) {
            return now < ends && point.f_82479_ >= minX && point.f_82479_ <= maxX + 1.0
                    && point.f_82481_ >= minZ && point.f_82481_ <= maxZ + 1.0
                    && point.f_82480_ >= minY && point.f_82480_ < surface(now);
        }
    }
    private MineSkinSpecialVisuals() {}

    /**
     * Forgetting world makes the next syncWorld record whichever level is current.
     */
    public static void reset() {
        PULLS.clear();
        ocean = null;
        world = null;
    }

    /**
     * Any change of level, including to or from null, wipes the effects first. Returns true only
     * when both the level and the player exist, and callers rely on this before they dereference
     * the player.
     */
    private static boolean syncWorld(Minecraft minecraft) {
        if (world != minecraft.f_91073_) {
            reset();
            world = minecraft.f_91073_;
        }
        return minecraft.f_91073_ != null && minecraft.f_91074_ != null;
    }

    /**
     * Returns false only for null or unprefixed text, leaving it to the caller. Every prefixed
     * message returns true, whether it was applied, oversized, malformed or rejected.
     */
    public static boolean acceptMessage(String body) {
        if (body == null || !body.startsWith(PREFIX)) {
            return false;
        }
        if (body.length() > 256) {
            // Oversized payloads are consumed and ignored.
            return true;
        }
        // The -1 limit keeps trailing empty fields, so they still count toward the exact field
        // counts checked below.
        String[] parts = body.substring(PREFIX.length()).split("\\|", -1);
        try {
            // Format M|x|y|z|blockId. Numbers are parsed here so that bad input throws before
            // anything is queued.
            if (parts.length == 5 && parts[0].equals("M")) {
                int x = Integer.parseInt(parts[1]);
                int y = Integer.parseInt(parts[2]);
                int z = Integer.parseInt(parts[3]);
                ResourceLocation id = ResourceLocation.m_135820_(parts[4]);
                if (id == null) return true;
                Minecraft.m_91087_().execute(() -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    // Skips blocks whose centre lies more than 16 blocks from the player (256 is
                    // that distance squared).
                    if (!syncWorld(minecraft) || minecraft.f_91074_.m_20275_(
                            x + 0.5, y + 0.5, z + 0.5) > 256.0) return;
                    Block block = ForgeRegistries.BLOCKS.getValue(id);
                    // A null or air block has nothing to draw. The block's default state is drawn,
                    // not the state it had in the world.
                    if (block == null || block.m_49966_().m_60795_()) return;
                    // At 40 entries the oldest is dropped before the new one is added.
                    if (PULLS.size() >= MAX_PULLS) PULLS.remove(0);
                    PULLS.add(new Pull(new Vec3(x + 0.5, y + 0.5, z + 0.5),
                            block.m_49966_(), System.currentTimeMillis()));
                });
            } else if (parts.length == 11 && parts[0].equals("O")) {
                UUID owner = UUID.fromString(parts[1]);
                int minX = Integer.parseInt(parts[2]);
                int minY = Integer.parseInt(parts[3]);
                int minZ = Integer.parseInt(parts[4]);
                int maxX = Integer.parseInt(parts[5]);
                int maxY = Integer.parseInt(parts[6]);
                int maxZ = Integer.parseInt(parts[7]);
                long fillMs = Long.parseLong(parts[8]);
                long endsMs = Long.parseLong(parts[9]);
                double startRise = Double.parseDouble(parts[10]);
                // These are consumed but ignored: inverted boxes, a lifetime that is zero or over
                // 365 days (31,536,000,000 ms), a fill time outside 0..30,000 ms, or a startRise
                // that is not finite or lies outside 0..1.
                if (minX > maxX || minY > maxY || minZ > maxZ || endsMs <= 0
                        || endsMs > 31_536_000_000L || fillMs < 0
                        || fillMs > 30_000 || !Double.isFinite(startRise)
                        || startRise < 0.0 || startRise > 1.0) return true;
                Minecraft.m_91087_().execute(() -> {
                    if (!syncWorld(Minecraft.m_91087_())) return;
                    // Times are anchored to this client's clock when the message is handled. The
                    // lifetime is capped at 2.5 s, so endsMs 10000 gives ends = now + 2500. With
                    // fillMs 5000 and startRise 0, the surface is only halfway up when the volume
                    // ends.
                    long now = System.currentTimeMillis();
                    ocean = new Ocean(owner, minX, minY, minZ, maxX, maxY, maxZ, now,
                            now + fillMs, now + Math.min(2_500L, endsMs),
                            startRise);
                });
            } else if (parts.length == 2 && parts[0].equals("C")) {
                UUID owner = UUID.fromString(parts[1]);
                Minecraft.m_91087_().execute(() -> {
                    if (ocean != null && ocean.owner.equals(owner)) ocean = null;
                });
            }
        } catch (IllegalArgumentException ignored) {
        }
        return true;
    }

    /**
     * Acts only in the AFTER_PARTICLES stage. If SKIN_POWERS is not allowed, the state is wiped so
     * that old effects do not reappear once it is allowed again.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!MineModControl.allows(MineModControl.SKIN_POWERS)) { reset(); return; }
        Minecraft minecraft = Minecraft.m_91087_();
        if (!syncWorld(minecraft)) return;
        long now = System.currentTimeMillis();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        // Expired pulls are removed before drawing, so every pull drawn has progress below 1.
        PULLS.removeIf(pull -> now - pull.started >= 650L);
        if (!PULLS.isEmpty()) {
            MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
            Vec3 torso = minecraft.f_91074_.m_20182_().m_82520_(0, 1.02, 0);
            for (Pull pull : PULLS) {
                // The clamp keeps progress at 0 if the clock reads earlier than the start time.
                float progress = Math.max(0, (now - pull.started) / 650.0F);
                // Squaring gives a slow start and a fast finish. A sine arc lifts the block up to
                // 0.55 at the midpoint. Example: at progress 0.5 the block is a quarter of the way
                // to the point 1.02 above the player's position and is raised 0.55.
                float eased = progress * progress;
                Vec3 position = pull.from.m_165921_(torso, eased)
                        .m_82520_(0, Math.sin(progress * Math.PI) * 0.55, 0);
                // Shrinks from full size down to 0.26 at the end.
                float scale = 1.0F - 0.74F * progress;
                // The translation is camera-relative. The final -0.5 shift centres the
                // corner-anchored block model on the pivot, so spin and shrink happen around the
                // block's centre.
                pose.m_85836_();
                pose.m_85837_(position.f_82479_ - camera.f_82479_,
                        position.f_82480_ - camera.f_82480_,
                        position.f_82481_ - camera.f_82481_);
                pose.m_252781_(Axis.f_252436_.m_252961_(progress * 4.0F));
                pose.m_85841_(scale, scale, scale);
                pose.m_85837_(-0.5, -0.5, -0.5);
                // Light is sampled at the block's current moving position, not at its origin.
                minecraft.m_91289_().m_110912_(pull.state, pose, buffers,
                        LevelRenderer.m_109541_(minecraft.f_91073_,
                                BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_)),
                        OverlayTexture.f_118083_);
                pose.m_85849_();
            }
            // A single flush after the loop draws every pull in one batch.
            buffers.m_109911_();
        }
        // An expired ocean is not cleared here; it simply stops drawing, and contains() also
        // returns false for it.
        if (ocean == null || now >= ocean.ends) return;
        drawWater(minecraft, pose.m_85850_().m_252922_(), camera, ocean, now);
    }

    /**
     * Draws one flat translucent sheet at the current surface height, clipped to 28 blocks around
     * the camera on x and z. It is skipped when the surface is more than 40 blocks above or below
     * the camera. Culling is off so the sheet shows from below, and depth writes are off while
     * drawing; both are restored afterward.
     */
    private static void drawWater(Minecraft minecraft, Matrix4f matrix, Vec3 camera, Ocean current,
                                  long now) {
        double y = current.surface(now);
        int minX = Math.max(current.minX, (int) Math.floor(camera.f_82479_) - 28);
        int maxX = Math.min(current.maxX, (int) Math.floor(camera.f_82479_) + 28);
        int minZ = Math.max(current.minZ, (int) Math.floor(camera.f_82481_) - 28);
        int maxZ = Math.min(current.maxZ, (int) Math.floor(camera.f_82481_) + 28);
        if (minX > maxX || minZ > maxZ || Math.abs(y - camera.f_82480_) > 40) return;
        TextureAtlasSprite sprite = minecraft.m_91258_(InventoryMenu.f_39692_).apply(WATER);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        float relativeY = (float) (y - camera.f_82480_);
        // The sheet is tiled in 2x2-block quads, and each quad stretches the whole sprite.
        for (int x = minX; x <= maxX; x += 2) for (int z = minZ; z <= maxZ; z += 2) {
            float x1 = (float) (x - camera.f_82479_);
            float z1 = (float) (z - camera.f_82481_);
            // The last tile is clipped to the edge of maxX+1. Example: minX 0 and maxX 4 give
            // tiles starting at 0, 2 and 4, and the last one ends at 5, so it is 1 block wide.
            float x2 = (float) (Math.min(x + 2, maxX + 1) - camera.f_82479_);
            float z2 = (float) (Math.min(z + 2, maxZ + 1) - camera.f_82481_);
            waterVertex(builder, matrix, x1, relativeY, z1, sprite.m_118409_(), sprite.m_118411_());
            waterVertex(builder, matrix, x1, relativeY, z2, sprite.m_118409_(), sprite.m_118412_());
            waterVertex(builder, matrix, x2, relativeY, z2, sprite.m_118410_(), sprite.m_118412_());
            waterVertex(builder, matrix, x2, relativeY, z1, sprite.m_118410_(), sprite.m_118411_());
        }
        BufferUploader.m_231202_(builder.m_231175_());
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Every vertex gets the same blue colour with alpha 142 of 255, about 56% opacity.
     */
    private static void waterVertex(BufferBuilder builder, Matrix4f matrix, float x, float y, float z,
                                    float u, float v) {
        builder.m_252986_(matrix, x, y, z).m_7421_(u, v)
                .m_6122_(50, 125, 224, 142).m_5752_();
    }

    /**
     * Applies only while the camera is inside a live volume. Example: a grey fog of 0.5 per
     * channel becomes 0.165, 0.315, 0.46.
     */
    @SubscribeEvent
    public static void waterTint(ViewportEvent.ComputeFogColor event) {
        if (ocean == null || !ocean.contains(event.getCamera().m_90583_(),
                System.currentTimeMillis())) return;
        event.setRed(event.getRed() * 0.33F);
        event.setGreen(event.getGreen() * 0.48F + 0.075F);
        event.setBlue(event.getBlue() * 0.56F + 0.18F);
    }

    /**
     * Only terrain fog is changed, to 1..24 blocks. The event is cancelled so that the new
     * distances take effect.
     */
    @SubscribeEvent
    public static void waterFog(ViewportEvent.RenderFog event) {
        if (ocean == null || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN ||
                !ocean.contains(event.getCamera().m_90583_(), System.currentTimeMillis()))
            return;
        event.setNearPlaneDistance(1.0F);
        event.setFarPlaneDistance(24.0F);
        event.setCanceled(true);
    }

}
