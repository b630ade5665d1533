// Stand-in for Minecraft's RenderType: a named vertex format/mode with its state; the factories the mod calls, enough for alvemex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY = new HashMap<>();
    private static final RenderType LINES = m_173215_("lines", DefaultVertexFormat.f_166850_, VertexFormat.Mode.LINES, 256, false, false, CompositeState.m_110628_().m_110691_(false));
    final VertexFormat format;
    final VertexFormat.Mode mode;

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are dropped; Minecraft's type keeps them to
     * size and sort its buffer.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format; this.mode = mode;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.states.forEach(RenderStateShard::m_110185_), () -> state.states.forEach(RenderStateShard::m_110188_)) {};
    }

    public static RenderType m_110504_() { return LINES; }
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }
    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture); }

    private static RenderType entity(String name, ResourceLocation texture) {
        // Every entity type gets an empty state list, so drawing sets no texture, shader or
        // blending, unlike Minecraft's, which binds the given texture.
        return ENTITY.computeIfAbsent(name + "[" + texture + "]", key -> m_173215_(key, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, CompositeState.m_110628_().m_110691_(true)));
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        CompositeState(List<RenderStateShard> states) { this.states = states; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            CompositeStateBuilder() {}

            public CompositeStateBuilder m_173292_(ShaderStateShard shader) { states.add(shader); return this; }
            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) { states.add(transparency); return this; }
            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) { states.add(depthTest); return this; }
            public CompositeStateBuilder m_110661_(CullStateShard cull) { states.add(cull); return this; }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) { states.add(writeMask); return this; }
            /**
             * outline is ignored; Minecraft's builder records it.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(states)); }
        }
    }
}
