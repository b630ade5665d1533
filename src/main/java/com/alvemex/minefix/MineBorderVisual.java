/*
 * Consumes system chat messages that carry a fixed prefix and parses them into a shared State box,
 * or clears it on "off". On each render after translucent blocks, that State is dropped if the
 * level changed or its three seconds ran out. Otherwise up to four scrolling, translucent walls
 * are drawn around the box while the player is near it. Messages have to keep arriving for the
 * walls to stay.
 */
package com.alvemex.minefix;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Renders force-field walls around a mine border announced through a system chat message. */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class MineBorderVisual {
    /**
     * level is kept only for an identity check against the current level. expires is a
     * System.nanoTime deadline.
     */
    private record State(Object level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long expires) {}
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/misc/forcefield.png");
    private static final String PREFIX = "[ALVEMEX_MINE_BORDER_V1]|";
    private static final BufferBuilder MESH = new BufferBuilder(2048);
    /**
     * receive writes this and render reads it. It is volatile so that render, which snapshots it
     * once per frame, sees the latest box without locking.
     */
    private static volatile State state;

    @SubscribeEvent
    public static void receive(ClientChatReceivedEvent.System event) {
        String content = event.getMessage().getString();
        if (!content.startsWith(PREFIX)) return;
        event.setCanceled(true);
        String payload = content.substring(PREFIX.length());
        if (payload.equals("off")) {
            state = null;
            return;
        }
        // The limit of -1 keeps trailing empty fields. For example, "1|2|3|4|5|" gives six values
        // with an empty last one, and that empty value then fails in parseInt.
        String[] values = payload.split("\\|", -1);
        if (values.length != 6) return;
        try {
            int minX = Integer.parseInt(values[0]);
            int minY = Integer.parseInt(values[1]);
            int minZ = Integer.parseInt(values[2]);
            int maxX = Integer.parseInt(values[3]);
            int maxY = Integer.parseInt(values[4]);
            int maxZ = Integer.parseInt(values[5]);
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // A flat or inverted box, such as one with minX equal to maxX, or a null level is
            // ignored, and the previous State stays in place.
            if (level != null && minX < maxX && minY < maxY && minZ < maxZ) {
                // Each update keeps the border visible for three seconds.
                state = new State(level, minX, minY, minZ, maxX, maxY, maxZ, System.nanoTime() + 3_000_000_000L);
            }
        } catch (NumberFormatException ignored) {}
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        State active = state;
        Minecraft minecraft = Minecraft.m_91087_();
        if (active == null) return;
        // Comparing against the snapshot before clearing keeps a newer State that receive stored
        // after the snapshot.
        if (active.level != minecraft.f_91073_ || System.nanoTime() > active.expires) {
            if (state == active) state = null;
            return;
        }
        if (minecraft.f_91074_ == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        double playerX = minecraft.f_91074_.m_20185_();
        double playerY = minecraft.f_91074_.m_20186_();
        double playerZ = minecraft.f_91074_.m_20189_();
        // Walls show only while playerX, playerY and playerZ lie inside the box grown by one block
        // on each side. For example, a box running 0 to 10 on X shows for X from -1 to 11.
        if (playerX < active.minX - 1 || playerX > active.maxX + 1
                || playerZ < active.minZ - 1 || playerZ > active.maxZ + 1
                || playerY < active.minY - 1 || playerY > active.maxY + 1) return;
        var matrix = event.getPoseStack().m_85850_().m_252922_();
        // Texture scroll repeats every 2.8 seconds.
        float scroll = (float) ((System.nanoTime() % 2_800_000_000L) / 2_800_000_000.0);
        // Coordinates become camera-relative and are clamped to ±64, so a very tall border is cut
        // to at most 128 blocks around the camera.
        float minY = (float) Math.max(active.minY - camera.f_82480_, -64.0);
        float maxY = (float) Math.min(active.maxY - camera.f_82480_, 64.0);
        // Nothing to draw when the clamped vertical range is empty.
        if (maxY <= minY) return;
        float minX = (float) Math.max(active.minX - camera.f_82479_, -64.0);
        float maxX = (float) Math.min(active.maxX - camera.f_82479_, 64.0);
        float minZ = (float) Math.max(active.minZ - camera.f_82481_, -64.0);
        float maxZ = (float) Math.min(active.maxZ - camera.f_82481_, 64.0);
        // A box lying wholly more than 64 blocks away on X or Z clamps to an empty range, so
        // nothing is drawn.
        if (maxX <= minX || maxZ <= minZ) return;
        var builder = MESH;
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so blocks hide the walls but one wall does not hide
        // another. Culling is off so that each quad shows from both sides.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172814_);
        RenderSystem.setShaderTexture(0, TEXTURE);
        try {
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            boolean visible = false;
            // A wall is added only when its own unclamped plane lies within 64 blocks of the
            // camera, because a clamped edge is not a real border face.
            if (active.minX - camera.f_82479_ >= -64.0 && active.minX - camera.f_82479_ <= 64.0) {
                wall(builder, matrix, minX, minZ, minX, maxZ, minY, maxY, scroll);
                visible = true;
            }
            if (active.maxX - camera.f_82479_ >= -64.0 && active.maxX - camera.f_82479_ <= 64.0) {
                wall(builder, matrix, maxX, maxZ, maxX, minZ, minY, maxY, scroll);
                visible = true;
            }
            if (active.minZ - camera.f_82481_ >= -64.0 && active.minZ - camera.f_82481_ <= 64.0) {
                wall(builder, matrix, maxX, minZ, minX, minZ, minY, maxY, scroll);
                visible = true;
            }
            if (active.maxZ - camera.f_82481_ >= -64.0 && active.maxZ - camera.f_82481_ <= 64.0) {
                wall(builder, matrix, minX, maxZ, maxX, maxZ, minY, maxY, scroll);
                visible = true;
            }
            if (visible) {
                BufferUploader.m_231202_(builder.m_231175_());
            } else {
                // Close the started builder even when no wall was drawn.
                var discarded = builder.m_231168_();
                if (discarded != null) discarded.m_231200_();
            }
        } finally {
            // Depth writes, culling and blending are restored even if building throws.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Adds one vertical quad from (x1,z1) to (x2,z2) between y1 and y2, with half a texture unit
     * per block. For example, a wall 4 wide and 2 tall at scroll 0 gets u from 0 to 2 and v from 0
     * to 1.
     */
    private static void wall(BufferBuilder bufferBuilder, Matrix4f matrix, float x1, float z1, float x2, float z2,
                             float y1, float y2, float u) {
        float u2 = u + (float) (Math.hypot(x2 - x1, z2 - z1) * 0.5);
        float v2 = u + (y2 - y1) * 0.5F;
        vertex(bufferBuilder, matrix, x1, y1, z1, u, v2);
        vertex(bufferBuilder, matrix, x2, y1, z2, u2, v2);
        vertex(bufferBuilder, matrix, x2, y2, z2, u2, u);
        vertex(bufferBuilder, matrix, x1, y2, z1, u, u);
    }

    private static void vertex(BufferBuilder bufferBuilder, Matrix4f matrix, float x, float y, float z, float u, float v) {
        bufferBuilder.m_252986_(matrix, x, y, z).m_6122_(62, 157, 255, 143).m_7421_(u, v).m_5752_();
    }
}
