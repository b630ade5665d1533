// Stand-in for Minecraft's LevelRenderer: the packed light lookup (no light engine here: full bright) and line boxes (recorded), enough for alvemex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import standin.Trace;

public class LevelRenderer {
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }

    public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        m_109608_(pose, consumer, box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_, r, g, b, a);
    }

    public static void m_109608_(PoseStack pose, VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2, float r, float g, float b, float a) {
        Trace.add("draw", "line box " + x1 + "," + y1 + "," + z1 + " .. " + x2 + "," + y2 + "," + z2);
    }
}
