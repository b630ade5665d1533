/*
 * Runs at the start of each client tick while the player holds a mine pickaxe with no screen open,
 * reading the attack key's physical state directly from GLFW. The first block targeted while the
 * button is held is stored in firstTarget. When the crosshair moves to another block or off
 * blocks, lockedUntilRelease is set. From then on, each tick forces the attack mapping up and
 * drains its queued clicks. Releasing the button, opening a screen or switching items clears both
 * fields.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * First physical left-click starts one mining hit on the original block and
 * blocks any other target until the hardware button is released.
 */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MinePickaxeSingleHitGuard {
    private static BlockPos firstTarget;
    private static boolean lockedUntilRelease;

    private MinePickaxeSingleHitGuard() {}

    /**
     * Reads GLFW instead of the mapping because this class forces the mapping's pressed state to
     * false. Mouse and keysym bindings are checked, and any other key type reports not pressed.
     */
    private static boolean physicalAttackPressed(Minecraft mc, KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        long window = mc.m_91268_().m_85439_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            return GLFW.glfwGetKey(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return false;
    }

    private static void reset() {
        firstTarget = null;
        lockedUntilRelease = false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null
                || !MineSkinCatalog.minePickaxe(mc.f_91074_.m_21205_())) {
            reset();
            return;
        }
        KeyMapping attack = mc.f_91066_.f_92096_;
        if (!physicalAttackPressed(mc, attack)) {
            reset();
            return;
        }
        if (lockedUntilRelease) {
            attack.m_7249_(false);
            // Drains every queued click so none reaches block breaking while locked.
            while (attack.m_90859_()) { /* discard queued input */ }
            return;
        }
        if (mc.f_91077_ instanceof BlockHitResult block) {
            if (firstTarget == null) {
                firstTarget = block.m_82425_().m_7949_();
            } else if (!firstTarget.equals(block.m_82425_())) {
                lockedUntilRelease = true;
                attack.m_7249_(false);
                while (attack.m_90859_()) { /* discard queued input */ }
            }
        } else if (firstTarget != null) {
            // Lock only. The mapping is forced up on the next tick by the locked branch.
            lockedUntilRelease = true;
        }
    }
}
