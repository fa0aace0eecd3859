/*
 * Pairs an Android Surface with one EGL window surface created from it through a shared EglCore,
 * and forwards make-current, swap and presentation-time calls to EglCore with that handle. The
 * constructor creates the EGL surface at once. releaseEglSurface drops only the EGL side, so
 * createEglSurface may run again, while release also frees the Surface when this object owns it.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * 用来管理 Surface, 创建/销毁 EglSurface 交由外部控制
 */
public class GlSurface {
    private Surface surface;
    /**
     * When true, release() also calls Surface.release(); otherwise the caller keeps the Surface.
     */
    private boolean ownsSurface;
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int width = -1;
    private int height = -1;

    public GlSurface(EglCore eglCore, Surface surface, boolean ownSurface) throws Exception{
        this.eglCore = eglCore;
        createEglSurface(surface);
        this.surface = surface;
        this.ownsSurface = ownSurface;
    }

    public Surface getSurface(){
        return surface;
    }

    public void setPresentationTime(long presentationTimeNs) {
        eglCore.setPresentationTime(eglSurface, presentationTimeNs);
    }

    public void createEglSurface(Object surface) throws Exception {
        // Refuses a second creation until releaseEglSurface resets the handle, so an existing EGL
        // surface is never overwritten.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        height = width = -1;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers2() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d("GLSurface", "WARNING: swapBuffers() failed");
        }
        return result;
    }

    public void release() {
        releaseEglSurface();

        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
