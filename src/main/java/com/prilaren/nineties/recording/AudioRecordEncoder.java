/*
 * Captures microphone audio on its own thread and feeds it to the AudioEncoder base, which is
 * attached to an Mp4Muxer. start() launches the thread. The thread opens 44.1 kHz stereo 16-bit
 * PCM from the first audio source that initializes. It then reads fixed chunks and passes each one
 * to writeSamples with nextPresentationTimeUs(), steered by the inherited stopped, paused and lock
 * state.
 */
package com.prilaren.nineties.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.prilaren.nineties.media.encoder.AudioEncoder;
import com.prilaren.nineties.media.muxer.Mp4Muxer;

import java.nio.ByteBuffer;

public class AudioRecordEncoder extends AudioEncoder {

    private static int samplesPerBuffer = 1024;
    private static int bufferMultiplier = 25;
    private static int[] audioSources = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    private RecordThread recordThread = null;

    public AudioRecordEncoder(Mp4Muxer muxer) throws Exception {
        super(muxer);
    }

    @Override
    public void start() {
        super.start();
        // Prevents a second capture thread on repeated start(); stop() clears the field, so a
        // later start() makes a new one.
        if (recordThread == null) {
            recordThread = new RecordThread();
            recordThread.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Only drops the reference; the thread itself ends when its loop sees stopped, and it then
        // stops and releases the recorder.
        recordThread = null;
    }

    private class RecordThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            AudioRecord record = null;
            int minBufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = samplesPerBuffer * 2 * 2 * bufferMultiplier;
            // The recorder buffer holds 25 chunks of 1024*2*2 bytes, which is 102400 bytes, unless
            // the device minimum is larger. In that case it rounds up: for example, a minimum of
            // 110000 gives (107 + 1) * 1024 * 2 = 221184.
            if (bufferSize < minBufferSize)
                bufferSize = ((minBufferSize / samplesPerBuffer) + 1) * samplesPerBuffer * 2;
            // try each audio source until one initializes
            for (final int src : audioSources) {
                try {
                    record = new AudioRecord(src, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    // A constructed recorder that did not reach STATE_INITIALIZED counts as a
                    // failure, the same as a thrown exception, and the next source is tried.
                    if (record.getState() != AudioRecord.STATE_INITIALIZED)
                        record = null;
                } catch (final Exception e) {
                    record = null;
                }
                if (record != null) break;
            }

            if (record == null)
                return;
            try {
                final ByteBuffer buf = ByteBuffer.allocateDirect(samplesPerBuffer * 2 * 2);
                int readBytes;
                record.startRecording();

                try {
                    while (!stopped) {

                        // Reads continue while not paused. Leaving this loop takes a pause, after
                        // which shouldWait() decides whether to block on lock until another thread
                        // notifies it.
                        while (!paused) {

                            buf.clear();
                            readBytes = record.read(buf, samplesPerBuffer * 2 * 2);
                            if (readBytes > 0) {

                                // read() fills the direct buffer without moving its position, so
                                // the position is set to the byte count and then flipped to expose
                                // exactly those bytes.
                                buf.position(readBytes);
                                buf.flip();
                                writeSamples(buf, readBytes, nextPresentationTimeUs());

                            }
                        }

                        if (shouldWait()) {
                            synchronized (lock) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } finally {
                    // The nested finally blocks stop the recorder before releasing it, even if a
                    // read throws.
                    record.stop();
                }
            } finally {
                record.release();
            }
        }
    }
}
