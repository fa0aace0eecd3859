/*
 * A SurfaceView that owns a dedicated looper thread for all EGL and GL work. The constructor
 * starts the thread, which creates a RenderHandler; surface callbacks, initGl, sendFrame,
 * runOnRenderThread and quitRender each post to that handler, and calls made while it is null are
 * dropped. The handler creates an EGL context and window surface and calls the Renderer's
 * onGlReady once they are current. It draws each frame message through onDrawFrame and swaps
 * buffers, and it tears down either the surface alone or the whole context on request.
 */
package com.prilaren.nineties.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.media.gl.EglCore;
import com.prilaren.nineties.media.gl.GlSurface;

import java.lang.ref.WeakReference;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Renderer renderer;
    /**
     * Volatile because it is assigned on the render thread and read from the UI and decoder
     * threads; null before the looper starts and after it quits.
     */
    private volatile RenderHandler renderHandler;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        try {
            new Thread(this).start();
        } catch (Exception e) {
            Log.e("TAG", "init: ", e);
        }
    }


    public void initGl() {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_INIT));
        }
    }

    public void sendFrame(SurfaceTexture frameTexture) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_FRAME, frameTexture));
        }
    }

    /**
     * Tasks run in order after any messages already queued, so they see earlier frames drawn.
     */
    public void runOnRenderThread(Runnable task) {
        if (renderHandler != null) {
            renderHandler.post(task);
        }
    }

    public void quitRender() {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_QUIT));
        }
    }

    public EglCore getGLCore() {
        RenderHandler handler = renderHandler;
        return handler != null ? handler.glCore : null;
    }

    @Override
    public void run() {
        // Looper.loop returns only after quit2 ends this looper; after that, every posting method
        // does nothing.
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        Looper.loop();
        renderHandler = null;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_DROP));
        }
    }


    private static class RenderHandler extends Handler {
        private static final int MSG_INIT = 0;
        private static final int MSG_DROP = 1;
        private static final int MSG_QUIT = 2;
        private static final int MSG_SURFACE = 3;
        private static final int MSG_FRAME = 4;

        /**
         * Held weakly so the render thread does not keep a detached view alive.
         */
        private WeakReference<VideoSurfaceView> viewRef;
        private volatile EglCore glCore;
        private GlSurface eglSurface;
        /**
         * Set when createGl could not make a window surface, so updateSurface later calls
         * onGlReady once it can.
         */
        private boolean glReadyPending;
        /**
         * First texture received; drawFrame(null) redraws from it.
         */
        private SurfaceTexture frameTexture;

        public RenderHandler(VideoSurfaceView view) {
            viewRef = new WeakReference<>(view);

        }

        private void createGl() {
            VideoSurfaceView video = viewRef.get();
            if (video == null) {
                ToastUtil.showShortToast("create gl context fail because surfaceView weak ref is null");
                return;
            }
            // The context is created once and reused across surfaces.
            if (glCore == null) {
                // 创建EglCore
                glCore = new EglCore(null, 1);
            }
            try {
                eglSurface = new GlSurface(glCore, video.getHolder().getSurface(), false);
            } catch (Exception e) {
                Log.e("TAG", "createGl: ", e);
                glReadyPending = true;
                return;
            }
            eglSurface.makeCurrent();
            // Notify the renderer that GL is ready.
            video.renderer.onGlReady(glCore);
        }

        private void drawFrame(SurfaceTexture frameTexture) {
            // If there is no surface to render to, just return.
            if (eglSurface == null || (this.frameTexture == null && frameTexture == null)) {
                return;
            }
            VideoSurfaceView videoSurface = viewRef.get();
            if (videoSurface == null || videoSurface.renderer == null) {
                return;
            }
            if (this.frameTexture == null) {
                this.frameTexture = frameTexture;
            }
            if (frameTexture == null) {
                frameTexture = this.frameTexture;
            }

            eglSurface.makeCurrent();
            GLES20.glViewport(0, 0, videoSurface.getWidth(), videoSurface.getHeight());
            videoSurface.renderer.onDrawFrame(frameTexture);

            // Flush the frame.
            eglSurface.swapBuffers2();
        }

        private void releaseEgl() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        /**
         * Recreates the window surface only when the holder returns a different surface object;
         * otherwise it redraws the cached frame twice.
         */
        private void updateSurface() {
            VideoSurfaceView videoSurface = viewRef.get();
            if (videoSurface == null) {
                ToastUtil.showShortToast("create gl context fail because surfaceView weak ref is null");
                return;
            }
            if (eglSurface == null || eglSurface.getSurface() != videoSurface.getHolder().getSurface()) {
                if (eglSurface != null) {
                    eglSurface.release();
                    eglSurface = null;
                }
                try {
                    eglSurface = new GlSurface(glCore, videoSurface.getHolder().getSurface(), false);
                } catch (Exception ignored) {
                    releaseEgl();
                    return;
                }
                if (glReadyPending) {
                    glReadyPending = false;
                    eglSurface.makeCurrent();
                    videoSurface.renderer.onGlReady(glCore);
                }
                drawFrame(null);
            } else {
                drawFrame(null);
                drawFrame(null);
            }
        }

        /**
         * Releases the surface before the context, then quits the looper so run() returns.
         */
        private void quit2() {
            releaseEgl();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 初始化OpenGL
                case MSG_INIT:
                    createGl();
                    break;
                // 释放GL
                case MSG_DROP:
                    releaseEgl();
                    break;
                // 退出绘制线程
                case MSG_QUIT:
                    quit2();
                    break;
                case MSG_SURFACE:
                    updateSurface();
                    break;
                // 解码器的视频帧送到SurfaceTexture后，会收到一个frame消息
                case MSG_FRAME:
                    drawFrame((SurfaceTexture) msg.obj);
                    break;
            }
        }
    }

    public interface Renderer {
        void onGlReady(EglCore glCore);

        // Called when a video frame is available.
        void onDrawFrame(SurfaceTexture texture);
    }
}
