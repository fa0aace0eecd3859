/*
 * Holds one EGL display and one GLES 2 context, optionally sharing objects with a given context.
 * It creates window surfaces from the chosen config, makes them current, swaps them and stamps
 * them with presentation times. Call release once at the end to tear everything down.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display and a GLES 2 context, optionally shared with another context, and the window
 * surfaces drawn through it.
 */
public class EglCore {
    /** The surfaces feed a video encoder. */
    public static final int FLAG_RECORDABLE = 1;
    /**
     * The Android EGL attribute that marks a config as usable for recording.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to version[0] and the minor to version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; the first match is used.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // Surfaces made later by createWindowSurface use this same config, so they match the
        // context.
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    /** surface: a Surface, SurfaceView, SurfaceHolder or SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) {
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a window surface");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface is used for both drawing and reading.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /** When the frame on the surface is to be shown, for an encoder's timestamps. */
    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // The time is given in nanoseconds and applies to the frame sent by the next swapBuffers
        // on this surface.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread first, then destroys it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Reset in every case, so a second call skips the block above.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
