/*
 * Plays one video track onto a GL texture over and over. The constructor caches size and duration,
 * registers this object as both the frame filter and the SurfaceTexture listener, and prepares the
 * codec. start hands decodeLoop to TaskExecutor. Each pass of the loop waits on loopLock, rewinds
 * to zero at the end, then decodes one frame. onFrame decides whether that frame is rendered, and
 * onFrameAvailable latches it into the texture.
 */
package com.prilaren.nineties.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import com.prilaren.nineties.export.MediaKind;
import com.prilaren.nineties.util.TaskExecutor;

import java.nio.ByteBuffer;

public class LoopingVideoDecoder extends VideoDecoder
        implements SurfaceTexture.OnFrameAvailableListener, VideoDecoder.FrameFilter {

    /**
     * Written by start and stop on the caller's thread and read by the loop, hence volatile.
     */
    private volatile boolean running;
    private volatile boolean seeking;

    private int width;
    private int height;

    private int textureId;

    private Object loopLock = new Object();
    private Object frameLock = new Object();
    private volatile boolean frameReady;
    private volatile long minPresentationUs;

    private long durationUs2;

    public LoopingVideoDecoder(String sourcePath, int textureId) throws Exception {
        super(MediaKind.VIDEO, sourcePath, false);
        this.textureId = textureId;
        init();
    }

    private void init() throws Exception {
        width = super.getWidth();
        height = super.getHeight();
        durationUs2 = getDurationUs();

        setFrameFilter(this);
        prepare(textureId, this);
    }

    /**
     * Clears running before notifying, so a loop woken from wait sees false, leaves, and releases
     * the decoder.
     */
    public void stop() {
        running = false;
        synchronized (loopLock) {
            loopLock.notifyAll();
        }
    }

    public void start(final StartCallback callback) {
        if (running) {
            return;
        }
        running = true;
        seeking = false;
        TaskExecutor.execute(() -> decodeLoop( callback));
    }

    private void decodeLoop(StartCallback callback) {
        // Success is reported before any frame has been decoded.
        if (callback != null) {
            callback.result(true);
        }

        while (running) {
            synchronized (loopLock) {
                if (!running) {
                    break;
                }
                try {
                    loopLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!running) {
                    break;
                }
            }

            // Either condition rewinds to zero, and seekTo also clears endOfStream, so the next
            // decode starts from the beginning again.
            if (isEndOfStream() || getPresentationTimeUs() > durationUs2) {
                seekTo(0);
            }
            try{
                decodeFrameStrict();
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
        release();
        // Cleared after release so the guard in start no longer returns early.
        running = false;
    }

    @Override
    public boolean onFrame(VideoDecoder decoder, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        // Outside a seek every frame is rendered; during one, frames before minPresentationUs are
        // dropped, so only frames at or after the target reach the texture.
        if (!seeking || bufferInfo.presentationTimeUs >= minPresentationUs) {
            frameReady = true;
            return true;
        }
        return false;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        try {
            surfaceTexture.updateTexImage();
            if (seeking) {
                synchronized (frameLock) {
                    frameLock.notifyAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
