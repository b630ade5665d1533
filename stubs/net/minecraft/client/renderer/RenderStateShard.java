// Stand-in for Minecraft's RenderStateShard: named render-state pieces with setup/clear actions, enough for alvemex.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

public abstract class RenderStateShard {
    private final String name;
    private final Runnable setup;
    private final Runnable clear;

    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(() -> null);
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard(() -> null);
    /**
     * These transparency shards do nothing, unlike Minecraft's, which enable and set GL blending
     * on setup and disable it on clear.
     */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("glint_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.name = name; this.setup = setup; this.clear = clear; }

    public void m_110185_() { setup.run(); }
    public void m_110188_() { clear.run(); }

    @Override public String toString() { return name; }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;
        /**
         * The supplier is never called; Minecraft's shard sets it as the active shader on setup.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); this.shader = shader; }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function, int functionId) { super("depth_test", () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> {}, () -> {}); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", () -> {}, () -> {}); }
    }
}
