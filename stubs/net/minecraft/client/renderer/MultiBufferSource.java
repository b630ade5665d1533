// Stand-in for Minecraft's MultiBufferSource: hands out one counting buffer per RenderType and records each batch drawn, enough for alvemex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.Trace;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder, Map.of()); }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        /**
         * Both arguments are ignored: each RenderType gets its own builder, whereas Minecraft's
         * shares the given one, ending the last batch on a type change.
         */
        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixed) {}

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return building.computeIfAbsent(type, t -> { BufferBuilder b = new BufferBuilder(256); b.m_166779_(t.mode, t.format); return b; });
        }

        public void m_109911_() { for (RenderType type : building.keySet().toArray(new RenderType[0])) m_109912_(type); }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder == null) return;
            BufferBuilder.RenderedBuffer rendered = builder.m_231168_();
            if (rendered == null) return;
            type.m_110185_();
            Trace.add("draw", type + " " + rendered.describe());
            rendered.m_231200_();
            type.m_110188_();
        }
    }
}
