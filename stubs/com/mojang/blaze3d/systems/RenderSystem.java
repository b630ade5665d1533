// Stand-in for Minecraft's RenderSystem: GL state calls as no-ops, matrices, shader colour and textures kept, enough for alvemex.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import standin.Trace;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.f_276450_;
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {}

    /**
     * These GL state calls do nothing in this stub, whereas the game's versions change OpenGL
     * state.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean mask) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableScissor(int x, int y, int w, int h) {}
    public static void disableScissor() {}
    public static void activeTexture(int unit) {}
    public static void bindTexture(int id) {}
    public static void viewport(int x, int y, int w, int h) {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
    /**
     * Only records the texture in the trace and keeps nothing for the unit, whereas the game
     * stores it as the shader's texture for that unit.
     */
    public static void setShaderTexture(int unit, ResourceLocation id) { Trace.add("texture", unit + " " + id); }
    public static void setShaderColor(float r, float g, float b, float a) { SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a; }
    public static float[] getShaderColor() { return SHADER_COLOR; }

    public static PoseStack getModelViewStack() { return MODEL_VIEW_STACK; }
    public static void applyModelViewMatrix() { MODEL_VIEW.set(MODEL_VIEW_STACK.m_85850_().m_252922_()); }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }
    public static VertexSorting getVertexSorting() { return sorting; }
    public static void setProjectionMatrix(Matrix4f projection, VertexSorting vertexSorting) { PROJECTION.set(projection); sorting = vertexSorting; }
}
