/*
 * Robolectric tests drive the launch and home screens through their permission, camera and album
 * paths, checking which screen each tap or result starts next. Each test builds an activity with
 * setup(), which runs it through create, start and resume, and first grants permissions on the
 * shadow application where the path needs them. The test then reads the shadow activity's queue of
 * started intents to see where control went. The album test feeds picker results back by calling
 * onActivityResult directly through the pick helper, so no picker UI has to run.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.prilaren.nineties.Screens;
import com.ryzenrise.mage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    @Before
    public void setUp() {
        // The returned application is dropped; the call only makes sure whatever Screens.app()
        // prepares is in place before any activity in this class is built.
        Screens.app();
    }

    /**
     * Grants are recorded on the shadow application, so they must be made before the activity
     * under test checks them, that is, before buildActivity(...).setup().
     */
    private static void grant(String... permissions) {
        shadowOf(Screens.app()).grantPermissions(permissions);
    }

    @Test
    public void splashOpensHomeOnceStorageIsAllowed() {
        // Both storage permissions are held up front, so the splash has nothing to ask for and can
        // go straight on to home.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity removes the oldest started intent from the shadow's queue, so
        // each call consumes one intent and a second call sees the next one or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRefusedShowsTheTip() {
        // Nothing is granted here, so the splash starts out without storage access.
        ActivityController<SplashActivity> screen =
                Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = screen.get();
        // The system's answer is simulated by calling the callback directly with request code 1000
        // and a single denied result, which is what drives the screen into its refusal path.
        splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Fragment transactions are committed by posted work, so the looper must be idled before
        // findFragmentByTag can see the tip.
        ShadowLooper.idleMainLooper();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("permission"));
        Intent asked = shadowOf(splash).getNextStartedActivity();
        // The only started intent is the platform's permission request, and the null that follows
        // shows that nothing else, such as home, was started.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // recreated by the system, the restored tip shows its message again, under the one that
        // the repeated request shows
        screen.recreate();
        // After recreate() the controller holds a new activity whose fragment manager restored the
        // tagged tip; if no fragment carries that tag, the loop asserts nothing.
        for (Fragment tip : screen.get().getSupportFragmentManager().getFragments()) {
            if ("permission".equals(tip.getTag())) {
                // The cast relies on the restored tip being a DialogFragment whose dialog has
                // already been created by the recreate pass.
                TextView text = ((DialogFragment) tip).getDialog().findViewById(R.id.tip_text);
                assertTrue(text.getText().toString().contains("enable access permission"));
            }
        }
    }

    @Test
    public void takeVideoStartsTheCameraWithItsTargetAndTime() {
        // Camera, audio and storage are all held, so the tap can start capture without a
        // permission round trip.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_take_video_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCaptureActivity.class.getName(), next.getComponent().getClassName());
        // The limit travels as a double extra; a delta of 0 demands exactly 600.
        assertEquals(600d, next.getDoubleExtra("availableTime", 0), 0);
    }

    @Test
    public void homeWithoutPermissionsShowsTheNoPermissionDialog() {
        // No permissions are granted in this test, unlike the capture test above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 1002 with a denied camera result is what should bring up the dialog checked
        // below.
        main.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // getLatestDialog can be null when no dialog was ever shown, so the null check and the
        // isShowing check are combined into one assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void theAlbumSendsImagesToStillVideoVideosToCropAndRefusesTheRest() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the picker ignores a tap within 600 ms of the clock's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(R.id.home_edit_video_btn).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // Only the package prefix of the picker's activity is checked, not its exact class.
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib"));

        // Each pick consumes one started intent, so these checks depend on their order: the image
        // goes first, then the video, then the audio file.
        assertEquals(MakeStillVideoActivity.class.getName(), pick(main, "/sdcard/a.jpg", "image/jpeg").getComponent().getClassName());
        Intent crop = pick(main, "/sdcard/a.mp4", "video/mp4");
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/a.mp4", crop.getStringExtra("videoPath"));
        assertTrue(crop.getBooleanExtra("isAlbumEnter", false));

        // An audio file starts nothing, so pick returns null, and the refusal shows up as a dialog
        // instead.
        assertEquals(null, pick(main, "/sdcard/a.mp3", "audio/mpeg"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a one-item LocalMedia list with the path set as both path and real path, plus the
     * given mime type, and wraps it with PictureSelector.putIntentResult. It delivers the list
     * with request code 188 and result code -1 (RESULT_OK), then returns the next started intent,
     * or null when the result started nothing.
     */
    private static Intent pick(MainActivity main, String path, String mimeType) {
        LocalMedia media = LocalMedia.generateLocalMedia(main, path);
        media.setRealPath(path);
        media.setMimeType(mimeType);
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        main.onActivityResult(188, -1, PictureSelector.putIntentResult(list));
        return shadowOf(main).getNextStartedActivity();
    }
}
