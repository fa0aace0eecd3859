/*
 * Checks how VideoDecoder tracks the keyframe range around its position, using a MediaExtractor
 * shadow whose seek snaps back to keyframes at 0, 1.5 s and 3 s. The test prepares a 4 s clip,
 * seeks to 2 s and decodes until a frame comes back. It then decodes on to end of stream, checking
 * the range's start and end at each stage.
 */
package com.prilaren.nineties.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.export.MediaKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecoderRulesTest.KeyframeExtractor.class)
public class DecoderRulesTest {

    /** A clip with keyframes at 0, 1.5 s and 3 s: a seek lands on the keyframe at or before it. */
    @Implements(MediaExtractor.class)
    public static class KeyframeExtractor extends ShadowMediaExtractor {
        private long sampleTime;

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Worked example: seeking to 2,000,000 gives 1,500,000, 3,200,000 gives 3,000,000, and
            // 1,000,000 gives 0.
            sampleTime = timeUs >= 3000000L ? 3000000L : timeUs >= 1500000L ? 1500000L : 0;
        }

        @Implementation
        protected long getSampleTime() {
            return sampleTime;
        }
    }

    @Test
    public void aSeekDecodesFromTheKeyframeBeforeItAndTheEndOfStreamClosesTheLastRange() throws Exception {
        String clip = Clips.video(Screens.app(), "keyframes.mp4", 4000000L).getPath();
        VideoDecoder decoder = new VideoDecoder(MediaKind.VIDEO, clip, true);
        // The surface callback does nothing; only the decoder's times are checked.
        decoder.prepare(1, (SurfaceTexture texture) -> { });
        assertEquals(0L, decoder.getRangeStartUs());
        // Right after prepare, the range runs from the first keyframe to the next one, 0 to 1.5 s.
        assertEquals(1500000L, decoder.getRangeEndUs());

        decoder.seekTo(2000000L);
        while (!decoder.decodeFrame()) {
            // the codec has not handed the frame back yet
        }
        // A seek to 2 s decodes from the 1.5 s keyframe, so the frame is at 1.5 s and the range
        // moves to 1.5-3 s.
        assertEquals(1500000L, decoder.getPresentationTimeUs());
        assertEquals(1500000L, decoder.getRangeStartUs());
        assertEquals(3000000L, decoder.getRangeEndUs());
        assertFalse(decoder.isEndOfStream());

        // the clip's one sample is used up, so the next frame ends the stream at the duration
        for (int i = 0; i < 50 && !decoder.isEndOfStream(); i++) {
            decoder.decodeFrame();
        }
        assertTrue(decoder.isEndOfStream());
        // At end of stream the time is set to the clip's 4 s duration, and the last range closes
        // as 3-4 s.
        assertEquals(4000000L, decoder.getPresentationTimeUs());
        assertEquals(3000000L, decoder.getRangeStartUs());
        assertEquals(4000000L, decoder.getRangeEndUs());
        decoder.release();
    }
}
