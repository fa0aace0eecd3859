/*
 * Captures 44.1 kHz stereo 16-bit PCM on a dedicated recording thread and passes each non-empty
 * read to the inherited encode method, timestamped by getPTSUs. startCapture runs the base class
 * first and then starts a single recording thread. That thread loops on the inherited requestStop,
 * requestPause and syncLock state, and blocks on syncLock while paused.
 */
package com.prilaren.nineties.media.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.prilaren.nineties.media.encoder.BaseAudioEncoder;
import com.prilaren.nineties.muxer.MuxerWrapper;

import java.nio.ByteBuffer;

public class AudioEncoder extends BaseAudioEncoder {

    /**
     * Set on the first startCapture and cleared by stopCapture, so a later startCapture can start
     * a fresh thread; the null check stops repeated startCapture calls from starting a second one.
     */
    private AudioRecordThread recordThread = null;

    /**
     * Samples per channel per read; at stereo 16-bit one read is 1024 × 2 channels × 2 bytes =
     * 4096 bytes.
     */
    private static int frameSize = 1024;
    /**
     * Number of reads' worth of audio the recorder buffer holds by default.
     */
    private static int frameCount = 25;

    public AudioEncoder(MuxerWrapper muxer) throws Exception {
        super(muxer);
    }

    @Override
    public void startCapture() {
        super.startCapture();
        if (recordThread == null) {
            recordThread = new AudioRecordThread();
            recordThread.start();
        }
    }

    @Override
    public void stopCapture() {
        super.stopCapture();
        // Only drops the reference; the running thread leaves its loop once it sees requestStop.
        recordThread = null;
    }

    // Audio sources tried in this order until one initializes
    private static int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    private class AudioRecordThread extends Thread {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // The default is 4096 × 25 = 102400 bytes; if the device minimum is larger, e.g.
            // 110000, it becomes (107 + 1) × 1024 × 2 = 221184 bytes.
            int bufferSize = frameSize * 4 * frameCount;
            if (bufferSize < minBufferSize)
                bufferSize = ((minBufferSize / frameSize) + 1) * frameSize * 2;

            AudioRecord audioRecord = null;
            for (final int source : audioSources) {
                try {
                    audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    // A constructor that does not throw can still leave the recorder
                    // uninitialized, so the state is checked and the next source is tried.
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) audioRecord = null;
                } catch (final Exception e) {
                    audioRecord = null;
                }
                if (audioRecord != null) break;
            }

            // If no source initialized, the thread ends without capturing any audio.
            if (audioRecord == null) return;

            try {
                ByteBuffer buf = ByteBuffer.allocateDirect(frameSize * 4);
                int readBytes;
                audioRecord.startRecording();
                try {
                    while (!requestStop) {
                        while (!requestPause) {
                            buf.clear();
                            readBytes = audioRecord.read(buf, frameSize * 4);
                            if (readBytes > 0) {
                                // Reading into a ByteBuffer does not move its position, so the
                                // position is set to the byte count and flip turns that count into
                                // the limit the encoder reads up to.
                                buf.position(readBytes);
                                buf.flip();
                                encode(buf, readBytes, getPTSUs());
                            }
                        }
                        // The inner loop exits once requestPause is set; while isPaused is true
                        // the thread blocks on syncLock until notified, then rechecks both flags.
                        if (isPaused()) {
                            synchronized (syncLock) {
                                try {
                                    syncLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } finally {
                    // stop runs before release, and release runs even if startRecording or a read
                    // throws.
                    audioRecord.stop();
                }
            } finally {
                audioRecord.release();
            }
        }
    }

}
