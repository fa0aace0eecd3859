/*
 * Exports the time range startTime to endTime of the project's decoded video to an MP4. The
 * exported frames pass through effects, a timed filter and an overlay layer, and the mixed audio
 * is written into the same muxer. export() calls prepareEncoder, which builds the muxer and
 * encoders, then builds the encoder GL surface, textures and frame buffers on the render thread
 * and points the project decoder at this object. The calling thread then runs a decode loop
 * against a clock that advances 1 ms per pass and feeds audio up to that clock. onFrameAvailable
 * posts drawFrame to the render thread, and frameSemaphore stops a decode and a draw from
 * overlapping. At the end the muxer is stopped, the decoder goes back to the project and the GL
 * objects are released on the render thread.
 */
package com.prilaren.nineties.export;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES20;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.prilaren.nineties.activity.sticker.StickerPathView;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.decoder.VideoDecoder;
import com.prilaren.nineties.media.encoder.AudioEncoder;
import com.prilaren.nineties.media.encoder.FrameSource;
import com.prilaren.nineties.media.gl.FrameBuffer;
import com.prilaren.nineties.media.gl.GlSurface;
import com.prilaren.nineties.media.gl.OesRenderer;
import com.prilaren.nineties.media.gl.OverlayRenderer;
import com.prilaren.nineties.media.gl.VideoPlayerRenderer;
import com.prilaren.nineties.media.muxer.Mp4Muxer;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.jni.AudioMixer;
import com.prilaren.nineties.model.EffectProgressInfo;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.ToastUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public class VideoExporter implements SurfaceTexture.OnFrameAvailableListener, VideoDecoder.FrameFilter {
    private VideoPlayerController project;
    private String outputPath;
    private int width;
    private int height;
    private ProgressCallback progressCallback;
    private Mp4Muxer muxer;
    private int trackIndex = 1;
    private long startTime;
    private long endTime;
    private AudioMixer audioMixer = null;
    /**
     * Guards muxer so that drawFrame never notifies a track while export is stopping the muxer and
     * setting it to null.
     */
    private final Object muxerLock = new Object();
    /**
     * Held for the whole of drawFrame and release, so GL objects are never freed in the middle of
     * a frame.
     */
    private final Object surfaceLock = new Object();

    /**
     * Length of the export range in microseconds (endTime minus startTime), set by prepareEncoder.
     */
    private long durationUs;

    private RelativeLayout overlayLayout;
    private VideoPlayerRenderer compositor;
    private OesRenderer textureRenderer;

    /**
     * OES texture behind surfaceTexture, which receives the overlay layout drawn through
     * canvasSurface.
     */
    private int oesTextureId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface canvasSurface;

    private FrameBuffer sourceBuffer;
    private FrameBuffer blendBuffer;
    private FrameBuffer scaleBuffer;
    private FrameBuffer overlayBuffer;
    private FrameBuffer outputBuffer;
    private OverlayRenderer previewRenderer;
    /**
     * OES texture that the decoder renders video frames into.
     */
    private int frameTextureId;

    private OesRenderer frameRenderer;
    private GlSurface encoderSurface;
    private boolean stopped;

    private com.prilaren.nineties.activity.sticker.StickerPathView playbackListener;

    /**
     * Export clock in microseconds relative to startTime; export() adds 1000 on each loop pass
     * that is not skipped.
     */
    private long currentTime = 0;
    /**
     * Presentation time of the current decoded frame relative to startTime; drawFrame uses it for
     * stickers, filters and the encoder timestamp.
     */
    private long frameTime = 0;
    /**
     * Last timestamp given to the encoder; frames with an earlier time are not submitted, so
     * timestamps never go backwards.
     */
    private long lastFrameTime = 0;

    /**
     * Last progress value reported; export reports again only after a gain of more than 0.01.
     */
    private float lastProgress = 0;

    /**
     * Rectangle inside the output size that fits videoRatio; it sets the blend viewport and the
     * filter output size.
     */
    private LayoutUtil.FloatRect viewport;

    private float[] transformMatrix = new float[16];

    /**
     * Filters keyed by name, so each filter is created and initialised once per export and
     * destroyed in release.
     */
    private Map<String, GpuFilter> filterCache = new HashMap<>();

    public VideoExporter (VideoPlayerController project,
                  String outputPath,
                  int videoWidth,
                  int videoHeight,
                  float videoRatio,
                  int videoBitRate,
                  long startTime,
                  long endTime,
                  ProgressCallback callback) {
        this.project = project;
        this.outputPath = outputPath;
        this.width = videoWidth;
        this.height = videoHeight;
        this.startTime = startTime;
        this.endTime = endTime;
        this.progressCallback = callback;
        this.audioMixer = project.getAudioMixer();
        frameRenderer = new OesRenderer();
        frameSemaphore = new Semaphore(1);

        // Computes the letterbox from the output size; for example a 1080x1920 output with ratio 1
        // gives a 1080-wide square placed inside it.
        if (viewport == null) {
            viewport = LayoutUtil.fitSizeInside(new LayoutUtil.SizeF(videoWidth, videoHeight), videoRatio);
        }
    }

    private Semaphore frameSemaphore;
    /**
     * Returns the filter of the first effect range whose half-open interval [startTime, endTime)
     * holds timeUs, or null if none does. For a range from 2,000,000 to 3,000,000, a time of
     * 3,000,000 is not matched. It is called only from drawFrame on the render thread, so a new
     * filter is initialised with that GL context current.
     */
    private GpuFilter findFilterAt(long timeUs){
        List<EffectProgressInfo> infos = EffectProgressManager.getInstance().getProgressList();
        for (EffectProgressInfo info: infos) {
            if (info.startTime <= timeUs && timeUs < info.endTime) {
                if (!filterCache.containsKey(info.filterName)) {
                    GpuFilter filter = FilterFactory.createFilter(info.filterName);
                    filter.init();
                    filter.onOutputSizeChanged((int)viewport.width, (int)viewport.height);
                    filterCache.put(info.filterName, filter);
                }
                return filterCache.get(info.filterName);
            }
        }
        return null;
    }

    /**
     * Frees every GL object and encoder surface that was built, then sets its field to null so a
     * second call is harmless. It must run on the render thread; export arranges this.
     */
    private void release() {
        synchronized (surfaceLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

            if (canvasSurface != null) {
                canvasSurface.release();
                canvasSurface = null;
            }

            if (sourceBuffer != null) {
                sourceBuffer.release();
                sourceBuffer = null;
            }

            if (blendBuffer != null) {
                blendBuffer.release();
                blendBuffer = null;
            }

            if (scaleBuffer != null) {
                scaleBuffer.release();
                scaleBuffer = null;
            }

            if (overlayBuffer != null) {
                overlayBuffer.release();
                overlayBuffer = null;
            }

            if (outputBuffer != null) {
                outputBuffer.release();
                outputBuffer = null;
            }

            if (previewRenderer != null) {
                previewRenderer.release();
                previewRenderer = null;
            }

            if (textureRenderer != null) {
                textureRenderer.release();
                textureRenderer = null;
            }

            if (compositor != null) {
                compositor.release();
                compositor = null;
            }

            if (filterCache != null) {
                for (GpuFilter filter: filterCache.values()) {
                    filter.destroy();
                }
                filterCache.clear();
            }

            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }

            // frameRenderer is created in the constructor, so it is released without a null check.
            frameRenderer.release();
        }
    }

    /**
     * Renders one decoded frame into the encoder surface. The passes are: OES frame to
     * sourceBuffer, optional effect processor, letterboxed blend, optional timed filter rescaled
     * to full size, overlay layout, and a final combine that is submitted with frameTime.
     */
    private void drawFrame(final SurfaceTexture texture)
    {
        encoderSurface.makeCurrent();
        // Latches the newly decoded video frame into frameTextureId before any pass samples it.
        texture.updateTexImage();
        final CountDownLatch latch = new CountDownLatch(1);

        synchronized (surfaceLock) {
            // Moves the stickers to frameTime on the main thread and waits, so the overlay drawn
            // below matches this frame.
            if (playbackListener != null) {
                ThreadUtil.postToMainThread(new Runnable() {
                    public void run() {
                        playbackListener.updateAtTime(frameTime, true);
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }

            try {
                latch.await();
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            texture.getTransformMatrix(transformMatrix);

            // Draws the external OES frame into an ordinary 2D texture at source size, which the
            // effect processor and compositor can sample.
            sourceBuffer.bind(project.getVideoWidth(), project.getVideoHeight());
            //draw video
            GLES20.glViewport(0, 0, project.getVideoWidth(), project.getVideoHeight());
            textureRenderer.draw(transformMatrix, GlUtils.TEXTURE_BUFFER, frameTextureId);
            sourceBuffer.unbind();
            int videoTexture = sourceBuffer.getTextureId();

            //apply effects
            if (project.getEffectProcessor() != null) {
                // If the effect processor throws, the unprocessed source texture is used.
                try {
                    videoTexture = project.getEffectProcessor().renderFrame(videoTexture, 0, 0, project.getVideoWidth(), project.getVideoHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            blendBuffer.bind(width, height);

            // GL viewports count y from the bottom, so the top-based viewport y is flipped; for
            // height 1920, y 420 and viewport height 1080 the bottom edge is at 420.
            GLES20.glViewport((int)viewport.x, (int)(height - viewport.y - viewport.height), (int)viewport.width, (int)viewport.height);
            compositor.draw(null, null, project.getProjMatrix(), videoTexture, -1, true);
            blendBuffer.unbind();
            int finalTexture = blendBuffer.getTextureId();

            GpuFilter filter = findFilterAt(frameTime);
            if (filter != null) {
                GLES20.glViewport(0, 0, (int)viewport.width, (int)viewport.height);
                // Filters take time in seconds, so 2,500,000 µs becomes 2.5.
                float timeDuration = frameTime / 1000.0f / 1000.0f;
                filter.setTime(timeDuration);
                finalTexture = filter.onDraw(finalTexture, GlUtils.CUBE_BUFFER, project.getTexCoordBuffer());

                // The filter draws at viewport size, so its result is redrawn at the full output
                // size.
                scaleBuffer.bind(width, height);
                GLES20.glViewport(0, 0, width, height);
                compositor.draw(null, null, null, finalTexture, -1, true);
                scaleBuffer.unbind();
                finalTexture = scaleBuffer.getTextureId();
            }

            // Paints the overlay layout into canvasSurface, scaled from layout size to output
            // size; a 540-pixel-wide layout on a 1080-wide output gives scaleX 2.
            Canvas canvas = canvasSurface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float scaleX = width * 1.0f / overlayLayout.getWidth();
            float scaleY = height * 1.0f / overlayLayout.getHeight();
            canvas.scale(scaleX, scaleY);
            overlayLayout.draw(canvas);
            canvasSurface.unlockCanvasAndPost(canvas);

            // Latches the overlay just painted into oesTextureId for previewRenderer.
            surfaceTexture.updateTexImage();

            outputBuffer.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            compositor.draw(null, null, GlUtils.IDENTITY_MATRIX, finalTexture, -1, true);
            outputBuffer.unbind();
            int outputTexture = outputBuffer.getTextureId();

            GLES20.glViewport(0, 0, width, height);
            // Combines the video texture and the overlay texture into the encoder surface that is
            // current.
            previewRenderer.draw(outputTexture, oesTextureId);

            if (frameTime >= lastFrameTime) {
                // The encoder surface takes nanoseconds, so microseconds are multiplied by 1000.
                encoderSurface.setPresentationTime(frameTime * 1000);
                lastFrameTime = frameTime;

                synchronized (muxerLock) {
                    if (muxer != null) {
                        muxer.getVideoTrack().notifyFrameAvailable();
                    }
                }
                // The swap sends the frame to the video encoder; skipped frames are drawn but
                // never sent.
                encoderSurface.swapBuffers2();
            }
        }
    }

    /**
     * Returns false after showing a toast and releasing what was built if any step fails. On
     * success muxer, encoderSurface, the GL objects and durationUs are set, and the project
     * decoder renders into frameTextureId.
     */
    private boolean prepareEncoder(String outputPath) {
        FrameSource videoEncoder = null;
        AudioEncoder audioEncoder;

        try {
            muxer = new Mp4Muxer(outputPath);

            videoEncoder = new FrameSource(width, height, 40, muxer);
            muxer.setVideoTrack(videoEncoder);
            // Output size is taken back from the encoder, so all later passes use the size the
            // encoder reports.
            width = videoEncoder.getWidth();
            height= videoEncoder.getHeight();

            // An audio track is added only when the mixer holds at least one sound.
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                audioMixer.seekTo(0);
                audioEncoder = new AudioEncoder(muxer);
                muxer.setAudioTrack(audioEncoder);
            }
        } catch (Exception e) {
            // Which variables are still null shows how far setup got, and so what to free.
            if (muxer == null) {
                ToastUtil.showShortToast("create Muxer failed");
            } else if (videoEncoder == null) {
                ToastUtil.showShortToast("create video encoder failed");
                muxer.release(false);
                muxer = null;
            } else { // audio encoder failed
                videoEncoder.release();
                ToastUtil.showShortToast("create audio encoder failed");
                muxer.release(false);
                muxer = null;
            }
            return false;
        }
        // GL objects must be made on the render thread; the caller blocks until that work ends,
        // whether it succeeded or failed.
        final CountDownLatch latch= new CountDownLatch(1);

        project.getSurfaceView().runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the encoder surface cannot be made, the latch is released early and
                    // encoderSurface stays null; the check after the wait handles that.
                    encoderSurface = new GlSurface(project.getSurfaceView().getGLCore(), muxer.getVideoTrack().getInputSurface(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    latch.countDown();
                    return;
                }
                encoderSurface.makeCurrent();

                compositor = new VideoPlayerRenderer();
                compositor.setClearColor(Color.BLACK);

                textureRenderer = new OesRenderer();
                oesTextureId = GlUtils.createOesTexture();
                // Overlay target: the canvas surface writes into this SurfaceTexture at the output
                // size.
                surfaceTexture = new SurfaceTexture(oesTextureId);
                surfaceTexture.setDefaultBufferSize(width, height);

                canvasSurface = new Surface(surfaceTexture);
                sourceBuffer = new FrameBuffer();
                blendBuffer = new FrameBuffer();
                scaleBuffer = new FrameBuffer();
                overlayBuffer = new FrameBuffer();
                outputBuffer = new FrameBuffer();
                previewRenderer = new OverlayRenderer();

                frameTextureId = GlUtils.createOesTexture();
                try {
                    if(project!=null){
                        // Stops project playback and waits one second before redirecting the
                        // decoder to the export texture and seeking to startTime.
                        project.stopLoop();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (project != null && project.getDecoder() != null) {
                        project.getDecoder().setFrameFilter(VideoExporter.this);
                        project.getDecoder().reset(frameTextureId, VideoExporter.this);
                        project.getDecoder().seekTo(startTime);
                    }
                    if (project != null && project.getEffectProcessor() != null) {
                        project.getEffectProcessor().setSurfaceSize(width, height);
                    }
                }catch (NullPointerException npe){

                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On failure the decoder is pointed back at the project's own texture and playback
        // restarts.
        if (encoderSurface == null) {
            if (project != null && project.getDecoder() != null) {
                project.getDecoder().reset(project.getTextureId(), project);
                project.startSync();
            }
            ToastUtil.showShortToast("create encoderInputSurface failed");
            muxer.release(false);
            muxer = null;
            return false;
        }
        if (project != null && project.getDecoder() != null) {
            durationUs = endTime - startTime;
        }else{
            ToastUtil.showShortToast("create encoderInputSurface failed");
            if (muxer != null) {
                muxer.release(false);
                muxer = null;
            }
            return false;
        }

        return true;
    }

   public void setOverlayLayout(RelativeLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setPlaybackListener(com.prilaren.nineties.activity.sticker.StickerPathView playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public boolean onFrame(VideoDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        return true;
    }

    /**
     * Runs the whole export on the calling thread and blocks until the file is finished and the GL
     * objects are freed. It returns false if setup fails or a decode error ends the loop early.
     */
    public boolean export(String outPath) {
        boolean success = true;
        if (!prepareEncoder(outPath)) {
            return false;
        }
        if(muxer!=null) {
            muxer.start();
        }
        if (audioMixer != null) {
            audioMixer.seekTo(0);
        }

        int totalSamples = 0;
        // Each pass either decodes the next frame or lets the clock catch up to it, then feeds
        // audio up to the clock.
        while (!stopped && currentTime <= durationUs) {
            if (project == null || project.getDecoder() == null) {
                break;
            }
            if (project == null || project.getDecoder() == null) {
                break;
            }

            // Past endTime or at end of stream no more frames are decoded, but the clock keeps
            // running until it passes durationUs.
            if (project.getDecoder().getPresentationTimeUs() <= endTime && !project.getDecoder().isEndOfStream()) {
                long decodedTime;
                try {
                    decodedTime = project.getDecoder().getPresentationTimeUs() - startTime;
                    if (decodedTime < 0) {
                        // still before the export range: keep decoding without drawing
                        try {
                            if (project != null && project.getDecoder() != null) {
                                project.getDecoder().getPresentationTimeUs();
                                project.getFrameIntervalUs();
                                project.getDecoder().decodeFrameStrict();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            success = false;
                            break;
                        }
                        // This continue skips the clock increment, so currentTime stays at 0 until
                        // decoding reaches startTime.
                        continue;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    success = false;
                    break;
                }
                frameTime = decodedTime;

                // A frame is decoded only when the clock has reached the previous frame's time.
                // With a frameTime of 40,000, the clock needs 40 passes from 0 first.
                if (frameTime <= currentTime) {
                    try {
                        // Holds the semaphore while decoding, so the decoder never runs while
                        // drawFrame holds it.
                        frameSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (project != null && project.getDecoder() != null) {
                            project.getDecoder().getPresentationTimeUs();
                            project.getFrameIntervalUs();
                            project.getDecoder().decodeFrameStrict();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        success = false;
                        break;
                    }

                    if (!stopped) {
                        // Progress is the share of the range decoded; for a 10 s range, frameTime
                        // 150,000 gives 0.015, which is reported once the previous report was
                        // 0.005 or lower.
                        float progress = (float)frameTime / durationUs;
                        if (progress - lastProgress > 0.01f) {
                            lastProgress = progress;
                            progressCallback.onProgress((float)frameTime / durationUs);
                        }
                    }
                    frameSemaphore.release();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                // totalSamples counts 4-byte units at 44,100 per second; after 4,410 units
                // audioTime is 100,000 µs. The long literal keeps the product from overflowing
                // int.
                long audioTime = totalSamples * 1000000L / 44100;

                // Pulls mixed audio until it catches up with the video clock; an empty read ends
                // this pass.
                while (!stopped && audioTime <= currentTime) {
                    byte[] data = audioMixer.readFrame(audioTime);

                    if (data != null && data.length > 0) {
                        totalSamples += data.length / 4;
                        muxer.getAudioTrack().feedBytes(data, data.length, audioTime);
                    } else {
                        break;
                    }
                    audioTime = totalSamples * 1000000L / 44100;
                }
            }

            currentTime += 1000;
        }
        try {
            // Waits 600 ms before stopping the muxer, under muxerLock so drawFrame cannot use it
            // meanwhile.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (muxerLock) {
            if (muxer != null) {
                muxer.stop(true);
                muxer = null;
            }
        }
        // Gives the decoder back to the project and restarts playback whether or not the export
        // succeeded.
        if (project != null && project.getDecoder() != null) {
            project.getDecoder().setFrameFilter(project);
            project.getDecoder().reset(project.getTextureId(), project);
            project.startSync();
            project.updateEffectSize();
        }

        // GL objects are freed on the GL thread with the encoder surface's context current.
        final CountDownLatch releaseLatch = new CountDownLatch(1);
        project.getSurfaceView().runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (encoderSurface != null) {
                        encoderSurface.makeCurrent();
                    }
                    release();
                } finally {
                    releaseLatch.countDown();
                }
            }
        });
        try {
            releaseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture texture) {
            project.getSurfaceView().runOnRenderThread(new Runnable() {
                public void run() {
                    try {
                        frameSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        drawFrame(texture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    frameSemaphore.release();
                }
            });
    }

    /**
     * Receives frameTime divided by durationUs, called from the export thread.
     */
    public interface ProgressCallback {
        void onProgress(float progress);
    }
}
