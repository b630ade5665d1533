/*
 * Bends knees and elbows by storing a pivot height and angle per ModelPart in a shared weak map.
 * When a part with a bend is drawn, its cube quads are re-emitted through JointWriter so that
 * geometry past the pivot rotates about the x axis. mark and markAttackArm write bends and mirror
 * them onto paired parts through copy; armor copies limb bends onto another HumanoidModel, and
 * clear drops them. draw returns false when the part has no bend or no cubes; true means it has
 * already written the geometry.
 */
package com.alvemex.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ArticulatedJump {
    private static final WeakHashMap<ModelPart, Bend> BENDS = new WeakHashMap<>();
    /**
     * Cubes are compiled with this identity pose, so JointWriter receives part-local coordinates
     * and applies the real pose only after bending.
     */
    private static final PoseStack.Pose IDENTITY = new PoseStack().m_85850_();

    private ArticulatedJump() {
    }

    private record Bend(float pivot, float angle) {
    }

    /**
     * Angles under 0.009 in magnitude delete the entry, so a nearly straight joint falls back to
     * the plain draw path.
     */
    private static void set(ModelPart part, float pivot, float angle) {
        if (Math.abs(angle) < 0.009F) {
            BENDS.remove(part);
        } else {
            BENDS.put(part, new Bend(pivot, angle));
        }
    }

    /**
     * Copies absence as well as value: a source without a bend clears the target's bend.
     */
    private static void copy(ModelPart source, ModelPart target) {
        Bend bend = BENDS.get(source);
        if (bend == null) {
            BENDS.remove(target);
        } else {
            BENDS.put(target, bend);
        }
    }

    public static void clear(PlayerModel<?> model) {
        BENDS.remove(model.f_102813_);
        BENDS.remove(model.f_102814_);
        BENDS.remove(model.f_102811_);
        BENDS.remove(model.f_102812_);
        BENDS.remove(model.f_103377_);
        BENDS.remove(model.f_103376_);
        BENDS.remove(model.f_103375_);
        BENDS.remove(model.f_103374_);
    }

    /**
     * Knees pivot at 0.375 and elbows at 0.250, with angle = pose value × strength. An elbow is
     * set only when its arm pose is EMPTY; otherwise the arm keeps its existing entry, and the
     * paired part copies that.
     */
    static void mark(PlayerModel<?> model, JumpPose.Pose pose, float strength, boolean arms) {
        set(model.f_102813_, 0.375F, pose.rightKnee() * strength);
        set(model.f_102814_, 0.375F, pose.leftKnee() * strength);
        copy(model.f_102813_, model.f_103377_);
        copy(model.f_102814_, model.f_103376_);
        if (!arms) {
            return;
        }
        if (model.f_102816_ == HumanoidModel.ArmPose.EMPTY) {
            set(model.f_102811_, 0.250F, pose.rightElbow() * strength);
        }
        if (model.f_102815_ == HumanoidModel.ArmPose.EMPTY) {
            set(model.f_102812_, 0.250F, pose.leftElbow() * strength);
        }
        copy(model.f_102811_, model.f_103375_);
        copy(model.f_102812_, model.f_103374_);
    }

    static void markAttackArm(PlayerModel<?> model, boolean right, float amount) {
        ModelPart arm = right ? model.f_102811_ : model.f_102812_;
        set(arm, 0.250F, amount);
        copy(arm, right ? model.f_103375_ : model.f_103374_);
    }

    /**
     * Only the four main limbs are copied; the paired parts of target are left as they are.
     */
    public static void armor(HumanoidModel<?> source, HumanoidModel<?> target) {
        copy(source.f_102813_, target.f_102813_);
        copy(source.f_102814_, target.f_102814_);
        copy(source.f_102811_, target.f_102811_);
        copy(source.f_102812_, target.f_102812_);
    }

    public static boolean draw(ModelPart part, List<ModelPart.Cube> cubes, PoseStack.Pose pose,
                               VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        Bend bend = BENDS.get(part);
        if (bend == null || cubes.isEmpty()) {
            return false;
        }
        // Each draw builds a fresh writer, so the four-vertex buffer never carries over between
        // parts.
        JointWriter writer = new JointWriter(bend, pose, consumer);
        for (ModelPart.Cube cube : cubes) {
            cube.m_171332_(IDENTITY, writer, light, overlay, r, g, b, a);
        }
        return true;
    }

    /**
     * Both positions and texture coordinates are interpolated linearly; progress 0 returns this
     * vertex's values and 1 returns other's.
     */
    private record V(float x, float y, float z, float u, float v) {
        V mix(V other, float progress) {
            return new V(
                    x + (other.x - x) * progress,
                    y + (other.y - y) * progress,
                    z + (other.z - z) * progress,
                    u + (other.u - u) * progress,
                    v + (other.v - v) * progress
            );
        }
    }

    // Splits each side quad into bands around the pivot and bends the vertices above it.
    private static final class JointWriter implements VertexConsumer {
        final Bend bend;
        final PoseStack.Pose pose;
        final VertexConsumer out;
        /**
         * quad holds incoming vertices until count reaches four; pos and normal are reused scratch
         * vectors.
         */
        final V[] quad = new V[4];
        final Vector4f pos = new Vector4f();
        final Vector3f normal = new Vector3f();
        int count;

        JointWriter(Bend bend, PoseStack.Pose pose, VertexConsumer out) {
            this.bend = bend;
            this.pose = pose;
            this.out = out;
        }

        /**
         * After four vertices it searches the rotations for one whose first and third edges are
         * level in y, with the first edge lower. Faces with no such edge, such as faces flat in y,
         * are emitted unsplit but still bent per vertex.
         */
        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                            float u, float v, int overlay, int light, float nx, float ny, float nz) {
            quad[count++] = new V(x, y, z, u, v);
            if (count != 4) {
                return;
            }
            count = 0;
            int low = -1;
            for (int index = 0; index < 4; index++) {
                V front = quad[index];
                V nextFront = quad[(index + 1) & 3];
                V back = quad[(index + 2) & 3];
                V nextBack = quad[(index + 3) & 3];
                if (Math.abs(front.y - nextFront.y) < 0.00001F
                        && Math.abs(back.y - nextBack.y) < 0.00001F
                        && front.y < back.y - 0.00001F) {
                    low = index;
                    break;
                }
            }
            if (low < 0) {
                for (V vertex : quad) {
                    emit(vertex, r, g, b, a, overlay, light, nx, ny, nz);
                }
                return;
            }
            // In winding order the vertex above bottomB is topA and the one above bottomA is topB,
            // hence the mix pairs below.
            V bottomA = quad[low];
            V bottomB = quad[(low + 1) & 3];
            V topA = quad[(low + 2) & 3];
            V topB = quad[(low + 3) & 3];
            float span = topA.y - bottomA.y;
            float previous = 0.0F;
            // Cut levels sit 0.0625 below, at and above the pivot, then at the top, and are
            // expressed as fractions of span. For a quad spanning y 0..0.75 with pivot 0.375, the
            // ratios are 0.4167, 0.5, 0.5833 and 1, giving four strips. Strips that add less than
            // 0.0001 are skipped, so a pivot outside the quad yields fewer strips.
            float[] levels = {
                    bend.pivot - 0.0625F,
                    bend.pivot,
                    bend.pivot + 0.0625F,
                    topA.y
            };
            for (float level : levels) {
                float current = FlightKinematics.unit((level - bottomA.y) / span);
                if (current <= previous + 0.0001F) {
                    continue;
                }
                // Each strip keeps the source order bottomA, bottomB, topA, topB, so its winding
                // matches the original face.
                emit(bottomA.mix(topB, previous), r, g, b, a, overlay, light, nx, ny, nz);
                emit(bottomB.mix(topA, previous), r, g, b, a, overlay, light, nx, ny, nz);
                emit(bottomB.mix(topA, current), r, g, b, a, overlay, light, nx, ny, nz);
                emit(bottomA.mix(topB, current), r, g, b, a, overlay, light, nx, ny, nz);
                previous = current;
            }
        }

        /**
         * influence ramps across pivot ± 0.063, so vertices well below the pivot stay put and
         * those well above turn by the full angle. Example: angle 0.5, y = pivot + 0.25, z = 0
         * gives y = pivot + 0.219 and z = 0.120. The normal is rotated the same way before the
         * pose's matrices are applied.
         */
        private void emit(V vertex, float r, float g, float b, float a, int overlay, int light,
                          float nx, float ny, float nz) {
            float influence = FlightKinematics.smooth(
                    bend.pivot - 0.063F,
                    bend.pivot + 0.063F,
                    vertex.y
            );
            float angle = influence * bend.angle;
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            float position = vertex.y - bend.pivot;
            pose.m_252922_().transform(pos.set(
                    vertex.x,
                    bend.pivot + c * position - s * vertex.z,
                    s * position + c * vertex.z,
                    1.0F
            ));
            pose.m_252943_().transform(normal.set(
                    nx,
                    c * ny - s * nz,
                    s * ny + c * nz
            ));
            out.m_5954_(pos.x, pos.y, pos.z, r, g, b, a, vertex.u, vertex.v, overlay, light,
                    normal.x, normal.y, normal.z);
        }

        /**
         * These chained methods ignore their arguments, so the writer only takes data from the
         * combined m_5954_ call.
         */
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }
}
