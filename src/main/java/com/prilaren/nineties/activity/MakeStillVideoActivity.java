/*
 * Turns one still image into an MP4 clip. The image is loaded from the intent's path and shown
 * inside a frame of the chosen aspect ratio, where it can be rotated in 90° steps, panned, pinched
 * and twisted before export. The preview ImageView's matrix is the shared state: updateImageMatrix
 * rebuilds it from the rotation and frame, onTouch edits it in place, and exportVideo copies it
 * and rescales it to the output size. Export runs on a background thread, draws the transformed
 * bitmap once into a SurfaceTexture-backed texture, and encodes that frame repeatedly through an
 * EGL surface into the muxer before opening EditActivity with the file.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.RestartAppTipDialog;
import com.prilaren.nineties.gpuimage.GlUtils;
import com.prilaren.nineties.media.encoder.FrameSource;
import com.prilaren.nineties.media.gl.EglCore;
import com.prilaren.nineties.media.gl.GlSurface;
import com.prilaren.nineties.media.gl.NormalRenderer;
import com.prilaren.nineties.media.muxer.Mp4Muxer;
import com.prilaren.nineties.util.BitmapUtil;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.LayoutUtil.FloatRect;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.widget.OverlayFrameView;
import com.prilaren.nineties.widget.SeekBar;
import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.DecimalFormat;

public class MakeStillVideoActivity extends ScreenStateAppCompatActivity implements
        View.OnClickListener,
        View.OnTouchListener {
    private ImageView previewImage;
    private ImageView scaleTypeButton;
    private SeekBar durationSeekBar;
    private OverlayFrameView overlayFrame;
    private RelativeLayout loadingViewGroup;
    private AVLoadingIndicatorView loadingView;

    private TextView durationText;

    private String imagePath;
    private Bitmap bitmap;
    /**
     * Clockwise rotation applied to the bitmap; onClick keeps it to 0, 90, 180 or 270.
     */
    private int rotationDegrees;
    /**
     * Output width divided by height: 0.5625 is 9:16, 1.7777778 is 16:9 and 1 is square.
     */
    private float targetAspect;
    /**
     * Screen rect, as origin and size in pixels, where the preview sits; exportVideo scales from
     * this size to the export size.
     */
    private FloatRect frame;
    /**
     * When false, updateImageMatrix uses fillRectOutside and gestures are handled; when true, it
     * uses fitRectInside and onTouch ignores events.
     */
    private boolean fillMode;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer id at index 0 on the previous event, used to skip a pan when the primary finger
     * changes.
     */
    private float activePointerId;
    /**
     * Second finger's position at the previous two-finger event, the starting point for the next
     * pinch or twist step.
     */
    private float secondTouchX, secondTouchY;

    private final int MODE_SQUARE = 1;
    private final int MODE_PORTRAIT = 2;
    private final int MODE_LANDSCAPE = 3;

    private Matrix transformMatrix = new Matrix();
    /**
     * Starts at MODE_PORTRAIT whatever targetAspect the intent gave, so the first tap on the scale
     * button always switches to 16:9.
     */
    private int scaleTypeIndex = MODE_PORTRAIT;

    private DecimalFormat secondsFormat = new DecimalFormat("#.#");

    /**
     * Output size in pixels, recomputed from targetAspect on every export.
     */
    private int exportWidth = 720;
    private int exportHeight = 720;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_still_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Defaults to 9:16 when the caller passes no ratio.
        targetAspect = getIntent().getFloatExtra("targetAspect", 0.5625F);
        imagePath = getIntent().getStringExtra("imagePath");

        bitmap = BitmapUtil.loadBitmap(imagePath);
        // A failed decode ends the activity before any view is bound, so the later methods can
        // rely on bitmap being non-null.
        if (bitmap == null) {
            ToastUtil.showShortToast("Fail to decode bitmap");
            finish();
            return;
        }

        bindViews();
        // Must follow bindViews, because it lays out previewImage and overlayFrame and builds the
        // first image matrix.
        updateFrame();

        hideSystemUi();

        durationSeekBar.setEnableHint(true);
        // The range is in seconds; exportVideo turns the shown value into microseconds.
        durationSeekBar.setRange(1.0F, 10.0F);
        durationSeekBar.setListener((view, value) -> updateDurationText(view, value));

        // Shows the starting duration at once, since the seek bar itself is only moved to 3 by the
        // runnable posted 50 ms later.
        durationText.setText("3s");
        durationSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                durationSeekBar.setShownValue(3);
            }
        }, 50);

        AnalyticsTracker.logEvent("Enter_photo_page");
    }

    private void bindViews() {
        previewImage = findViewById(R.id.imageView);
        overlayFrame = findViewById(R.id.overlayFrame);
        durationSeekBar = findViewById(R.id.seek_bar);
        loadingViewGroup = findViewById(R.id.loading_view_group);
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        findViewById(R.id.rotate).setOnClickListener(this);

        scaleTypeButton = findViewById(R.id.scaleTypeBtn);
        scaleTypeButton.setOnClickListener(this);

        durationText = findViewById(R.id.tv_duration_seconds);
    }

    /**
     * Recomputes the preview frame for the current targetAspect and places the image and overlay
     * in it; runs at start and after every aspect change.
     */
    private void updateFrame() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // Available height is the real display height minus 147 dp, and the frame is fitted into
        // the screen width by that height at targetAspect.
        float layoutHeight = displayMetrics.heightPixels - ScreenUtil.dpToPx(147);
        frame = LayoutUtil.fitRectInside(
                ScreenUtil.getScreenWidth(),
                layoutHeight,
                targetAspect
        );

        // The frame's origin becomes the preview's margins, so preview-local coordinates are the
        // parent's coordinates shifted by frame.x and frame.y.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.leftMargin = (int) frame.x;
        layoutParams.topMargin = (int) frame.y;
        layoutParams.width = (int) frame.width;
        layoutParams.height = (int) frame.height;
        previewImage.setLayoutParams(layoutParams);
        previewImage.setImageBitmap(bitmap);

        overlayFrame.setFrame(frame);
        overlayFrame.setMoveFrame(frame);
        overlayFrame.setOnTouchListener(this);
        // Rebuilding the matrix here discards any gesture edits, because the frame size has
        // changed.
        updateImageMatrix();
    }

    /**
     * Builds the base preview matrix: rotate the bitmap, shift it back into positive coordinates,
     * then scale and offset it onto the rect computed for the frame. For a 400×300 bitmap at 90°,
     * setRotate maps (x, y) to (−y, x), so x spans −300..0; postTranslate(300, 0) moves it to
     * 0..300 by 0..400, and imageWidth and imageHeight become 300 and 400 to match.
     */
    private void updateImageMatrix() {
        float imageAspect = (float)bitmap.getWidth() / bitmap.getHeight();

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // At 90 or 270 degrees the rotated image's width and height trade places, so the aspect is
        // inverted and the sizes are swapped.
        if (rotationDegrees %180 !=0 ){
            imageAspect = 1/imageAspect;
            imageWidth = bitmap.getHeight();
            imageHeight = bitmap.getWidth();
        }
        FloatRect dst;
        // The destination rect is in frame-local coordinates, frame.width by frame.height, so
        // dst.x and dst.y offset the image within the frame.
        if (fillMode) {
            dst = LayoutUtil.fitRectInside(frame.width, frame.height, imageAspect);
        } else {
            dst = LayoutUtil.fillRectOutside(frame.width, frame.height, imageAspect);
        }
        transformMatrix.setRotate(rotationDegrees);
        if (rotationDegrees == 90) transformMatrix.postTranslate(bitmap.getHeight(), 0);
        else if (rotationDegrees == 180) transformMatrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
        else if (rotationDegrees == 270) transformMatrix.postTranslate(0, bitmap.getWidth());

        // Per-axis scaling maps the rotated image size onto the dst size, and is applied after the
        // rotation and its shift.
        transformMatrix.postScale(dst.width / imageWidth, dst.height / imageHeight);
        transformMatrix.postTranslate(dst.x, dst.y);

        previewImage.setImageMatrix(transformMatrix);
    }

    /**
     * Hides the status and navigation bars; from API 19 the sticky immersive flag is added so the
     * bars hide again after being swiped in.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else  if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.nextBtn:
                exportVideo();
                break;
            case R.id.rotate:
                // Adds 90 degrees and wraps 270 back to 0, then rebuilds the matrix, which drops
                // any gesture transform.
                rotationDegrees = (rotationDegrees + 90) % 360;
                updateImageMatrix();
                break;
            case R.id.scaleTypeBtn:
                // Cycles square → 9:16 → 16:9 → square, updating the button icon and then
                // re-laying out the frame.
                if (scaleTypeIndex == MODE_SQUARE) {
                    scaleTypeIndex = MODE_PORTRAIT;
                    targetAspect = 0.5625F;
                    scaleTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_9x16));
                } else if (scaleTypeIndex == MODE_PORTRAIT) {
                    scaleTypeIndex = MODE_LANDSCAPE;
                    targetAspect = 1.7777778F;
                    scaleTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_16x9));
                } else {
                    scaleTypeIndex = MODE_SQUARE;
                    targetAspect = 1f;
                    scaleTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_1x1));
                }
                updateFrame();
                break;
        }
    }

    /**
     * Applies gestures on the overlay straight to the preview matrix; returns true to keep
     * receiving the gesture, or false in fill mode so events are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fillMode) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // When a second finger lands, its position is stored as the start for the two-finger step.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            secondTouchX = event.getX(1);
            secondTouchY = event.getY(1);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1) {
                // Two fingers: move, scale and rotate the image around the fingers' midpoint
                float x2 = event.getX(1);
                float y2 = event.getY(1);

                // Each move compares the previous finger pair with the current one; the midpoints
                // are shifted by the frame origin so the pivot is in preview coordinates.
                float startCenterX = (lastTouchX + secondTouchX) / 2;
                float startCenterY = (lastTouchY + secondTouchY) / 2;
                startCenterX -= frame.x;
                startCenterY -= frame.y;

                float endCenterX = (x + x2) / 2;
                float endCenterY = (y + y2) / 2;
                endCenterX -= frame.x;
                endCenterY -= frame.y;

                float distStart = distanceBetween(lastTouchX, lastTouchY, secondTouchX, secondTouchY);
                float distEnd = distanceBetween(x, y, x2, y2);

                // Pans by the midpoint's movement, then scales and rotates around the new
                // midpoint. Fingers going from 100 px to 150 px apart give a scale of 1.5, and a
                // change in their line's angle from 10° to 25° rotates by 15°.
                previewImage.getImageMatrix().postTranslate(endCenterX - startCenterX, endCenterY - startCenterY);

                float scale = distEnd / distStart;
                previewImage.getImageMatrix().postScale(scale, scale, endCenterX, endCenterY);

                float angleStart = angleBetween(lastTouchX, lastTouchY, secondTouchX, secondTouchY);
                float angleEnd = angleBetween(x, y, x2, y2);

                previewImage.getImageMatrix().postRotate(angleEnd - angleStart, endCenterX, endCenterY);
                previewImage.invalidate();

                // The current second-finger position becomes the start of the next move; the first
                // finger's position is stored below in lastTouchX and lastTouchY.
                secondTouchX = x2;
                secondTouchY = y2;
            } else {
                // Pans with one finger only when the primary pointer is the same as on the
                // previous event, so a switch of fingers does not make the image jump.
                if (event.getPointerId(0) == activePointerId) {
                    previewImage.getImageMatrix().postTranslate(x - lastTouchX, y - lastTouchY);
                    previewImage.invalidate();
                }
            }
        }
        // Updated on every event, downs and ups included, so each move is measured from the latest
        // position.
        lastTouchX = x;
        lastTouchY = y;
        activePointerId = event.getPointerId(0);
        return true;
    }

    /**
     * Euclidean distance, used for the pinch ratio.
     */
    private float distanceBetween(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle of the line from the second point to the first, converted from atan2 radians to
     * degrees, so it lies between −180 and 180.
     */
    private float angleBetween(float x1, float y1, float x2, float y2) {
        return (float)(Math.atan2(y1 - y2, x1 - x2) * 180 / Math.PI);
    }

    /**
     * Shows at most one decimal place: 2.5 becomes "2.5s" and 3.0 becomes "3s".
     */
    private void updateDurationText(SeekBar seekBar, float newValue) {
        durationText.setText(secondsFormat.format(newValue) + "s");
    }

    /**
     * Does anything only on first launch; the dialog's action marks the app as launched and then
     * ends the process.
     */
    private void showExitConfirm() {
        if (PrefsManager.getInstance().isFirstLaunchApp()) {
            new RestartAppTipDialog(this, new ActionListener() {
                @Override
                public void onAny() {
                    PrefsManager.getInstance().setNotFirstLaunchApp();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }).show();
        }
    }

    /**
     * Computes the output size and matrix on the UI thread, then builds and encodes the clip in
     * the background and either hands the file to EditActivity or reports the failure on the UI
     * thread.
     */
    private void exportVideo() {
        AnalyticsTracker.logEvent("Photo_page_done");
        exportWidth = 720;
        exportHeight = 720;
        // Ratios under 0.9 give 720×1280, ratios over 1.1 give 1280×720, and anything in between
        // gives 720×720.
        if (targetAspect < 0.9) {
            exportHeight = 1280;
        } else if (targetAspect > 1.1) {
            exportWidth = 1280;
        }
        // Copies the preview matrix with its gesture edits and scales it from frame size to export
        // size; a 360-pixel-wide frame exported at width 720 gives a factor of 2.
        transformMatrix.set(previewImage.getImageMatrix());
        transformMatrix.postScale(
                (float)exportWidth / frame.width,
                (float)exportHeight / frame.height);

        // Duration in microseconds, so 3 seconds gives 3,000,000.
        long endTime = (long)(1000000 * durationSeekBar.getShownValue());
        loadingViewGroup.setVisibility(View.VISIBLE);
        loadingView.show();

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name comes from the current time in the temp dir, and any existing
                    // file with that name is removed first.
                    final File path = new File(StorageDirs.getInstance().getTempDir() +
                            System.currentTimeMillis() + ".mp4");
                    if (path.exists()) {
                        path.delete();
                    }

                    Mp4Muxer muxer;
                    // If the muxer or its video track can't be set up, the loader is hidden and
                    // showExitConfirm runs instead of the failure toast.
                    try {
                        muxer = new Mp4Muxer(path.getPath());
                        muxer.setVideoTrack(new FrameSource(exportWidth, exportHeight, 24, muxer));
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.hide();
                                }
                                if (loadingViewGroup != null) {
                                    loadingViewGroup.setVisibility(View.INVISIBLE);
                                }

                                showExitConfirm();
                            }
                        });
                        return;
                    }

                    // The EGL context is created here and released on each exit path that follows.
                    EglCore eglCore = new EglCore(null, 1);
                    GlSurface inputSurface;
                    try {
                        // The track's input surface becomes the EGL window surface that frames are
                        // drawn into; if this fails, the muxer and EGL context are released before
                        // returning.
                        Surface surface = muxer.getVideoTrack().getInputSurface();
                        inputSurface = new GlSurface(eglCore, surface, false);
                    } catch (Exception e) {
                        muxer.release(false);
                        eglCore.release();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.hide();
                                }
                                if (loadingViewGroup != null) {
                                    loadingViewGroup.setVisibility(View.INVISIBLE);
                                }

                                showExitConfirm();
                            }
                        });
                        return;
                    }
                    // Started only after the track and the EGL surface exist.
                    muxer.start();

                    NormalRenderer gpuImageOESInputFilter = null;
                    SurfaceTexture mSurfaceTexture = null;
                    Surface surface = null;
                    try {
                        // The context must be current before the renderer and the texture are
                        // created.
                        inputSurface.makeCurrent();
                        gpuImageOESInputFilter = new NormalRenderer(false);
                        int oesTextureID = GlUtils.createTexture();
                        float[] matrix = new float[16];

                        // The bitmap is drawn once through a Canvas onto a Surface backed by this
                        // SurfaceTexture. updateTexImage then latches that image into the texture,
                        // and getTransformMatrix fills the texture matrix that is reused for every
                        // frame.
                        mSurfaceTexture = new SurfaceTexture(oesTextureID);
                        mSurfaceTexture.setDefaultBufferSize(exportWidth, exportHeight);
                        surface = new Surface(mSurfaceTexture);
                        Canvas canvas = surface.lockCanvas(null);
                        // White fills any part of the output that the transformed image does not
                        // cover.
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, transformMatrix, null);
                        surface.unlockCanvasAndPost(canvas);
                        mSurfaceTexture.updateTexImage();
                        mSurfaceTexture.getTransformMatrix(matrix);

                        // Encode the same still frame every 40 ms until the chosen duration is reached
                        for (long time = 0; time <= endTime; time += 40000L) {
                            // Each pass redraws the same texture at the next timestamp. Because
                            // the loop includes endTime, 3,000,000 µs yields 76 frames, from 0 to
                            // 3,000,000 in steps of 40,000.
                            inputSurface.makeCurrent();
                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                            gpuImageOESInputFilter.setClearColor(Color.WHITE);
                            gpuImageOESInputFilter.drawTexture(matrix, oesTextureID);
                            // The loop counts in microseconds, and the value passed here is
                            // multiplied by 1000.
                            inputSurface.setPresentationTime(time * 1000);
                            inputSurface.swapBuffers2();
                            // After the buffer swap, the track's writeFrame is called once for
                            // each frame.
                            muxer.getVideoTrack().writeFrame();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                        }
                    } catch (Throwable t) {
                        // On a render failure, each object created so far is released, and the
                        // error is rethrown to the outer handler, which shows the failure toast.
                        muxer.release(false);
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.release();
                        }
                        if (surface != null) {
                            surface.release();
                        }
                        if (gpuImageOESInputFilter != null) {
                            gpuImageOESInputFilter.release();
                        }
                        inputSurface.release();
                        eglCore.release();
                        throw t;
                    }
                    // On success, the same objects are released after the muxer is stopped.
                    muxer.stop(true);
                    mSurfaceTexture.release();
                    surface.release();
                    gpuImageOESInputFilter.release();
                    inputSurface.release();
                    eglCore.release();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.hide();
                            }
                            if (loadingViewGroup != null) {
                                loadingViewGroup.setVisibility(View.INVISIBLE);
                            }

                            AnalyticsTracker.logEvent("Enter_editpage");
                            // EditActivity receives the clip path, a start time and angle of 0,
                            // the end time in microseconds and the chosen ratio; this activity
                            // then finishes.
                            Intent intent = new Intent(MakeStillVideoActivity.this, EditActivity.class);
                            intent.putExtra("videoPath", path.getPath());
                            intent.putExtra("startTime", 0);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("angle", 0);
                            intent.putExtra("targetAspect", targetAspect);
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (Throwable t) {
                    // Failures here are logged, the loading view is hidden and a message is shown.
                    Log.e("MakeStillVideoActivity", "run: ", t);
                    // Also reached by errors rethrown from the render loop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.hide();
                            }
                            if (loadingViewGroup != null) {
                                loadingViewGroup.setVisibility(View.INVISIBLE);
                            }
                            ToastUtil.showShortToast("Fail to export video");
                        }
                    });
                }
            }
        });
    }
}
