/*
 * One test turns a 64 by 48 red PNG into a still video and follows it to the edit screen. It opens
 * MakeStillVideoActivity with the photo as imagePath and records the initial transform matrix. It
 * then drags the photo 30 px right, sets the length slider to 2 and presses Next. It polls for the
 * started intent, then checks the end time, that the output sits in the temp directory, and that
 * the exported matrix carries the drag scaled to export pixels.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.widget.SeekBar;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.util.LayoutUtil.FloatRect;
import com.ryzenrise.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StillVideoFlowTest {

    @Test
    public void aPhotoBecomesAStillVideoOfTheChosenLengthThatTheEditScreenOpens() throws Exception {
        android.app.Application app = Screens.app();
        // External storage is marked mounted before StorageDirs is initialised, so the directory
        // it resolves is usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageDirs.getInstance().init(app);
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MakeStillVideoActivity.class).putExtra("imagePath", photo.getPath());
        MakeStillVideoActivity still = Robolectric.buildActivity(MakeStillVideoActivity.class, intent).setup().get();
        // Idling 100 ms lets the screen finish placing the photo before the initial matrix is
        // captured.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float[] placed = new float[9];
        // placed holds the matrix before the drag; the final assertion compares against it.
        ReflectionHelpers.<Matrix>getField(still, "transformMatrix").getValues(placed);
        // the user moves the photo 30 px to the right in the frame
        View frameView = still.findViewById(R.id.overlayFrame);
        frameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frameView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 100, 0));
        frameView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 130, 100, 0));
        ((SeekBar) still.findViewById(R.id.seek_bar)).setShownValue(2);
        still.findViewById(R.id.nextBtn).performClick();

        Intent edit = null;
        // Polls up to 200 times at 25 ms, about 5 s, and idles the looper each round, because the
        // edit intent arrives asynchronously after export.
        for (int i = 0; i < 200 && edit == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            edit = shadowOf(still).getNextStartedActivity();
        }
        assertNotNull("the edit screen is opened", edit);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2000000L, edit.getLongExtra("endTime", 0));
        File video = new File(edit.getStringExtra("videoPath"));
        assertTrue(video.getPath().startsWith(StorageDirs.getInstance().getTempDir()));
        assertTrue("the muxer made the file", video.isFile());
        float[] drawn = new float[9];
        ReflectionHelpers.<Matrix>getField(still, "transformMatrix").getValues(drawn);
        // toExport converts frame pixels to export pixels: for example, with an export width of
        // 1080 and a frame width of 540 the factor is 2, so a placed x of 10 moved by 30 gives 40
        // frame px and an expected 80 in the drawn matrix.
        float toExport = ReflectionHelpers.<Integer>getField(still, "exportWidth") / ReflectionHelpers.<FloatRect>getField(still, "frame").width;
        // A tolerance of 0.5 px absorbs rounding from the scaling.
        assertEquals("the frame is drawn where the user moved the photo", (placed[Matrix.MTRANS_X] + 30) * toExport, drawn[Matrix.MTRANS_X], 0.5f);
    }
}
