/*
 * Base for a MediaCodec encoder track: a pooled thread drains the encoded output and hands it to a
 * TrackListener. The constructor starts that thread and waits up to 100 ms for it to mark itself
 * running, and the subclass then sets up codec. requestDrain lets the thread begin, after which
 * each signalInput makes it drain once. requestStop makes it drain the rest, send end of stream,
 * drain again, call onTrackStopped and release the codec. The flags are volatile and are changed
 * under startLock or drainLock, whose notifyAll wakes the thread.
 */
package com.prilaren.nineties.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.export.MediaKind;
import com.prilaren.nineties.util.ThreadPool;

import java.nio.ByteBuffer;

public class MediaTrack {
    protected MediaCodec codec;
    protected final Object startLock = new Object();
    protected final Object drainLock = new Object();
    /**
     * Index the listener returned for this track's output format; -1 until the codec reports one.
     */
    public int trackIndex = -1;
    protected volatile boolean running;
    protected volatile boolean drainRequested;
    protected volatile boolean eosRequested;
    protected volatile boolean stopRequested;
    /**
     * Timestamp of the last sample written, used to stamp the audio end-of-stream buffer.
     */
    private long lastPresentationTimeUs = -1;
    private TrackListener listener;
    private MediaKind type;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Counts failures caught on the drain thread; release reports the count.
     */
    private int errorCount;

    public MediaTrack(TrackListener listener, MediaKind type) {
        this.listener = listener;
        this.type = type;
        bufferInfo = new MediaCodec.BufferInfo();
        // encodingRunnable is a field initializer, so it is already set here. Waiting on startLock
        // gives the thread up to 100 ms to set running, after which the constructor goes on
        // regardless.
        ThreadPool.execute(encodingRunnable);
        synchronized (startLock) {
            try {
                startLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable encodingRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (startLock) {
                stopRequested = false;
                eosRequested = false;
                running = true;
                startLock.notifyAll();
            }
            while (!stopRequested) {
                synchronized (startLock) {
                    try {
                        // A request sent before this thread got here has set its flag already.
                        if (!drainRequested && !stopRequested) {
                            startLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Skipped when only a stop woke the thread, so a track stopped before any drain
                // request sends no end of stream and never calls onTrackStopped.
                if (!stopRequested) {
                    try {
                        while (!eosRequested) {
                            synchronized (drainLock) {
                                try {
                                    // Checked under drainLock, the lock requestStop sets
                                    // eosRequested under, so the stop can't slip in between this
                                    // check and the wait.
                                    if (!eosRequested) {
                                        drainLock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each wake on drainLock drains output, waiting up to 10 ms per
                            // dequeue.
                            drainOutput(10000);
                        }
                        // Drains what is left, queues the end-of-stream marker, then drains with a
                        // 100 ms wait so the last buffers and the EOS flag come out.
                        drainOutput(10000);
                        signalEndOfStream();
                        drainOutput(100000);
                    } catch (Exception e) {
                        // Any exception ends this drain pass early.
                        errorCount++;
                    }
                    // Cleared so the outer loop waits for a new requestDrain, unless a stop has
                    // already ended it.
                    drainRequested = false;
                    if (listener != null) {
                        listener.onTrackStopped(MediaTrack.this);
                    }
                }
            }
            running = false;
            // The codec is released on this thread once the loop ends.
            release();
        }
    };

    private void drainOutput(int waitTimeout) {
        // Without a listener there is nowhere to write, so nothing is dequeued.
        if (listener == null) {
            return;
        }
        ByteBuffer[] outs = codec.getOutputBuffers();
        // Leaves when draining is no longer requested, when a dequeue comes back empty, or after
        // the end-of-stream buffer.
        while (isDraining()) {
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, waitTimeout);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
            if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outs = codec.getOutputBuffers();
                continue;
            }
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                trackIndex = listener.addTrack(this, format);
                continue;
            }
            if (outIndex < 0) {
                continue;
            }
            ByteBuffer out = outs[outIndex];
            if (null == out) {
                throw new RuntimeException("encoderOutputBuffer " + outIndex + " was null");
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec-config buffers get size 0, so they go back to the codec without reaching
                // writeSampleData.
                bufferInfo.size = 0;
            }
            if (bufferInfo.size != 0) {
                if (bufferInfo.presentationTimeUs < 0) {
                    // Negative timestamps are clamped to 0 before the listener sees them.
                    bufferInfo.presentationTimeUs = 0;
                }
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                listener.writeSampleData(this, out, bufferInfo);
            }
            // Every dequeued buffer goes back to the codec, written or not.
            codec.releaseOutputBuffer(outIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    private void signalEndOfStream() {
        if (type == MediaKind.VIDEO) {
            // With surface input the codec ends its own input stream.
            codec.signalEndOfInputStream();
        } else if (type == MediaKind.AUDIO) {
            // Buffer input needs an empty buffer carrying the EOS flag; while none is free, output
            // is drained so the codec can free one.
            int index = codec.dequeueInputBuffer(10 * 1000);
            while (index < 0) {
                drainOutput(10000);
                index = codec.dequeueInputBuffer(10 * 1000);
            }
            // Stamped 1000 µs after the last written sample: after 2,000,000 µs the marker carries
            // 2,001,000.
            codec.queueInputBuffer(index, 0, 0, lastPresentationTimeUs + 1000, // 补加一个1毫秒
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    public void release() {
        // Synchronized because the drain thread and a failing FrameSource constructor can both
        // release; codec is nulled so a second call skips it.
        synchronized (this) {
            if (errorCount > 0) {
                AnalyticsTracker.logEvent("exception_encoder_IllegalStateException_touch_time_"
                        + errorCount);
            }
            if (codec != null) {
                try {
                    codec.release();
                    codec = null;
                } catch (Exception e) {

                }
            }
            bufferInfo = null;
        }
    }

    protected boolean isAcceptingInput() {
        // False once requestStop has run, so feeders drop their input.
        return !stopRequested && !eosRequested;
    }

    protected boolean isDraining() {
        // running is false before the thread starts and after its loop ends.
        return running && drainRequested;
    }

    public void requestDrain() {
        synchronized (startLock) {
            drainRequested = true;
            startLock.notifyAll();
        }
    }

    public void requestStop() {
        // Lock order is startLock then drainLock; eosRequested is set under drainLock so the drain
        // wait sees it, and both waits are woken.
        synchronized (startLock) {
            stopRequested = true;
            synchronized (drainLock) {
                eosRequested = true;
                drainLock.notifyAll();
            }
            startLock.notifyAll();
        }
    }

    public void signalInput() {
        synchronized (drainLock) {
            drainLock.notifyAll();
        }
    }

    public long getTimestampUs() {
        // Monotonic clock in microseconds, not wall-clock time.
        return System.nanoTime() / 1000;
    }

    public MediaKind getMediaKind() {
        return type;
    }

    /**
     * Receives the track's output: the format the codec reports, whose returned index goes into
     * trackIndex, each written sample with its BufferInfo, and the stop.
     */
    public interface TrackListener {
        /**
         * @return track index
         */
        int addTrack(MediaTrack track, MediaFormat format);

        void writeSampleData(MediaTrack track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onTrackStopped(MediaTrack track);
    }
}
