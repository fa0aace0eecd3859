/*
 * Runs tasks on its own HandlerThread, where an EGL window surface is made current, so posted
 * runnables can make GL calls. The constructor starts the thread and posts the setup first; the
 * handler runs tasks in order, so later posts run after setup. release queues cleanup and the
 * thread's quit as one more task.
 */
package com.prilaren.nineties.media.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

public class GlExecutor {
    private HandlerThread thread;
    private Handler handler;
    private EglCore eglCore;
    private GlSurface eglSurface;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public GlExecutor(final EGLContext context) {
        startHandlerThread();
        post(new Runnable() {
            @Override
            public void run() {
                initGl(context);
            }
        });
    }

    private void initGl(EGLContext context) {
        releaseResources();
        try {
            eglCore = new EglCore(context, 1);
            // A SurfaceTexture on texture name 0 backs the Surface that the EGL window surface is
            // built on.
            surfaceTexture = new SurfaceTexture(0);
            surface = new Surface(surfaceTexture);
            eglSurface = new GlSurface(eglCore, surface, false);
            eglSurface.makeCurrent();
        } catch (Exception e) {
            // Setup failures are only printed, and later tasks then run without a current surface.
            e.printStackTrace();
        }
    }

    private void startHandlerThread() {
        thread = new HandlerThread("CameraMuxerThread");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning true marks every message as handled, so sent messages do nothing; only
                // posted runnables run.
                return true;
            }
        });
    }

    private void releaseResources() {
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void release() {
        if (thread != null) {
            final HandlerThread handlerThread = thread;
            // Nulling thread first turns a second release into a no-op.
            thread = null;
            post(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    // Runs after the tasks already queued, then quits the looper.
                    handlerThread.quit();
                }
            });
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

}
