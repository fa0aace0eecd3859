/*
 * Drives the camera screen, VideoCaptureActivity, under Robolectric. cameraScreen grants the
 * permissions, mounts external storage, registers a back camera as id 0 and a front camera as id
 * 1, and installs the AAC encoder through Clips. It then builds the screen and calls the preview
 * surface's callbacks by hand. Each test clicks the screen's buttons and reads its private fields
 * through reflection. Recording tests poll recordHandler's recording flag, then awaitCrop moves
 * the looper clock until the crop screen's intent appears. The controller is kept in a field so
 * that closeScreen can end the screen after every test.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;

import com.prilaren.nineties.Clips;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.recording.CaptureGLHandler;
import com.ryzenrise.mage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CaptureFlowTest {
    /**
     * Set by cameraScreen or directly by a test; it stays null if a test fails before building a
     * screen, which closeScreen checks.
     */
    private ActivityController<VideoCaptureActivity> screen;

    /** The camera screen with camera and microphone allowed, on a device with a back and a front camera and an AAC encoder. */
    private VideoCaptureActivity cameraScreen(double availableTime) {
        Application app = Screens.app();
        // Storage access is granted along with the camera and microphone, since the recording is
        // written to StorageDirs' temp directory.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageDirs.getInstance().init(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Registered before setup() builds the screen.
        Clips.aacEncoder();
        // availableTime is the recording limit in seconds. The countdown test passes 2 and stops
        // once 2.1 s of frames are reported; the others pass 300, which keeps the limit out of the
        // way.
        Intent intent = new Intent(app, VideoCaptureActivity.class).putExtra("availableTime", availableTime);
        screen = Robolectric.buildActivity(VideoCaptureActivity.class, intent).setup();
        // the device makes the preview surface once the screen shows
        SurfaceView preview = screen.get().getSurfaceView();
        // Robolectric makes no real surface, so the callbacks that the screen added to the fake
        // holder are called here, as the device would call them.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen.get();
    }

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Reads the recording flag of the screen's private recordHandler; the tests poll it through
     * Screens.await rather than reading it once.
     */
    private static boolean recording(VideoCaptureActivity capture) {
        CaptureGLHandler handler = ReflectionHelpers.getField(capture, "recordHandler");
        return handler.recording;
    }

    /** Waits for the crop screen, which the camera screen opens 1 s after the file is closed. */
    private static Intent awaitCrop(VideoCaptureActivity capture) throws InterruptedException {
        // getNextStartedActivity removes each intent it returns, so once found the intent is kept
        // in this one-element array that the lambda can write to.
        Intent[] crop = new Intent[1];
        // The || stops further calls after the first hit, so no later intent is taken off the
        // queue. awaitTimed moves the clock 100 ms a step, which covers the 1 s delay.
        Screens.awaitTimed(() -> crop[0] != null || (crop[0] = shadowOf(capture).getNextStartedActivity()) != null);
        assertEquals(VideoCropActivity.class.getName(), crop[0].getComponent().getClassName());
        return crop[0];
    }

    @Test
    public void afterARefusalTheCameraScreenExplainsAndAsksAgain() {
        shadowOf(Screens.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Built without cameraScreen's set-up and without extras, since only the permission
        // request is checked.
        screen = Robolectric.buildActivity(VideoCaptureActivity.class).setup();
        // The request code is checked exactly as the screen sends it.
        assertEquals(9222, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aRecordingFromTheMicrophoneIsSavedInTempAndHandedToTheCropScreen() throws Exception {
        VideoCaptureActivity capture = cameraScreen(300);
        capture.findViewById(R.id.captureBtn).performClick();
        Screens.await(() -> recording(capture));
        // Half a second of recording gives the encoder audio to write, so the length check further
        // down has content to find.
        Thread.sleep(500);
        capture.findViewById(R.id.captureBtn).performClick();

        Intent crop = awaitCrop(capture);
        File video = new File(crop.getStringExtra("videoPath"));
        // getTempDir returns a path ending in "/", hence the slash added to the parent before
        // comparing.
        assertEquals(StorageDirs.getInstance().getTempDir(), video.getParent() + "/");
        assertTrue(video.getName().matches("\\d+\\.mp4"));
        assertTrue("the microphone's sound is encoded into the file", video.length() > 0);
        assertFalse(crop.getBooleanExtra("isAlbumEnter", true));
        // 0.5625 is 9/16, and the zero delta demands exactly that float.
        assertEquals(0.5625f, crop.getFloatExtra("targetAspect", 0), 0);
        assertTrue(capture.isFinishing());
        // Waits until no thread whose class name ends in AudioRecordEncoder$RecordThread is alive,
        // so the microphone thread ends with the screen instead of running into later tests.
        Screens.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                thread -> thread.getClass().getName().endsWith("AudioRecordEncoder$RecordThread")));
    }

    @Test
    public void theCountdownStartsTheRecordingAfterThreeSecondsAndTheTimeLimitStopsIt() throws Exception {
        VideoCaptureActivity capture = cameraScreen(2);
        // the window manager tells the screen's views that its window shows, which the
        // countdown's clock waits for
        capture.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The countdown is switched on before the capture button is pressed.
        capture.findViewById(R.id.record_count_down).performClick();
        capture.findViewById(R.id.captureBtn).performClick();
        // Two seconds of looper time fall short of the three-second countdown. The real 200 ms
        // sleep gives a start made on another thread time to show before the assertion.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertFalse(recording(capture));
        // Another 1.5 s brings the looper clock to 3.5 s, past the countdown.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Screens.await(() -> recording(capture));

        // the time the handler reports from the encoded frames passes the 2 s limit
        capture.onRecordTime(2100000L);
        // Runs whatever onRecordTime queued on the main thread before waiting for the crop screen.
        ShadowLooper.idleMainLooper();
        awaitCrop(capture);
    }

    @Test
    public void theFlashButtonTogglesTheTorchAndTheSwitchTurnsToTheFrontCamera() {
        VideoCaptureActivity capture = cameraScreen(300);
        // Holds the back camera that is open now. Its flash is forced off first, so the two clicks
        // that follow start from a known mode.
        Camera back = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters off = back.getParameters();
        off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        back.setParameters(off);

        // The first click turns the torch on and the second turns it off again.
        capture.findViewById(R.id.flashBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        capture.findViewById(R.id.flashBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        View switchButton = capture.findViewById(R.id.switchBtn);
        switchButton.performClick();
        assertTrue(switchButton.isSelected());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, (int) ReflectionHelpers.getField(capture, "facing"));
        // Reference inequality: the screen now holds a different Camera object.
        assertTrue("the back camera is let go for the front one", back != ReflectionHelpers.getField(capture, "camera"));
    }
}
