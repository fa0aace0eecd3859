package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return crop;
    }

    @Test
    public void aRotatedWideCropReachesTheEditScreenWithItsTimesAngleAspectAndPlacement() throws Exception {
        VideoCropActivity crop = cropScreen(4000000L);
        crop.findViewById(R.id.size_btn).performClick();
        crop.findViewById(R.id.rotate_btn).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        crop.findViewById(R.id.done_btn).performClick();

        Intent edit = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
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

    @Test
    public void aRangeOverTenMinutesShowsTheWarningAndStays() throws Exception {
        VideoCropActivity crop = cropScreen(700000000L);
        crop.findViewById(R.id.done_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof com.prilaren.nineties.dialog.WarningDialog && warning.isShowing());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
