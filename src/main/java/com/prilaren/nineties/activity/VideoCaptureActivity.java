/*
 * Runs a full-screen camera screen that shows a preview from the legacy Camera API, records clips
 * through a CaptureGLHandler running on its own looper thread, and then opens the crop screen.
 * onCreate starts that thread through run() and waits on a latch until the handler exists, so the
 * later sendMessage calls find a handler. The lifecycle methods, the surface callbacks and the
 * buttons drive recording by sending the integer codes declared below. The camera field is shared
 * by all of these paths: openCamera does nothing while a camera is held, and releaseCamera clears
 * the field so that the next onResume opens a camera again. onRecordTime and openCropPage post
 * their view updates to the main thread.
 */
package com.prilaren.nineties.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.RestartAppTipDialog;
import com.prilaren.nineties.event.RestartAppEvent;
import com.prilaren.nineties.recording.CaptureGLHandler;
import com.prilaren.nineties.util.CameraUtils;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.PermissionUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.TimeFormatUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.widget.CountDownView;
import com.ryzenrise.mage.R;

import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCaptureActivity extends ScreenStateAppCompatActivity
        implements SurfaceHolder.Callback, View.OnClickListener, Runnable{

    // Message codes sent to the capture handler
    private static final int RECORD_INIT = 0;
    private static final int RECORD_UNINIT = 1;
    private static final int RECORD_RESET = 2;
    private static final int RECORD_START = 3;
    private static final int RECORD_PAUSE = 4;
    private static final int RECORD_EXIT = 5;

    /**
     * Limit in seconds, read from the "availableTime" extra with a default of 300. onRecordTime
     * compares it with the elapsed time converted to seconds.
     */
    public double maxDuration;
    /**
     * Asked for as 24 fps. openCamera replaces it with the rate CameraUtils picks, passing and
     * receiving thousandths of a frame per second (24 becomes 24000).
     */
    public int frameRate = 24;
    /**
     * onCreate first reads this from the intent, and initPreviewSize then overwrites it with the
     * screen's width divided by its height (1080x1920 gives 0.5625).
     */
    public float targetAspect;

    public float[] transformMatrix;//预览图像和屏幕之间的变换矩阵

    private LayoutUtil.SizeF screenSize;
    private LayoutUtil.FloatRect frameSize;

    /**
     * Starts on the back camera. switchCamera flips it, and openCamera opens the first camera that
     * matches it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Held in portrait order (width not larger than height) after the swap in openCamera. It stays
     * null if CameraUtils finds no size.
     */
    private Camera.Size previewSize;//最终得到的PreviewSize


    private ImageView closeBtn;
    private View captureBtn;
    private TextView durationLabel;
    private TextView maxDurationLabel;
    private View allMask;

    /**
     * Has a count of one: run() counts it down after it creates recordHandler, and onCreate blocks
     * on it until then.
     */
    private CountDownLatch handlerReady = new CountDownLatch(1);

    /**
     * Created on the looper thread in run() and set back to null there once Looper.loop returns.
     * Only surfaceDestroyed checks it for null.
     */
    private CaptureGLHandler recordHandler;

    private CountDownView countDownView;
    private ImageView recordCountDownBtn;
    private LinearLayout countDownMask;
    /**
     * Toggled by the record_count_down button. While true, starting a recording first runs a
     * 3-second countdown, but pausing still happens at once.
     */
    private boolean countDownEnabled;


    /**
     * Every branch reads recording before the handler has acted on the message, so each one works
     * from the state before the toggle. Example: when idle, the button becomes selected, the close
     * button is hidden, and either the countdown runs or RECORD_START is sent.
     */
    private void toggleRecord(View btn) {
        AnalyticsTracker.logEvent("Camera_page_shoot");
        // Clearing the flag at each new start lets onRecordTime stop the next recording when it
        // reaches the limit.
        if (!recordHandler.recording)
            maxReached = false;
        btn.setSelected(!recordHandler.recording);
        closeBtn.setVisibility(recordHandler.recording ? View.VISIBLE : View.INVISIBLE);

        // Nothing is sent to the handler on this path. The listener set up in initCountDown sends
        // RECORD_START when the 3 seconds run out.
        if (countDownEnabled && !recordHandler.recording){
            countDownMask.setVisibility(View.VISIBLE);
            countDownView.countDownFrom(3L);
            countDownView.start();
        }else {
            if (!recordHandler.recording){
                captureBtn.setBackground(getResources().getDrawable(R.drawable.selector_camera_recode_pause));
            }else {
                captureBtn.setBackground(getResources().getDrawable(R.drawable.selector_camera_recode));
            }
            // Because recording still holds the old state, this sends the opposite action:
            // RECORD_PAUSE while recording and RECORD_START while idle.
            recordHandler.sendMessage(recordHandler.obtainMessage(recordHandler.recording ? RECORD_PAUSE : RECORD_START));
        }
    }

    /**
     * Hides the navigation bar, using immersive-sticky mode from KitKat onward and low-profile
     * mode on older versions.
     */
    private  void setFullscreen(Window window) {
        final View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        else
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Puts the same flags back on every change of system UI visibility, so bars that the user
        // brings up are hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(code);
            }
        });
    }

    /**
     * Switches only between torch and off. Any other flash mode leaves the parameters and the icon
     * as they are. A null mode means the camera reports no flash support, so it shows a toast and
     * changes nothing.
     */
    private void toggleFlash(View btn){
        if (camera != null){
            Camera.Parameters p = camera.getParameters();
            String curMode = p.getFlashMode();
            if (curMode == null) {
                ToastUtil.showShortToast("flash not supported");
                return;
            }
            if (curMode.equals(Camera.Parameters.FLASH_MODE_TORCH)){
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ((ImageView) btn).setImageDrawable(getResources().getDrawable(R.drawable.selector_camera_light_off));
            }else if (curMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ((ImageView) btn).setImageDrawable(getResources().getDrawable(R.drawable.selector_camera_light_on));
            }
            // setParameters throws if the camera rejects the new flash mode.
            try {
                camera.setParameters(p);
            } catch (Exception ignored) {
                // The camera kept its previous mode, so the icon goes back to match it.
                if (curMode.equals(Camera.Parameters.FLASH_MODE_TORCH)){
                    ((ImageView) btn).setImageDrawable(getResources().getDrawable(R.drawable.selector_camera_light_on));
                }else if (curMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
                    ((ImageView) btn).setImageDrawable(getResources().getDrawable(R.drawable.selector_camera_light_off));
                }
            }
        }
    }

    /**
     * allMask starts invisible and has a click listener that matches no branch in onClick. Once
     * openCropPage shows it, it takes taps over the controls and does nothing with them.
     */
    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        maxDurationLabel = findViewById(R.id.maxDurationLabel);

        findViewById(R.id.switchBtn).setOnClickListener(this);
        findViewById(R.id.flashBtn).setOnClickListener(this);
        captureBtn = findViewById(R.id.captureBtn);
        captureBtn.setOnClickListener(this);
        durationLabel = findViewById(R.id.durationLabel);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        allMask = findViewById(R.id.all_mask);
        allMask.setVisibility(View.INVISIBLE);
        allMask.setOnClickListener(this);

        countDownView = findViewById(R.id.take_count_down);
        recordCountDownBtn = findViewById(R.id.record_count_down);
        recordCountDownBtn.setOnClickListener(this);
        countDownMask = findViewById(R.id.take_count_down_mask);

        // A tap on the preview asks for autofocus. Any exception, such as one thrown when no
        // preview is running, is ignored.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null){
                    try {
                        camera.autoFocus(null);
                    }catch (Exception e){
                    }
                }
            }
        });
    }

    /**
     * The completion listener hides the mask, shows the pause icon and sends RECORD_START. It is
     * set up only after the latch wait in onCreate, so recordHandler already exists when it runs.
     */
    private void initCountDown() {
        countDownView.countDownFrom(3L);
        countDownView.setTimeFormat("s");
        countDownView.setOnTimeCompleteListener(new CountDownView.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                countDownView.stop();
                countDownMask.setVisibility(View.GONE);
                captureBtn.setBackground(getResources().getDrawable(R.drawable.selector_camera_recode_pause));
                recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_START));
            }
        });
    }

    /**
     * Fits a frame of targetAspect inside the screen size and builds transformMatrix from the
     * frame and the screen. The resize of frameView goes through runOnUiThread, which runs it at
     * once when called on the main thread.
     */
    private void initPreviewSize() {
        targetAspect = (float) ScreenUtil.getScreenWidth() / ScreenUtil.getScreenHeight();

        screenSize = new LayoutUtil.SizeF(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        frameSize = LayoutUtil.fitSizeInside(screenSize, targetAspect);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View frameView = VideoCaptureActivity.this.findViewById(R.id.frameView);
                frameView.getLayoutParams().width = (int) frameSize.width;
                frameView.getLayoutParams().height = (int) frameSize.height;
                frameView.setLayoutParams(frameView.getLayoutParams());
            }
        });
        transformMatrix = LayoutUtil.toGlMatrix(frameSize, screenSize);
    }

    /**
     * Switching from back to front needs a front camera; without one nothing changes. The old
     * camera must be released first, because openCamera returns at once while a camera is held.
     * RECORD_RESET then tells the handler about the new camera.
     */
    private void switchCamera(){
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK){
            if (!hasFrontCamera()){
                return;
            }
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }else {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        releaseCamera();
        openCamera();
        recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_RESET));
    }

    /**
     * A device with exactly one camera is treated as having no front camera. With zero cameras the
     * loop does not run and the method returns false.
     */
    private  boolean hasFrontCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 1) {
            return false;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);

            // Discard all cameras except the front camera
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Does nothing if a camera is already open. If no camera matches facing, or opening it fails,
	 * Camera.open() tries the default camera. If that fails too, the method shows a toast and
	 * finishes the activity.
	 */
	private void openCamera(){
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                } catch (Exception ignored) {
                }
                break;
            }
        }
        if (camera == null)
            try {
                camera = Camera.open();
            }catch (Exception ignored){}
        if (camera == null){
            ToastUtil.showLongToast("Unable to open camera, check if camera permission granted");
            finish();
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // Example: frameRate 24 asks for 24000. If the helper returns 30000, frameRate becomes 30.
        frameRate = CameraUtils.chooseFixedPreviewFps(p, frameRate * 1000) / 1000;
        p.setRecordingHint(true);
        // Screen height is passed before width to match the camera's landscape sizes. A 1920x1080
        // result is then swapped to portrait, giving 1080x1920.
        previewSize = CameraUtils.choosePreviewSize(p, ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth());
        if(previewSize != null && previewSize.width > previewSize.height){
            int tmp = previewSize.width;
            previewSize.width = previewSize.height;
            previewSize.height = tmp;
        }
        camera.setParameters(p);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Portrait (ROTATION_0) gets 90 degrees and ROTATION_270 gets 180. Other rotations keep
        // the camera's current display orientation.
        if (display.getRotation() == Surface.ROTATION_0) {
            camera.setDisplayOrientation(90);
        }else if (display.getRotation() == Surface.ROTATION_270){
            camera.setDisplayOrientation(180);
        }
    }

    /**
     * Stops the preview before releasing the camera. It then clears the field so that openCamera
     * can open a camera again.
     */
    private void releaseCamera(){
        if (camera != null){
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void enableCountDown() {
        recordCountDownBtn.setImageResource(R.drawable.selector_camera_count_down_on);
        countDownEnabled = true;
    }

    private void disableCountDown() {
        recordCountDownBtn.setImageResource(R.drawable.selector_camera_count_down_off);
        countDownEnabled = false;
    }

    /**
     * The order of steps matters. The views must exist before the extras fill the labels, and the
     * surface callback is added before the looper thread starts. The main thread then blocks until
     * recordHandler exists, and only then is the countdown set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture);
        Log.e("===========", "camera:11111111");

        initViews();
        targetAspect = getIntent().getFloatExtra("targetAspect", 1);
        // The label cuts off the fraction of the limit, so 59.9 is shown as "59s".
        maxDuration = getIntent().getDoubleExtra("availableTime", 300);
        maxDurationLabel.setText("max duration: " + (int)maxDuration + "s");

        initPreviewSize();


        surfaceView.getHolder().addCallback(this);
        new Thread(this).start();
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        initCountDown();

        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        AnalyticsTracker.logEvent("Enter_camera_page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // run() clears recordHandler only after its looper stops.
        recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_EXIT));

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the screen is not in the foreground. onResume opens it again.
        releaseCamera();
    }

    /**
     * When permission is granted, the camera is opened and RECORD_INIT is sent here.
     * surfaceCreated sends nothing while camera is null, so this call is needed. When permission
     * is refused, the activity opens the app settings and closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionUtil.hasCameraPermissions(this)){
            ToastUtil.showShortToast("Permission is needed to capture videos");
            PermissionUtil.openAppSettings(this);
            finish();
        }else {
            try {
                openCamera();
                recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_INIT));
            } catch (Exception e) {
                ToastUtil.showShortToast("11111");
            }
        }
    }

    /**
     * Delivered on the main thread, so the dialog can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartAPP(RestartAppEvent event) {
        restartApp();
    }

    /**
     * The dialog appears only on first launch. Any action in it marks the app as launched and ends
     * the process. On later launches this does nothing.
     */
    private void restartApp() {
        if (PrefsManager.getInstance().isFirstLaunchApp())
            new RestartAppTipDialog(this, new ActionListener() {
                @Override
                public void onAny() {
                    PrefsManager.getInstance().setNotFirstLaunchApp();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }).show();
    }

    /**
     * Without camera permission, it asks for it, and the rest of the setup continues in
     * onRequestPermissionsResult. With permission, it opens the camera and sends RECORD_RESET.
     * Autofocus runs one second later, and only if a camera is open by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionUtil.hasCameraPermissions(this)){
            Log.e("===========", "camera:666666");
            PermissionUtil.requestCameraPermissions(this);
        }else {
            openCamera();
            recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_RESET));
        }
        setFullscreen(getWindow());
        try {
            closeBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (camera != null)
                            camera.autoFocus(null);
                    }catch (Exception ignored){}
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * The check means the expression sends RECORD_PAUSE. The capture button's background is left
     * unchanged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (recordHandler.recording) {
            captureBtn.setSelected(!recordHandler.recording);
            recordHandler.sendMessage(recordHandler.obtainMessage(recordHandler.recording ? RECORD_PAUSE : RECORD_START));
        }
    }

    /**
     * Body of the background thread. The handler must be created after Looper.prepare so that it
     * belongs to this thread's looper. Counting down the latch releases onCreate, and Looper.loop
     * blocks until the looper quits.
     */
    @Override
    public void run() {
        Looper.prepare();
        recordHandler = new CaptureGLHandler(this);
        handlerReady.countDown();
        Looper.loop();
        recordHandler = null;
    }

    /**
     * Skipped while no camera is open. In that case onRequestPermissionsResult sends RECORD_INIT
     * after permission is granted.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_INIT));
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * Checks for null because the looper thread sets recordHandler to null once its loop ends.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (recordHandler != null) {
            recordHandler.sendMessage(recordHandler.obtainMessage(RECORD_UNINIT));
        }
    }

    /**
     * Last whole second shown on the label. It starts at -1 so that the first call always updates
     * the label.
     */
    private long lastSecond = -1;
    /**
     * Makes the limit stop a recording only once. toggleRecord clears it when a new recording
     * starts.
     */
    private boolean maxReached = false;
    /**
     * The time is in microseconds. Example: 300,500,000 gives 300.5 s, which is over a 300 s
     * limit, so a click on the capture button pauses the recording on the UI thread. The label
     * changes only when the whole second changes, so readings of 12.3 s and 12.9 s both leave it
     * at 12.
     */
    public void onRecordTime(long time) {
        double seconds = time * 1.0 / 1000000;
        if (!maxReached && recordHandler.recording && seconds > maxDuration){
            maxReached = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoCaptureActivity.this.onClick(captureBtn);
                }
            });
        }
        if ((int) seconds == lastSecond) return;
        lastSecond = (long) seconds;
        // The posted runnable reads lastSecond when it runs, not when it is posted, so it can show
        // a newer second.
        durationLabel.post(new Runnable() {
            @Override
            public void run() {
                durationLabel.setText(TimeFormatUtil.formatDuration(lastSecond));
            }
        });
    }

    /**
     * Does nothing without an open camera. If binding the texture or starting the preview fails,
     * it shows a toast and closes the screen.
     */
    public void startPreview(SurfaceTexture surfaceTexture){
        if(camera == null)  return;
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.showShortToast("Camera error, Try again later.");
            finish();
        }
    }

    /**
     * On the main thread, it shows the blocking mask and clears the timer. One second later it
     * opens VideoCropActivity with a fixed aspect of 0.5625, the video path and isAlbumEnter set
     * to false, then finishes this screen.
     */
    public void openCropPage(final String videoPath) {
        durationLabel.post(new Runnable() {
            @Override
            public void run() {
                allMask.setVisibility(View.VISIBLE);
                durationLabel.setText(null);
                ThreadUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VideoCaptureActivity.this, VideoCropActivity.class);
                        intent.putExtra("targetAspect", 0.5625f);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("isAlbumEnter", false);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        });
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Sends each click to its action by view id. The switch button stays selected while the front
     * camera is in use. Ids with no branch, such as all_mask, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.switchBtn) {
            switchCamera();
            v.setSelected(facing == Camera.CameraInfo.CAMERA_FACING_FRONT );
        }else if(v.getId() == R.id.captureBtn){
            toggleRecord(v);
        }else if(v.getId() == R.id.closeBtn){
            AnalyticsTracker.logEvent("Camera_page_cancel");
            finish();
        }else if(v.getId() == R.id.flashBtn){
            toggleFlash(v);
        } else if (v.getId() == R.id.record_count_down) {
            AnalyticsTracker.logEvent("Camera_page_Countdown");
            if (countDownEnabled)
                disableCountDown();
            else
                enableCountDown();
        }
    }
}
