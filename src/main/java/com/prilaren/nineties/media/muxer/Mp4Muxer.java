/*
 * Writes encoded video, and optional audio, into an MPEG-4 file through MediaMuxer, serving as the
 * listener that the encoder tracks call. setVideoTrack and setAudioTrack must run before the
 * encoders register, because addTrack blocks each caller until every expected track is in and the
 * muxer has started. When the last active track reports stopped, the muxer is stopped, released
 * and set to null, and threads waiting in awaitLock wake. This object's monitor guards track state
 * and sample writes, while lock serves only the shutdown wait.
 */
package com.prilaren.nineties.media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prilaren.nineties.export.MediaKind;
import com.prilaren.nineties.media.encoder.AudioEncoder;
import com.prilaren.nineties.media.encoder.FrameSource;
import com.prilaren.nineties.media.encoder.MediaTrack;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4Muxer implements MediaTrack.TrackListener{
    public String outputPath;
    protected MediaMuxer muxer;
    /**
     * First and last video timestamps written, -1 until the first video sample.
     */
    protected long videoStartTimeUs = -1;
    protected long videoEndTimeUs = -1;

    /**
     * Volatile because isStarted reads them without taking the monitor.
     */
    protected volatile boolean videoActive;
    protected volatile boolean audioActive;

    private FrameSource videoTrack;
    private AudioEncoder audioTrack;

    private final Object lock = new Object();

    public Mp4Muxer(String outputPath) throws IOException {
        this.outputPath = outputPath;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Runs inside addTrack while holding this, which is why the bare notifyAll() is allowed; it
     * wakes the other track's timed wait. Example with audio: video registers first, finds audio
     * not yet active and returns; audio then sees videoActive and starts the muxer.
     */
    private void onTrackReady(MediaKind mediaKind) {
        if (mediaKind == MediaKind.AUDIO) {
            if (audioActive) {
                return;
            }
            audioActive = true;
            if (videoActive) {  // 视频先打开时
                muxer.start();
                notifyAll();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } else {
            if (videoActive) {
                return;
            }
            videoActive = true;
            if (hasAudioTrack()) {  // 如果有音频则等待，否则直接启动
                if (!audioActive) {
                    return;
                }
            }
            muxer.start();
            notifyAll();
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private boolean hasAudioTrack() {
        return audioTrack != null;
    }

    /**
     * Returns once the last track has stopped and the muxer has been dropped. It also returns on
     * interrupt.
     */
    private void awaitLock() {
        synchronized (lock) {
            try {
                // Loops to cover spurious wakeups; muxer becomes null only in onTrackStopped.
                while (muxer != null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized int addTrack(MediaTrack track, MediaFormat trackFormat) {
        // MediaMuxer accepts new tracks only before start.
        if (isStarted()) {
            throw new IllegalStateException("muxer already started");
        }
        int index = muxer.addTrack(trackFormat);
        onTrackReady(track.getMediaKind());
        // wait releases the monitor so the other track's addTrack can enter; interrupts are
        // ignored and polling goes on every 100 ms.
        while (!isStarted()) {
            try {
                wait(100);
            } catch (InterruptedException e) {

            }
        }
        return index;
    }

    public AudioEncoder getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(AudioEncoder audioTrack) {
        this.audioTrack = audioTrack;
    }

    @Override
    public synchronized void onTrackStopped(MediaTrack track) {
        if (track == videoTrack) {
            if (!videoActive) {
                return;
            }
            videoActive = false;
            // Whichever of the two tracks stops last reaches the teardown below; an earlier one
            // only clears its flag.
            if (hasAudioTrack() && audioActive) {
                return;
            }
        } else if (track == audioTrack) {
            if (!audioActive) {
                return;
            }
            audioActive = false;
            if (videoActive) {
                return;
            }
        } else {
            return;
        }

        if (muxer != null) {
            try {
                // Exceptions from stop and release are dropped so muxer is still nulled and
                // waiters still wake.
                muxer.stop();
            } catch (IllegalStateException e2) {

            }
            try {
                muxer.release();
            } catch (IllegalStateException e2) {

            }
            muxer = null;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void writeSampleData(MediaTrack track, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        synchronized (this) {
            // Samples, audio ones too, are written only while video is active.
            if (!videoActive) {
                return;
            }
            muxer.writeSampleData(track.trackIndex, byteBuf, bufferInfo);
            if (track == videoTrack) {
                if (videoStartTimeUs == -1) {
                    videoStartTimeUs = bufferInfo.presentationTimeUs;
                }
                videoEndTimeUs = bufferInfo.presentationTimeUs;
            }
        }
    }

    public void setVideoTrack(FrameSource videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * Starts the tracks: the video encoder drains what reaches its surface, and the audio one
     * takes its samples.
     */
    public void start() {
        if (videoTrack != null) {
            videoTrack.requestDrain();
        }
        if (hasAudioTrack()) {
            audioTrack.start();
        }
    }

    /**
     * Asks each track to stop. With wait true, it blocks until the last track has stopped.
     */
    public void stop(boolean wait) {
        // A null muxer means teardown already ran, so there is nothing to stop or await.
        if (muxer == null) {
            return;
        }
        if (videoTrack != null) {
            videoTrack.requestStop();
        }
        if (hasAudioTrack()) {
            audioTrack.stop();
        }
        if (wait) {
            awaitLock();
        }
    }

    public FrameSource getVideoTrack() {
        return videoTrack;
    }

    public void release(boolean wait) {
        if (videoTrack != null) {
            videoTrack.release();
        }
        if (hasAudioTrack()) {
            audioTrack.release();
        }

        if (wait) {
            awaitLock();
        }
    }

    public boolean isStarted() {
        if (hasAudioTrack()) {
            return videoActive && audioActive;
        } else {
            return videoActive;
        }
    }

    /**
     * Spans the first to the last video timestamp. Example: samples at 1000 and 34000 µs give
     * 33000; before any sample, -1 − -1 gives 0.
     */
    public long getDurationUs() {
        synchronized (this) {
            return videoEndTimeUs - videoStartTimeUs;
        }
    }
}
