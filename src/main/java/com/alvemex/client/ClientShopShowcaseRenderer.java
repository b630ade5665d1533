/*
 * Keeps a client-side set of shop showcases decoded from a Base64 text payload and draws each one
 * in the world. acceptEncoded parses the whole payload into a fresh map and hands a task to
 * execute that replaces the shared SHOWCASES map. render reads that map at the AFTER_ENTITIES
 * stage and picks one of three drawing routines by each entry's mode. Each routine anchors its
 * drawing near (x+0.5, y+1.5, z+0.5), translates by that point minus the camera position, and
 * samples light there.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientShopShowcaseRenderer {
    public static final String PREFIX = "[[ALVEMEX_VITRINE_V1]]";
    /**
     * Keyed by showcase id, so a repeated id in one payload keeps only its last line; each
     * accepted payload replaces the whole map.
     */
    private static final Map<Long, Showcase> SHOWCASES = new HashMap<>();
    private ClientShopShowcaseRenderer() {}
    // Each line: id|x|y|z|item|mode[|face]
    public static void acceptEncoded(String encoded) {
        // Any failure here, such as invalid Base64 or a non-numeric id or coordinate, lands in the
        // empty catch before SHOWCASES is touched, so the previous showcases stay in place.
        try {
            String raw = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            Map<Long, Showcase> next = new HashMap<>();
            // A blank payload still reaches the swap with an empty map, which clears every
            // showcase.
            if (!raw.isBlank()) {
                for (String line : raw.split("\\n")) {
                    // Limit 7 keeps any further '|' inside the face field; e.g.
                    // "7|10|64|-3|minecraft:diamond|drop" gives 6 parts, so face defaults to
                    // NORTH.
                    String[] parts = line.split("\\|", 7);
                    if (parts.length < 6) continue;
                    long id = Long.parseLong(parts[0]);
                    String face = parts.length >= 7 ? parts[6] : "NORTH";
                    next.put(id, new Showcase(id, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), parts[4], parts[5], face));
                }
            }
            // The map is filled locally first and only copied into SHOWCASES inside the task given
            // to execute, so a half-parsed set is not exposed.
            Minecraft.m_91087_().execute(() -> { SHOWCASES.clear(); SHOWCASES.putAll(next); });
        } catch (Throwable ignored) {}
    }
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || SHOWCASES.isEmpty()) return;
        Vec3 cam = event.getCamera().m_90583_(); PoseStack poseStack = event.getPoseStack(); MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Showcase s : SHOWCASES.values()) {
            double cx=s.x+.5, cz=s.z+.5;
            // Showcases whose m_20275_ value from the player to the anchor point exceeds 64*64 =
            // 4096 are skipped.
            if (mc.f_91074_.m_20275_(cx, s.y + 1.5, cz) > 64*64) continue;
            ItemStack stack = stack(s.item);
            if (stack.m_41619_()) continue;
            // Matching ignores case; any mode other than GLASS or DROP, including unknown text,
            // falls through to the frame style.
            String mode = s.mode.toUpperCase(Locale.ROOT);
            if ("GLASS".equals(mode)) renderGlass(mc, poseStack, buffers, cam, s, stack);
            else if ("DROP".equals(mode)) renderDrop(mc, poseStack, buffers, cam, s, stack);
            else renderFrame(mc, poseStack, buffers, cam, s, stack);
        }
        // m_109911_ runs once, after every showcase has been queued into the shared buffers.
        buffers.m_109911_();
    }

    private static void renderFrame(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 cam, Showcase s, ItemStack stack) {
        // The frame anchor moves 0.505 toward the named face; e.g. face "east" at x=10 gives 10.5
        // + 0.505 = 11.005, while an unknown face stays at the block centre.
        double x=s.x+.5, y=s.y+1.50, z=s.z+.5;
        switch (s.face.toUpperCase(Locale.ROOT)) {
            case "SOUTH" -> z += 0.505D;
            case "NORTH" -> z -= 0.505D;
            case "EAST" -> x += 0.505D;
            case "WEST" -> x -= 0.505D;
            default -> {}
        }
        poseStack.m_85836_();
        poseStack.m_85837_(x-cam.f_82479_, y-cam.f_82480_, z-cam.f_82481_);
        // yaw(face) is followed by a further 180 degrees, so NORTH turns 360 and SOUTH 180 in
        // total; the item is then scaled by 1.12.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw(s.face))); poseStack.m_252781_(Axis.f_252436_.m_252977_(180F)); poseStack.m_85841_(1.12F,1.12F,1.12F);
        int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(x,y,z));
        // The showcase id is narrowed to int for the last argument, whereas the drop and glass
        // styles pass 0.
        mc.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, poseStack, buffers, mc.f_91073_, (int)s.id);
        poseStack.m_85849_();
    }

    private static void renderDrop(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 cam, Showcase s, ItemStack stack) {
        double x=s.x+0.5D,y=s.y+1.55D,z=s.z+0.5D;
        poseStack.m_85836_();
        poseStack.m_85837_(x-cam.f_82479_,y-cam.f_82480_,z-cam.f_82481_);
        // The angle grows 2.25 degrees per unit of the summed value and wraps at 360; e.g. a sum
        // of 200 gives 450 % 360 = 90.
        float angle = ((mc.f_91073_.m_46467_() + Minecraft.m_91087_().m_91296_()) * 2.25F) % 360F;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
        poseStack.m_85841_(1.05F,1.05F,1.05F);
        int light=LevelRenderer.m_109541_(mc.f_91073_,BlockPos.m_274561_(x,y,z));
        mc.m_91291_().m_269128_(stack,ItemDisplayContext.GROUND,light,OverlayTexture.f_118083_,poseStack,buffers,mc.f_91073_,0);
        poseStack.m_85849_();
    }

    private static void renderGlass(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 cam, Showcase s, ItemStack stack) {
        double x=s.x+0.5D,y=s.y+1.5D,z=s.z+0.5D;
        int light=LevelRenderer.m_109541_(mc.f_91073_,BlockPos.m_274561_(x,y,z));
        poseStack.m_85836_();
        // Subtracting 0.5 on each axis puts the Blocks.f_50147_ state at the corner (s.x, s.y+1,
        // s.z), while the item drawn next uses the centre point.
        poseStack.m_85837_(x-cam.f_82479_-0.5D,y-cam.f_82480_-0.5D,z-cam.f_82481_-0.5D);
        mc.m_91289_().m_110912_(Blocks.f_50147_.m_49966_(),poseStack,buffers,light,OverlayTexture.f_118083_);
        poseStack.m_85849_();
        poseStack.m_85836_();
        poseStack.m_85837_(x-cam.f_82479_,y-cam.f_82480_,z-cam.f_82481_);
        float angle = ((mc.f_91073_.m_46467_() + Minecraft.m_91087_().m_91296_()) * 2.25F) % 360F;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
        poseStack.m_85841_(0.96F,0.96F,0.96F);
        mc.m_91291_().m_269128_(stack,ItemDisplayContext.GROUND,light,OverlayTexture.f_118083_,poseStack,buffers,mc.f_91073_,0);
        poseStack.m_85849_();
    }

    /**
     * WEST gives 90, NORTH 180 and EAST -90; SOUTH and any unrecognised face give 0.
     */
    private static float yaw(String face) { return switch (face.toUpperCase(Locale.ROOT)) { case "WEST"->90f; case "NORTH"->180f; case "EAST"->-90f; default->0f; }; }
    /**
     * An id that makes ResourceLocation throw, or a null lookup, yields ItemStack.f_41583_.
     */
    private static ItemStack stack(String id) { try { Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)); return item == null ? ItemStack.f_41583_ : new ItemStack(item); } catch (Throwable ignored) { return ItemStack.f_41583_; } }
    /**
     * Mode and face are kept as sent and upper-cased only where they are compared.
     */
    private record Showcase(long id,double x,double y,double z,String item,String mode,String face) {}
}
