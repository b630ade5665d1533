/*
 * Records, once per frame, a world-space point on each flying player's model so the dash wake can
 * attach to it, and builds a wake's first knots. begin must run first in each frame: it clears
 * earlier captures and inverts the stage pose matrix. capture then carries a point on a model part
 * through the part's pose and that inverse and stores it by entity id, where center reads it back.
 * connect bends a wake's newest points onto that anchor.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Per-frame model socket capture for the dash wake. */
final class DashAnchors {
    private record Sockets(Vec3 center) {}

    /**
     * Keyed by entity id and emptied by each begin, so lookups only see this frame's captures.
     */
    private static final Map<Integer, Sockets> CAPTURED = new HashMap<>();
    private static final Matrix4f inverse = new Matrix4f();
    private static boolean valid;

    private DashAnchors() {}

    static void begin(RenderLevelStageEvent event) {
        CAPTURED.clear();
        inverse.set(event.getPoseStack().m_85850_().m_252922_());
        float determinant = inverse.determinant();
        // A near-singular or non-finite matrix can't be inverted reliably, so capture is switched
        // off for the whole frame instead.
        valid = Float.isFinite(determinant) && Math.abs(determinant) > 1.0e-7F;
        if (valid) inverse.invert();
    }

    static void capture(Player player, PlayerModel<?> model, PoseStack stack) {
        if (!valid || !ClientFlight.anchorActive(player)) return;
        Vec3 center = socket(model.f_102810_, stack);
        if (center != null) CAPTURED.put(player.m_19879_(), new Sockets(center));
    }

    static Vec3 center(Player player) {
        Sockets sockets = CAPTURED.get(player.m_19879_());
        return sockets == null ? null : sockets.center;
    }

    private static Vec3 socket(ModelPart part, PoseStack stack) {
        // Hidden or skipped parts give no anchor.
        if (!part.f_104207_ || part.f_233556_) return null;
        // The push here and the pop in finally keep the caller's stack balanced even if the part
        // transform throws.
        stack.m_85836_();
        try {
            part.m_104299_(stack);
            // Takes a point 0.375 units along the part's local y axis through the part pose, then
            // back through the inverted stage matrix.
            return locate(inverse, stack.m_85850_().m_252922_(), 0, 0.375F, 0);
        } finally {
            stack.m_85849_();
        }
    }

    static Vec3 locate(Matrix4f toWorld, Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f position = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        toWorld.transformPosition(position);
        return Float.isFinite(position.x) && Float.isFinite(position.y) && Float.isFinite(position.z)
                ? new Vec3(position.x, position.y, position.z) : null;
    }

    static double[] distances(Vec3[] points) {
        int length = points.length;
        double[] dist = new double[length];
        // Sums the distances backward, so each entry is the path length from that point to the
        // last one, whose entry stays 0: points at x=0, 1, 3 give [3, 2, 0].
        for (int i = length - 2; i >= 0; i--) dist[i] = dist[i + 1] + points[i].m_82554_(points[i + 1]);
        return dist;
    }

    static double[] connect(Vec3[] points, Vec3 anchor) {
        int length = points.length;
        double[] dist = distances(points);
        if (anchor == null || length == 0) return dist;
        Vec3 offset = anchor.m_82546_(points[length - 1]);
        // Reach grows with the gap: a gap of 1 gives 1.54 + 0.53 = 2.07, and gaps above about 1.17
        // cap it at 2.16.
        double reach = 1.54D + Math.min(0.62D, offset.m_82553_() * 0.53D);
        // Gaps beyond the square root of 6, about 2.45, leave the points as they are.
        if (offset.m_82556_() > 6) return dist;
        // Walks back from the newest point while its path distance is within reach, moving each
        // point by the offset scaled down as that distance grows.
        for (int i = length - 1; i >= 0 && dist[i] < reach; i--) {
            float weight = 1.0F - FlightKinematics.smooth(0, (float) reach, (float) dist[i]);
            points[i] = points[i].m_82549_(offset.m_82490_(weight));
        }
        // The newest point lands exactly on the anchor, and distances are recomputed because
        // points moved.
        points[length - 1] = anchor;
        return distances(points);
    }

    static List<WakePath.Knot> initial(Vec3 center, Vec3 camera, Vec3 velocity, double age, float strength) {
        // A speed under about 0.14 or a weak strength gives no knots.
        if (center == null || velocity.m_82556_() < 0.02D || strength < 0.14F) return List.of();
        Vec3 origin = center.m_82549_(camera);
        Vec3 dir = velocity.m_82541_();
        double step = Math.min(1.46D, velocity.m_82553_() * 1.7D);
        float sideX = (float) dir.f_82481_;
        // (z, -x) is the direction's horizontal perpendicular.
        float sideZ = (float) -dir.f_82479_;
        ArrayList<WakePath.Knot> list = new ArrayList<>(5);
        // Five knots, farthest first: t runs 1, 0.75, 0.5, 0.25, 0, and each knot steps back along
        // the velocity, is t older and is weakened, so at t = 1 it keeps 0.28 of the strength.
        for (int i = 4; i >= 0; i--) {
            double t = i * 0.25D;
            Vec3 p = origin.m_82546_(dir.m_82490_(step * t));
            list.add(new WakePath.Knot(p.f_82479_, p.f_82480_, p.f_82481_,
                age - t, strength * (1.0F - (float) t * 0.72F), sideX, sideZ));
        }
        return list;
    }
}
