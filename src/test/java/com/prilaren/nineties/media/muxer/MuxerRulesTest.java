/*
 * Checks the muxer's start and stop rules with one video and one audio track: the writer starts
 * only once both tracks are added and is closed only when the second of them reports stopping. The
 * private field muxer is read by reflection to see whether the writer is still open.
 */
package com.prilaren.nineties.media.muxer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.media.encoder.AudioEncoder;
import com.prilaren.nineties.media.encoder.FrameSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MuxerRulesTest {

    @Test
    public void theMuxerStartsWhenEveryTrackIsAddedAndStopsWhenTheLastOneEnds() throws Exception {
        File file = new File(Screens.app().getFilesDir(), "rules.mp4");
        Mp4Muxer muxer = new Mp4Muxer(file.getPath());
        FrameSource video = new FrameSource(64, 64, 24, muxer);
        AudioEncoder audio = new AudioEncoder(muxer);
        muxer.setVideoTrack(video);
        muxer.setAudioTrack(audio);
        try {
            // the video encoder's thread waits in addTrack until the audio track is there
            Thread videoAdded = new Thread(() -> muxer.addTrack(video, MediaFormat.createVideoFormat("video/avc", 64, 64)));
            videoAdded.start();
            // Still alive after 300 ms means addTrack is blocked waiting, not merely slow.
            videoAdded.join(300);
            assertTrue(videoAdded.isAlive());
            assertFalse(muxer.isStarted());

            // Adding the last track starts the muxer and lets the waiting thread return.
            muxer.addTrack(audio, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2));
            videoAdded.join(1000);
            assertFalse(videoAdded.isAlive());
            assertTrue(muxer.isStarted());

            muxer.onTrackStopped(video);
            assertNotNull("the audio track still writes", ReflectionHelpers.getField(muxer, "muxer"));
            muxer.onTrackStopped(audio);
            assertNull("the last track to end closes the file", ReflectionHelpers.getField(muxer, "muxer"));
        } finally {
            // Stopping both sources in finally ends their work even when an assertion fails.
            video.requestStop();
            audio.requestStop();
        }
    }
}
