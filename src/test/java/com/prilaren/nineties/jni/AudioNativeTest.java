/*
 * Runs the native audio mixer and cropper on PCM WAV files that wav writes into a per-test
 * temporary folder, so every expected sample follows from the constant left and right values
 * written. Sound start and duration are in microseconds, the same unit readFrame and seekTo take.
 * Each test releases the native object it made in a finally block.
 */
package com.prilaren.nineties.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.attachment.model.SoundAttachment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** native-lib's mixer and cropper on WAV files made here (44.1 kHz stereo, as the app plays). */
@RunWith(RobolectricTestRunner.class)
public class AudioNativeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static {
        try {
            // its static block loads FFmpeg and native-lib, as at the app's start
            Class.forName(MyApplication.class.getName());
        } catch (ClassNotFoundException e) {
            // Rethrowing as an AssertionError makes the test class fail while it loads, instead of
            // each native call failing later.
            throw new AssertionError(e);
        }
    }

    /** A WAV file of `seconds` whose left samples are `left` and right samples `right`. */
    private File wav(double seconds, short left, short right) throws IOException {
        int frames = (int) (seconds * 44100);
        // Each frame is two 16-bit samples, 4 bytes, after a 44-byte header; 1 s gives 44100
        // frames (the cast truncates) and 44 + 176400 = 176444 bytes, every field little-endian as
        // RIFF requires.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts all bytes after its own 8 (36 + data), then a 16-byte fmt chunk:
        // format 1, 2 channels, 44100 Hz, byte rate 44100 * 4, block align 4, 16 bits, then the
        // data length.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            b.putShort(left).putShort(right);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static SoundAttachment sound(File file, long startUs, long durationUs) {
        SoundAttachment sound = new SoundAttachment();
        sound.path = file.getPath();
        sound.setStart(startUs);
        sound.setDuration(durationUs);
        return sound;
    }

    /**
     * index counts samples, not bytes: 0 is the first frame's left, 1 its right, 2 the second
     * frame's left.
     */
    private static short sample(byte[] frame, int index) {
        return ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getShort(index * 2);
    }

    @Test
    public void theMixSumsTheSoundsWhereTheyOverlapAndLeavesOutHiddenOnes() throws IOException {
        AudioMixer mixer = new AudioMixer();
        try {
            SoundAttachment a = sound(wav(1, (short) 1000, (short) -1000), 0, 1_000_000);
            SoundAttachment b = sound(wav(1, (short) 300, (short) 300), 500_000, 500_000);
            b.volume = 2f;
            assertEquals(0, mixer.addSound(a));
            assertEquals(0, mixer.addSound(b));
            assertEquals(2, mixer.getAudioCount());

            byte[] early = mixer.readFrame(100_000);
            assertEquals(1024 * 4, early.length);
            assertEquals(1000, sample(early, 0));
            assertEquals(-1000, sample(early, 1));

            byte[] both = mixer.readFrame(600_000);
            // At 600 ms both sounds play and b's volume of 2 doubles it before summing: 1000 + 2 *
            // 300 = 1600 left, -1000 + 2 * 300 = -400 right.
            assertEquals(1600, sample(both, 0));
            assertEquals(-400, sample(both, 1));

            // The flag reaches the mixer only through updateSoundParam, after which a's 1000 is
            // heard alone.
            b.hidden = true;
            mixer.updateSoundParam(b);
            assertEquals(1000, sample(mixer.readFrame(600_000), 0));

            byte[] after = mixer.readFrame(1_200_000);
            assertEquals(0, sample(after, 0));
        } finally {
            mixer.release();
        }
    }

    @Test
    public void aMovedSoundPlaysFromItsNewPlace() throws IOException {
        AudioMixer mixer = new AudioMixer();
        try {
            SoundAttachment a = sound(wav(0.5, (short) 700, (short) 700), 0, 500_000);
            mixer.addSound(a);
            // The new start reaches the mixer through updateSoundTime: 100 ms is then silent and
            // 2.1 s, inside 2 s to 2.5 s, plays 700.
            a.setStart(2_000_000);
            mixer.updateSoundTime(a);
            assertEquals(0, sample(mixer.readFrame(100_000), 0));
            assertEquals(700, sample(mixer.readFrame(2_100_000), 0));
        } finally {
            mixer.release();
        }
    }

    @Test
    public void theCropperMeasuresReadsAndDrawsAFile() throws IOException {
        AudioCropper cropper = new AudioCropper(wav(2, (short) 1200, (short) -800).getPath());
        try {
            assertEquals(2.0, cropper.getDuration(), 0.001);
            short[] waveform = cropper.getPcmSamples(0, 1_000_000, 10);
            // Ten points over the first second come back as 20 values, the first pair being the
            // file's left 1200 and right -800.
            assertEquals(20, waveform.length);
            assertArrayEquals(new short[]{1200, -800}, new short[]{waveform[0], waveform[1]});

            // 10 ms before the end leaves about 441 frames, some 1764 bytes, less than one
            // 1024-frame read, so this read is short and the next returns null.
            cropper.seekTo(1_990_000);
            byte[] last = cropper.readFrame();
            assertTrue(last.length < 1024 * 4);
            assertNull(cropper.readFrame());
        } finally {
            cropper.release();
        }
    }

    @Test
    public void anUnreadableFileIsRefused() throws IOException {
        File notAudio = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(notAudio)) {
            out.write("not a sound".getBytes());
        }
        AudioCropper cropper = new AudioCropper(notAudio.getPath());
        assertEquals(0, cropper.getDuration(), 0);
        assertNull(cropper.readFrame());

        AudioMixer mixer = new AudioMixer();
        SoundAttachment sound = sound(notAudio, 0, 1_000_000);
        assertTrue(mixer.addSound(sound) < 0);
        assertEquals(-1, (int) sound.groupId);
        mixer.release();
    }
}
