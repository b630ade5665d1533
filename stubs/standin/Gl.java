// Stand-in game's window context: a headless OpenGL context (EGL, Mesa's surfaceless platform) current on the main thread, for the mod's own GL calls.
package standin;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.JNI;

import static org.lwjgl.egl.EGL15.*;

final class Gl {
    private static final int PLATFORM_SURFACELESS_MESA = 0x31DD;

    private Gl() {}

    /** Makes the context current and returns what it is, or why there is none. */
    static String start() {
        try {
            // eglGetPlatformDisplay through its pointer: LWJGL's binding refuses the null native display that surfaceless takes.
            long display = JNI.callPPP(PLATFORM_SURFACELESS_MESA, 0L, 0L, EGL.getCapabilities().eglGetPlatformDisplay);
            if (display == EGL_NO_DISPLAY || !eglInitialize(display, new int[1], new int[1])) throw new IllegalStateException("no EGL display (" + eglGetError() + ")");
            if (!eglBindAPI(EGL_OPENGL_API)) throw new IllegalStateException("no OpenGL API (" + eglGetError() + ")");
            PointerBuffer config = PointerBuffer.allocateDirect(1);
            int[] found = new int[1];
            if (!eglChooseConfig(display, new int[]{EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_BIT, EGL_NONE}, config, found) || found[0] == 0)
                throw new IllegalStateException("no EGL config (" + eglGetError() + ")");
            int[] attributes = {EGL_CONTEXT_MAJOR_VERSION, 3, EGL_CONTEXT_MINOR_VERSION, 2, EGL_CONTEXT_OPENGL_PROFILE_MASK, EGL_CONTEXT_OPENGL_COMPATIBILITY_PROFILE_BIT, EGL_NONE};
            long context = eglCreateContext(display, config.get(0), EGL_NO_CONTEXT, attributes);
            if (context == EGL_NO_CONTEXT || !eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, context)) throw new IllegalStateException("no context (" + eglGetError() + ")");
            Configuration.OPENGL_EXPLICIT_INIT.set(true);
            GL.create(EGL.getFunctionProvider()); // GL's entry points through eglGetProcAddress, so libGL itself is not needed
            GL.createCapabilities();
            return "OpenGL " + GL11.glGetString(GL11.GL_VERSION) + " / " + GL11.glGetString(GL11.GL_RENDERER);
        } catch (RuntimeException | LinkageError failure) {
            // LWJGL's GL calls crash the JVM when no context is current; left unloadable, they throw instead, as without a window.
            Configuration.OPENGL_LIBRARY_NAME.set("none: no context");
            return "no OpenGL context: " + failure;
        }
    }
}
