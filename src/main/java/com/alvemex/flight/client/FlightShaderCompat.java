/*
 * Reports which FlightEmission applies and whether a shadow pass is running, using Iris's public
 * API through reflection. Discovery tries the two known package names in order and keeps the first
 * whose class provides getInstance and isShaderPackInUse. isRenderingShadowPass is optional. Each
 * query fetches the instance again and counts only Boolean.TRUE as yes; a null instance or any
 * reflective failure answers false.
 */
package com.alvemex.flight.client;

import java.lang.reflect.Method;

/**
 * Optional Iris query through reflection; an absent or unexpected provider reports the vanilla pass.
 */
final class FlightShaderCompat {

    private record ShaderApi(Method instance, Method enabled, Method shadow) {
        static ShaderApi discover() {
            for (String owner : new String[]{"net.irisshaders.iris.api.v0.IrisApi",
                    "net.coderbot.iris.api.v0.IrisApi"}) {
                try {
                    Class<?> api = Class.forName(owner, false, FlightShaderCompat.class.getClassLoader());
                    Method shadowPass;
                    // Without this method the API is still used for emission, and shadowPass
                    // answers false through test(null).
                    try {
                        shadowPass = api.getMethod("isRenderingShadowPass");
                    } catch (NoSuchMethodException ignored) {
                        shadowPass = null;
                    }
                    return new ShaderApi(api.getMethod("getInstance"),
                            api.getMethod("isShaderPackInUse"), shadowPass);
                } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                    // Try the next known package.
                }
            }
            return null;
        }

        boolean test(Method query) {
            if (query == null) return false;
            try {
                Object api = instance.invoke(null);
                // A null or non-Boolean result counts as false.
                return api != null && Boolean.TRUE.equals(query.invoke(api));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                return false;
            }
        }
    }

    private FlightShaderCompat() {}

    /** Lazy holder avoids optional-provider linkage until compat is actually queried. */
    private static final class OptionalApi {
        static final ShaderApi HOOKS = ShaderApi.discover();
    }

    static FlightEmission emission() {
        ShaderApi api = OptionalApi.HOOKS;
        return api != null && api.test(api.enabled) ? FlightEmission.SHADERS : FlightEmission.VANILLA;
    }

    static boolean shadowPass() {
        ShaderApi api = OptionalApi.HOOKS;
        return api != null && api.test(api.shadow);
    }
}
