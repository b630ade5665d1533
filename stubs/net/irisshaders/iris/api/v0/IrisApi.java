// Stand-in for Iris's API (net.irisshaders.iris.api.v0.IrisApi): whether a shader pack is in use, set by the launcher's `shaderpack on|off`.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    public static boolean shaderPack;

    private IrisApi() {}

    public static IrisApi getInstance() { return INSTANCE; }
    public boolean isShaderPackInUse() { return shaderPack; }
    public boolean isRenderingShadowPass() { return false; }
}
