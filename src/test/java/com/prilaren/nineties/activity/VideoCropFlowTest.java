/*
 * Tests the video crop screen as opened from the album: a rotated wide crop, flags dragged on the
 * timeline, a clip longer than ten minutes, and a decoder that fails to configure. cropScreen
 * makes a clip of the given length in microseconds with Clips.video, opens the screen with
 * isAlbumEnter set and idles 700 ms. The tests then tap buttons and read the extras of the started
 * edit intent. Clips.close runs after each test, and the decoder test also calls it between its
 * two launches.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.dialog.RestartAppTipDialog;
import com.prilaren.nineties.util.ScreenUtil;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoCropFlowTest {

    @After
    public void closeScreen() throws InterruptedException {
        Clips.close();
    }

    private static VideoCropActivity cropScreen(long durationUs) throws Exception {
        File video = Clips.video(Screens.app(), "album.mp4", durationUs);
        Intent intent = new Intent(Screens.app(), VideoCropActivity.class)
                .putExtra("videoPath", video.getPath()).putExtra("isAlbumEnter", true);
        VideoCropActivity crop = Clips.open(VideoCropActivity.class, intent);
        // Idling 700 ms lets the screen's posted start-up work run before the test begins tapping.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return crop;
    }

    @Test
    public void aRotatedWideCropReachesTheEditScreenWithItsTimesAngleAspectAndPlacement() throws Exception {
        // 4000000 µs is a 4 s clip.
        VideoCropActivity crop = cropScreen(4000000L);
        // One tap on size and one on rotate are what the checks below expect to produce an aspect
        // of 16/9 and an angle of 90.
        crop.findViewById(R.id.size_btn).performClick();
        crop.findViewById(R.id.rotate_btn).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        crop.findViewById(R.id.done_btn).performClick();

        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // No flag was moved, so the range is the whole clip, from 0 to 4000000.
        assertEquals(0L, edit.getLongExtra("startTime", -1));
        assertEquals(4000000L, edit.getLongExtra("endTime", -1));
        assertEquals(90, edit.getIntExtra("angle", 0));
        assertEquals(16f / 9, edit.getFloatExtra("targetAspect", 0), 1e-4);
        float[] placement = edit.getFloatArrayExtra("videoPos");
        // a quarter turn: the x axis goes to y, so the first column reads (0, s)
        assertEquals(0f, placement[0], 1e-4);
        assertTrue(placement[1] > 0);
        assertTrue(crop.isFinishing());
    }

    /** Drags a flag from one screen x to another, moving once more after the layout pass as a finger does. */
    private static void drag(View flag, float fromX, float toX) {
        // The finger stays at y 10, and event times run 0, 10, 20 and 30 ms.
        flag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        flag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        flag.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        flag.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void theFlagsDraggedOnTheTimelineTrimTheClipThatDoneSends() throws Exception {
        // A 12 s clip makes thirds and sixths of the timeline come out as whole seconds.
        VideoCropActivity crop = cropScreen(12000000L);
        // the timeline runs from 35dp to the width less 35dp, and each flag's inner edge marks it
        float start = ScreenUtil.dpToPx(35), width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(70);
        // The left flag is picked up 15 dp left of the timeline start and dropped 15 dp left of
        // the one-third mark, keeping the same offset, so the start becomes 12 s × 1/3 = 4 s.
        drag(crop.findViewById(R.id.cut_left_flag), start - ScreenUtil.dpToPx(15), start + width / 3 - ScreenUtil.dpToPx(15));
        // The right flag moves from the timeline end to the five-sixths mark, so the end becomes
        // 12 s × 5/6 = 10 s.
        drag(crop.findViewById(R.id.cut_right_flag), start + width, start + width * 5 / 6);
        crop.findViewById(R.id.done_btn).performClick();

        Intent edit = shadowOf(crop).getNextStartedActivity();
        // A tolerance of 150000 µs, 0.15 s, allows for pixel-to-time rounding.
        assertEquals(4000000L, edit.getLongExtra("startTime", -1), 150000);
        assertEquals(10000000L, edit.getLongExtra("endTime", -1), 150000);
    }

    @Test
    public void aRangeOverTenMinutesShowsTheWarningAndStays() throws Exception {
        // 700000000 µs is 700 s, more than the 600 s of ten minutes.
        VideoCropActivity crop = cropScreen(700000000L);
        crop.findViewById(R.id.done_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof com.prilaren.nineties.dialog.WarningDialog && warning.isShowing());
        // Null here shows the warning kept the user on this screen.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void aDecoderThatCannotStartShowsTheRestartTipOnTheFirstLaunchOnly() throws Exception {
        // a device whose video decoder refuses its configuration
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException("no decoder");
            }
        }));
        cropScreen(4000000L);
        // The tip does not appear synchronously, so await polls until the latest dialog is a
        // RestartAppTipDialog.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof RestartAppTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Clips.close();

        // The first-launch flag is cleared and shown dialogs are reset, so the final check sees
        // only what the second launch showed.
        PrefsManager.getInstance().setNotFirstLaunchApp();
        ShadowDialog.reset();
        cropScreen(4000000L);
        Clips.close();
        // Idling after close lets any posted dialog appear before the shown dialogs are inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof RestartAppTipDialog));
    }
}
