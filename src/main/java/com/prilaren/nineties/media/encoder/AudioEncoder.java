/*
 * Encodes 16-bit stereo PCM at 44.1 kHz into AAC-LC through a MediaCodec that is fed from byte
 * arrays or ByteBuffers. The constructor lets MediaTrack start its drain thread, then configures
 * and starts the codec. Each fed chunk is copied into a codec input buffer and queued, and
 * signalInput wakes that thread to pull the encoded output. start asks MediaTrack to begin
 * draining and wakes threads waiting on lock, while stop marks the encoder stopped and asks
 * MediaTrack to end the stream. Once a stop has been requested, new input is dropped instead of
 * queued.
 */
package com.prilaren.nineties.media.encoder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.prilaren.nineties.export.MediaKind;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class AudioEncoder extends MediaTrack {

    public static int retryLimit = 4;

    /** A recording thread waits on lock while paused, and ends once stopped. */
    protected final Object lock = new Object();
    protected volatile boolean paused;
    protected volatile boolean stopped;
    private long lastPresentationTimeUs;

    public AudioEncoder(TrackListener listener) throws Exception {
        super(listener, MediaKind.AUDIO);
        prepareEncoder();
    }

    /**
     * Walks every codec on the device; break only leaves the inner loop over types, so the last
     * encoder in list order that supports mime is returned, or null if none does.
     */
    private MediaCodecInfo findEncoder(String mime) {
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo encoder = null;
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo encoderInfo = MediaCodecList.getCodecInfoAt(i);
            if (encoderInfo.isEncoder()) {
                String[] types = encoderInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mime)) {
                        encoder = encoderInfo;
                        break;
                    }
                }
            }
        }
        return encoder;
    }

    private void prepareEncoder() {
        MediaCodecInfo encoderInfo = findEncoder("audio/mp4a-latm");
        if (null == encoderInfo) {
            // With no AAC encoder present the codec is neither configured nor started.
            return;
        }

        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger("channel-mask", 12);
        format.setInteger("bitrate", 192000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            format.setInteger("pcm-encoding", AudioFormat.ENCODING_PCM_16BIT);
        }
        format.setInteger("channel-count", 2);
        // Asks for input buffers of at least 102,400 bytes (10240 × 10), the largest chunk a
        // caller can feed in one call.
        format.setInteger("max-input-size", 10240 * 10);
        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public void feedByteBuffer(ByteBuffer buffer, int size, long pts) {
        if (!isAcceptingInput()) {
            // 不在接收状态时，直接抛弃
            return;
        }
        try {
            // The timeout is in microseconds, so this waits up to 10 ms.
            int index = codec.dequeueInputBuffer(10 * 1000);
            if (index < 0) {
                // 没拿到输入缓冲区，直接抛弃
                return;
            }
            ByteBuffer input = codec.getInputBuffers()[index];
            input.clear();
            if (buffer != null) {
                try {
                    // put copies the bytes remaining in buffer and advances its position, but the
                    // queued length is the caller's size, not the copied count.
                    input.put(buffer);
                } catch (BufferOverflowException e) {
                    // When the data doesn't fit, the dequeued index is still handed back as an
                    // empty buffer so the codec gets it back, and the samples are dropped.
                    codec.queueInputBuffer(index, 0, 0, pts, 0);
                    return;
                }
            }
            codec.queueInputBuffer(index, 0, size, pts, 0);
            // Wakes the drain thread waiting on drainLock so it pulls whatever output this input
            // produced.
            signalInput();
        } catch (Exception e) {
        }
    }

    /** Starts taking samples. */
    public void start() {
        paused = false;
        // requestDrain wakes MediaTrack's thread out of its start wait; until then no output is
        // drained.
        requestDrain();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Stops taking samples and ends the track. */
    public void stop() {
        // stopped is set before waking lock so that woken waiters see shouldWait() return false
        // and leave.
        stopped = true;
        paused = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        // After this, isAcceptingInput() is false and the drain thread queues the end-of-stream
        // buffer.
        requestStop();
    }

    protected boolean shouldWait() {
        // True only while paused and not yet stopped, so stop() frees paused waiters for good.
        return paused && !stopped;
    }

    /** Now, and never earlier than the last time given. */
    protected long nextPresentationTimeUs() {
        // Keeps timestamps strictly rising: a clock reading of 500 µs after a last value of 500
        // returns 501.
        lastPresentationTimeUs = Math.max(getTimestampUs(), lastPresentationTimeUs + 1);
        return lastPresentationTimeUs;
    }

    public void writeSamples(ByteBuffer buffer, int size, long pts) {
        feedByteBuffer(buffer, size, pts);
    }

    /**
     * Array counterpart of feedByteBuffer with the same drop rules: no input buffer within 10 ms,
     * or more bytes than the buffer holds, loses the chunk.
     */
    public void feedBytes(byte[] bytes, int size, long pts) {
        if (!isAcceptingInput()) {
            // 不在接收状态时，直接抛弃
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(10 * 1000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffers()[index];
                input.clear();
                if (bytes != null) {
                    try {
                        input.put(bytes);
                    } catch (BufferOverflowException e) {
                        codec.queueInputBuffer(index, 0, 0, pts, 0);
                        return;
                    }
                }
                codec.queueInputBuffer(index, 0, size, pts, 0);
                signalInput();
            }
        } catch (Exception e) {
        }
    }
}
