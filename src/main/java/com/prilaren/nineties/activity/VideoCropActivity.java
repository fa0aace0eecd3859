/*
 * Lets the user trim a video, rotate it, switch the output frame between 1:1, 9:16 and 16:9, and
 * pan or zoom the picture inside that frame, then opens EditActivity with those choices. onCreate
 * reads the intent. loadVideoInfo reads the file's metadata and adds the preview and overlay
 * views, and setupTimeline places the two trim flags. Thumbnails are decoded on a background
 * thread, and the player is built on another background thread 500 ms later. All times are
 * microseconds; gestures and the fill or fit animations edit the player's projection matrix, which
 * is copied into transformMatrix and passed on by finishCrop.
 */
package com.prilaren.nineties.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.dialog.RestartAppTipDialog;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.WarningDialog;
import com.prilaren.nineties.event.RestartAppEvent;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.prilaren.nineties.video.player.VideoSurfaceView;
import com.prilaren.nineties.widget.OverlayFrameView;
import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a PlaybackListener it receives progress and end-of-range callbacks from
 * VideoPlayerController; both callbacks hand their view work to the main thread, through
 * runOnUiThread or a posted runnable.
 */
public class VideoCropActivity extends ScreenStateAppCompatActivity implements View.OnClickListener,
        VideoPlayerController.PlaybackListener {
    @BindView(R.id.progress_thumbnail_container)
    LinearLayout thumbnailContainer;
    @BindView(R.id.cut_left_flag)
    ImageView leftFlag;
    @BindView(R.id.cut_right_flag)
    ImageView rightFlag;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.end_time)
    TextView endTime;
    @BindView(R.id.total_time_text)
    TextView totalText;
    @BindView(R.id.left_mask)
    View leftMask;
    @BindView(R.id.right_mask)
    View rightMask;
    @BindView(R.id.play_flag)
    View playFlag;
    @BindView(R.id.content_view)
    RelativeLayout contentView;

    @BindView(R.id.done_btn)
    ImageView doneBtn;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.rotate_btn)
    ImageView rotateBtn;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.size_btn)
    ImageView sizeBtn;

    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;


    /**
     * Null until createPlayer's background thread constructs it, and set back to null by
     * finishCrop and onDestroy; click and touch handlers check it before use.
     */
    private VideoPlayerController player;
    private VideoSurfaceView previewView;
    private String videoPath;
    /**
     * Pixel length of the trim timeline, the screen width minus 70 dp; a time t maps to t /
     * durationUs * timelineWidth pixels.
     */
    private int  timelineWidth;
    /**
     * Selected range in microseconds; setupTimeline sets cropEnd to durationUs, and both are
     * recomputed from the flag positions while a flag is dragged.
     */
    private long cropStart;
    private long cropEnd;
    /**
     * Video length in microseconds, the metadata's millisecond value times 1000.
     */
    private long durationUs;
    /**
     * Rotation stored in the file's metadata; used only to swap videoWidth and videoHeight so they
     * describe the upright picture.
     */
    private int videoRotation;
    /**
     * Extra rotation chosen with the rotate button, always 0, 90, 180 or 270 degrees.
     */
    private int rotation;
    /**
     * Smallest allowed pixel gap between the flags, computed as the width of one microsecond and
     * truncated to int; for a 10,000,000 us video on a 1000 px timeline that is 0.0001, so 0.
     */
    private int minGap;
    private long currentPosition;

    /**
     * Upright video size from the metadata, after the rotation swap; used for the crop frame ratio
     * and the thumbnail widths.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Decoded thumbnails, appended by the loader thread and recycled by onDestroy; both sides
     * synchronize on the list itself.
     */
    private List<Bitmap> thumbnails;
    private Unbinder unbinder;
    private boolean fromAlbum;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float secondX;
    private float secondY;
    /**
     * Pointer id of the first pointer in the previous preview event, stored as a float and
     * compared with the int id of the current first pointer.
     */
    private float activePointerId;
    private boolean hasMoved;
    private OverlayFrameView overlayView;

    /**
     * Current zoom of the picture, used to turn pan distances in pixels into matrix units;
     * pinching multiplies both values, and fillFrame and fitFrame overwrite them.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Time of the last single-finger ACTION_UP on the preview, kept for double-tap detection.
     */
    private long lastTapTime;
    private boolean isPinching;
    /**
     * Records which of fillFrame or fitFrame ran last; a double tap calls the other one.
     */
    private boolean isFilled;

    /**
     * Width over height of the output frame; taken from the intent (9:16 by default) and changed
     * by the size button.
     */
    private float targetAspect;

    /**
     * Space the preview may use: the screen width by the screen height minus 185 dp, set in
     * setupClickListeners.
     */
    private LayoutUtil.SizeF containerFrame;
    /**
     * frame is the output rectangle the preview view is laid out to. moveFrame is whichever
     * rectangle was fitted to the container. alternateFrame is the other one, fitted inside it by
     * LayoutUtil.fitRectInsideOffset. The overlay receives moveFrame and frame.
     */
    private LayoutUtil.FloatRect moveFrame;
    private LayoutUtil.FloatRect frame;
    private LayoutUtil.FloatRect alternateFrame;

    private final int modeSquare = 1;
    private final int mode9x16   = 2;
    private final int mode16x9   = 3;

    /**
     * When true, updateCropFrame fits the output aspect to the container first and the video's
     * ratio inside that; when false it does the reverse.
     */
    private boolean aspectFirst  = true;
    /**
     * Column-major 4x4 copy of the player's projection matrix, refreshed after each handled
     * preview touch event and each animation step, and sent to EditActivity as videoPos.
     */
    private float[] transformMatrix = new float[16];
    /**
     * Starts at mode9x16 whatever targetAspect the intent gave, so the first press of the size
     * button always selects 16:9.
     */
    private int aspectMode = mode9x16;


    /**
     * Plays only the range cropStart to cropEnd and marks the play button as selected; does
     * nothing before the player exists or while it already plays.
     */
    private void startPlayback() {
        if (player == null || player.isPlaying()) return;
        player.play(cropStart, cropEnd);
        playBtn.setSelected(true);
    }


    /**
     * Pauses and rejects ranges over the length limit with a warning. Otherwise it releases the
     * player and preview renderer, opens EditActivity with the path, the range in microseconds,
     * the rotation in degrees, the output aspect and the transform matrix, and closes this screen.
     */
    private void finishCrop() {
        pausePlayback();

        // 600,000,000 us is 10 minutes, the same limit that updateTimeLabels marks in red.
        if (cropEnd - cropStart > 600000000) {
            new WarningDialog(this, getResources().getString(R.string.video_long_tips)).show();
            return;
        }

        // Blocks the main thread for 100 ms before the player is released.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both fields are nulled after release, so onDestroy, which checks for null, does not
        // release them a second time.
        if (player != null) {
            player.release();
            player = null;
        }
        if (previewView != null) {
            previewView.quitRender();
            previewView = null;
        }

        if (fromAlbum){
            AnalyticsTracker.logEvent("Album_page_Cut_length_done");
        } else {
            AnalyticsTracker.logEvent("Camera_page_Cut_length_done");
        }

        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("startTime", cropStart);
        intent.putExtra("endTime", cropEnd);
        intent.putExtra("angle", rotation);
        intent.putExtra("targetAspect", targetAspect);
        intent.putExtra("videoPos", transformMatrix);
        startActivity(intent);
        finish();
    }

    /**
     * Advances rotation by 90 degrees, wrapping 270 back to 0. setRotateM overwrites the whole
     * projection matrix, so any pan or zoom is dropped. updateCropFrame then lays out the frame
     * for the swapped ratio and starts fillFrame's animation, and sendFrame redraws the current
     * frame at once.
     */
    private void rotateVideo() {
        rotation += 90;
        rotation %= 360;
        Matrix.setRotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);
        updateCropFrame();
        previewView.sendFrame(player.getDecoder().getSurfaceTexture());
    }

    private void togglePlayback() {
        if (player == null) return;
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Cycles 1:1 to 9:16 to 16:9 and back to 1:1, updating the button icon, then lays out the
     * preview again through updateCropFrame. Analytics is logged only when the screen was not
     * opened from the album.
     */
    private void switchAspectRatio() {
        if (!fromAlbum){
            AnalyticsTracker.logEvent("camera_page_ratio");
        }
        if (aspectMode == modeSquare) {
            aspectMode = mode9x16;
            targetAspect = 9f / 16;
            sizeBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_9x16));
        } else if (aspectMode == mode9x16) {
            aspectMode = mode16x9;
            targetAspect = 16f / 9;
            sizeBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_16x9));
        } else {
            aspectMode = modeSquare;
            targetAspect = 1.0f;
            sizeBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_proportion_1x1));
        }

        updateCropFrame();

    }


    /**
     * Handles pan, pinch and double tap on the preview by editing the player's projection matrix
     * directly and redrawing with sendFrame. lastX, lastY and activePointerId are updated at the
     * end of each event, so each move is measured from the previous event rather than from the
     * touch-down point.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false before the player exists leaves these touches unhandled.
            if (null == player) return false;
            float x = event.getX();
            float y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hasMoved = false;
                isPinching = false;
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                secondX = event.getX(1);
                secondY = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Two or more fingers: pan by the movement of the midpoint between the first two
                // fingers, and zoom by the ratio of their distances.
                if (event.getPointerCount() > 1) {
                    isPinching = true;

                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float originX = (lastX + secondX) / 2 - previewView.getX();
                    float originY = (lastY + secondY) / 2 - previewView.getY();
                    float originX2 = (x + x2) / 2 - previewView.getX();
                    float originY2 = (y + y2) / 2 - previewView.getY();

                    float dis = distance(lastX, lastY, secondX, secondY);
                    float dis2 = distance(x, y, x2, y2);

                    // The midpoint shift is divided by the view size to get matrix units and
                    // negated; translateM multiplies on the right, so the shift is applied in the
                    // matrix's current scaled and rotated frame.
                    Matrix.translateM(player.getProjMatrix(), 0, -(originX2 - originX) / previewView.getWidth(), -(originY2 - originY) / previewView.getHeight(), 0);
                    // Example: fingers 200 px apart on the previous event and 300 px apart now
                    // give 1.5. scaleX and scaleY grow by the same factor, so later single-finger
                    // pans move the picture less per pixel.
                    float scale2 = dis2 / dis;

                    scaleX *= scale2;
                    scaleY *= scale2;
                    Matrix.scaleM(player.getProjMatrix(), 0, scale2, scale2, 1f);

                    previewView.sendFrame(player.getDecoder().getSurfaceTexture());

                    // Keep the second finger for the next move; the first finger is saved at the
                    // end of the method.
                    secondX = x2;
                    secondY = y2;
                } else if (event.getPointerId(0) == activePointerId) {

                    if (Math.abs(x - downX) > 30 || Math.abs(y - downY) > 30) {
                        hasMoved = true;
                    }
                    // Pixel movement becomes matrix units by dividing by the zoom and the view
                    // size; y is negated because screen y grows downward. Example: a 100 px drag
                    // to the right on a 1000 px wide view at scale 1 gives tx 0.1.
                    float tx = (x - lastX) / (scaleX * previewView.getWidth());
                    float ty = - (y - lastY) / (scaleY * previewView.getHeight());
                    float tt;
                    // The matrix already contains the rotation, so the screen-space step is turned
                    // into the rotated frame. At 90 degrees, tx 0.1 and ty 0 become tx 0 and ty
                    // -0.1; at 180 both flip sign.
                    if (rotation == 90) {
                        tt = tx;
                        tx = ty;
                        ty = -tt;
                    } else if (rotation == 180) {
                        tx = -tx;
                        ty = -ty;
                    } else if (rotation == 270) {
                        tt = tx;
                        tx = -ty;
                        ty = tt;
                    }
                    Matrix.translateM(player.getProjMatrix(), 0, tx, ty, 0);

                    previewView.sendFrame(player.getDecoder().getSurfaceTexture());
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Every up of a gesture that never moved with two fingers counts as a tap, drags
                // included, and lastTapTime is updated each time. With ups at 0, 150 and 300 ms,
                // the second and the third each toggle.
                if (!isPinching) {
                    // a double tap toggles between fill and fit
                    long tapTime = System.currentTimeMillis();
                    if (tapTime - lastTapTime <= 200) {
                        if (isFilled) {
                            fitFrame();
                        } else {
                            fillFrame();
                        }
                    }
                    lastTapTime = tapTime;
                }
            }
            // Saved for every event, the initial down included, so the next move measures from
            // here.
            lastX = x;
            lastY = y;
            activePointerId = event.getPointerId(0);

            // Keeps transformMatrix in step with the gesture, so finishCrop sends the latest
            // position.
            System.arraycopy(player.getProjMatrix(), 0, transformMatrix, 0, player.getProjMatrix().length);

            return true;
        }
    };

    /**
     * Euclidean distance between two points, in pixels.
     */
    private float distance(float x, float y, float x1, float y1) {
        return (float) Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
    }

    /**
     * Besides wiring the buttons, computes containerFrame, which loadVideoInfo's call to
     * updateCropFrame needs, so onCreate runs this first.
     */
    private void setupClickListeners() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        sizeBtn.setOnClickListener(this);
        loadingGroup.setOnClickListener(this); // intercept touch events
        containerFrame = new LayoutUtil.SizeF(ScreenUtil.getScreenWidth(),
                ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(185));
    }

    /**
     * From API 19, immersive sticky mode lets system bars that were swiped in hide again on their
     * own; onResume calls this each time the screen comes back.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Places the flags and time labels for the current range and installs the timeline's touch
     * handlers. Positions follow x = time / durationUs * timelineWidth, with the flags inset 20 dp
     * from the screen edges; this needs durationUs from loadVideoInfo.
     */
    private void setupTimeline() {
        timelineWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(70);
        minGap = (int) ((1.0f / durationUs) * timelineWidth);

        // No end has been chosen yet: select the whole video.
        if (cropEnd <= 0) {
            cropEnd = durationUs;
        }

        if (cropEnd - cropStart > 600000000) {
            totalText.setTextColor(0xffff0000);
        } else {
            totalText.setTextColor(0xff000000);
        }
        // Range length in seconds: microseconds divided by 1,000,000.
        totalText.setText(String.format(getString(R.string.crop_video_total), (float) (cropEnd - cropStart) / 1000000));
        endTime.setText(String.format("%.2f", (float) (cropEnd - cropStart) / 1000000));
        startTime.setText("0.00");
        final RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftFlag.getLayoutParams();
        final RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightFlag.getLayoutParams();
        // Example: with 20 s selected from 0 on a 1000 px timeline, leftStart is 0. cropEnd's
        // pixel equals timelineWidth, which is the screen width minus 70 dp, so rightEnd is 0 as
        // well, and both flags sit 20 dp from their edges.
        int leftStart = (int) ((float) cropStart / durationUs * timelineWidth);
        int rightEnd = ScreenUtil.getScreenWidth() - (int) ((float) cropEnd / durationUs * timelineWidth) - ScreenUtil.dpToPx(70);
        leftParams.leftMargin = leftStart + ScreenUtil.dpToPx(20);
        leftFlag.setLayoutParams(leftParams);
        rightParams.rightMargin = rightEnd + ScreenUtil.dpToPx(20);
        rightFlag.setLayoutParams(rightParams);
        playFlag.setX(leftFlag.getX());

        // let touches on the masks pass through
        leftMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        rightMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // move play position
        thumbnailContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player == null) return false;
                // Dragging on the thumbnail strip seeks to the touched time while it lies between
                // the flags. ACTION_DOWN has no break, so it pauses and then falls into the seek
                // code.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pausePlayback();
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (event.getX() >= leftFlag.getX() + ScreenUtil.dpToPx(15)
                                && event.getX() <= rightFlag.getX()) {
                            playFlag.setX(event.getX());
                            // Inverse of onProgress's placement: subtract the 35 dp offset, then
                            // scale pixels to microseconds.
                            currentPosition = (long) ((playFlag.getX() - ScreenUtil.dpToPx(35)) / timelineWidth * durationUs);
                            player.seekTo(currentPosition, 0);
                        }
                        break;
                }
                return true;
            }
        });

        // The left flag's margin is set to the raw screen x, kept at least 20 dp from the left
        // edge and left of the right flag by 15 dp plus minGap. The range is then read back from
        // both flags' x positions, the player seeks to the new start and the labels refresh.
        // ACTION_DOWN falls through into the move code, so the first touch also moves the flag.
        leftFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pausePlayback();
                        playFlag.setVisibility(View.INVISIBLE);

                        AnalyticsTracker.logEvent("Camera_page_Cut_length");
                    case MotionEvent.ACTION_MOVE:
                        float x =  event.getRawX();
                        if(x <= ScreenUtil.dpToPx(20)){
                            x = ScreenUtil.dpToPx(20);
                        }
                        if (x <= rightFlag.getX() - ScreenUtil.dpToPx(15) - minGap) {
                            leftParams.leftMargin = (int) x;
                            leftFlag.setLayoutParams(leftParams);

                            // The left flag is measured from 20 dp and the right flag from 35 dp;
                            // the right offset is 15 dp larger, the same 15 dp the bounds checks
                            // keep between the flags.
                            cropStart = (long) ((leftFlag.getX() - ScreenUtil.dpToPx(20)) / timelineWidth * durationUs);
                            cropEnd = (long) ((rightFlag.getX() - ScreenUtil.dpToPx(35)) / timelineWidth * durationUs);
                            player.seekTo(cropStart, 0);
                            updateTimeLabels();
                        }
                        break;
                    // On release the play marker reappears 15 dp right of the left flag.
                    case MotionEvent.ACTION_UP:
                        playFlag.setVisibility(View.VISIBLE);
                        playFlag.setX(leftFlag.getX() + ScreenUtil.dpToPx(15));
                        break;
                }
                return true;
            }
        });

        // Mirrors the left flag. Raw x is clamped to at most the screen width minus 35 dp and must
        // stay 15 dp plus minGap right of the left flag. The flag's right margin is derived from
        // x, and the player seeks to the new end so its frame is shown.
        rightFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pausePlayback();
                        playFlag.setVisibility(View.INVISIBLE);
                        AnalyticsTracker.logEvent("Camera_page_Cut_length");
                    case MotionEvent.ACTION_MOVE:
                        float x =  event.getRawX();
                        if (x >= ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(35)){
                            x = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(35);
                        }
                        if (x >= leftFlag.getX() + ScreenUtil.dpToPx(15) + minGap
                                && x <= ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(35)) {
                            // Example: on a 1080 px screen with 15 dp at 45 px and minGap 0, an x
                            // of 900 gives a right margin of 135 px.
                            rightParams.rightMargin = (int) (ScreenUtil.getScreenWidth() - x - ScreenUtil.dpToPx(15) - minGap);
                            rightFlag.setLayoutParams(rightParams);

                            cropStart = (long) ((leftFlag.getX() - ScreenUtil.dpToPx(20)) / timelineWidth * durationUs);
                            cropEnd = (long) ((rightFlag.getX() - ScreenUtil.dpToPx(35)) / timelineWidth * durationUs);
                            player.seekTo(cropEnd, 0);
                            updateTimeLabels();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        playFlag.setVisibility(View.VISIBLE);
                        playFlag.setX(leftFlag.getX() + ScreenUtil.dpToPx(15));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Decodes evenly spaced frames on a background thread, shrinks them and adds each to the strip
     * on the main thread as soon as it is ready. Each thumbnail is as wide as a 40 dp high image
     * of the video would be.
     */
    private void loadThumbnails() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                thumbnails = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);

                final float extraWidth = ScreenUtil.dpToPx(40) * videoWidth / videoHeight;
                // Example at 3 px per dp on a 1080 px screen with a 16:9 video: extraWidth is
                // about 213, frameCount is 990 / 213 + 1, about 5.65, and the loop takes 5 frames
                // at t, 2t, ... 5t, with t = durationUs / 5.65.
                float frameCount = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30)) / extraWidth + 1;
                float t = durationUs / frameCount;
                for (int i = 0; i + 1 < frameCount; i++) {
                    // OPTION_PREVIOUS_SYNC takes the nearest key frame at or before each requested
                    // time.
                    Bitmap b = retriever.getFrameAtTime((long) (t * (i + 1)), MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    if (b == null) break;
                    // Stops at the first frame that fails to decode, or once the activity is
                    // destroyed, recycling the frame just decoded.
                    if (isDestroyed()) {
                        b.recycle();
                        break;
                    }

                    final Bitmap thumb;
                    float maxSize = Math.max(b.getWidth(), b.getHeight());
                    // Frames whose longer side exceeds 150 px are redrawn at that size in RGB_565
                    // and the original is recycled; 1920x1080 gives a factor of 12.8 and a 150x84
                    // thumbnail.
                    if (maxSize > 150) {
                        float s = maxSize / 150;
                        int w = (int) (b.getWidth() / s);
                        int h = (int) (b.getHeight() / s);
                        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(temp);
                        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
                                new RectF(0, 0, w, h), null);
                        b.recycle();
                        thumb = temp;
                    } else {
                        thumb = b;
                    }
                    // Kept so onDestroy can recycle it; the lock is the same one onDestroy takes.
                    synchronized (thumbnails) {
                        thumbnails.add(thumb);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView iv = new ImageView(VideoCropActivity.this);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // thumbnailContainer is null after onDestroy's unbind, so late posts
                            // skip the add.
                            if (thumbnailContainer != null) {
                                thumbnailContainer.addView(iv, new LinearLayout.LayoutParams(
                                        (int) extraWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                            iv.setImageBitmap(thumb);
                        }
                    });
                }
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Shows the range length and the absolute start and end in seconds, in red above 600 s, the
     * limit finishCrop enforces.
     */
    private void updateTimeLabels() {
        long duration = cropEnd - cropStart;

        if (duration > 600000000) {
            totalText.setTextColor(0xffff0000);
        } else {
            totalText.setTextColor(0xff000000);
        }
        totalText.setText(String.format(getString(R.string.crop_video_total), duration / 1000000f));
        startTime.setText(String.format("%.2f", (float) cropStart / 1000000));
        endTime.setText(String.format("%.2f", (float) cropEnd / 1000000));
    }

    /**
     * Reads rotation, size and duration from the file and, on success, adds the preview and
     * overlay views and lays them out. Returns false when the file cannot be opened or width,
     * height or duration is missing; onCreate then closes the screen.
     */
    private boolean loadVideoInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            return false;
        }
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String videoWidthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        if (TextUtils.isEmpty(videoWidthStr)
                || TextUtils.isEmpty(videoHeightStr)
                || TextUtils.isEmpty(durationStr)) {
            ToastUtil.showShortToast("Video Error!");
            return false;
        }
        if (TextUtils.isEmpty(rotation)) {
            videoRotation = 0;
        } else {
            videoRotation = Integer.parseInt(rotation);
        }
        // A 90 or 270 degree tag means the stored frame is sideways, so width and height are
        // swapped; a 1920x1080 file tagged 90 becomes 1080x1920.
        if (videoRotation == 90 || videoRotation == 270) {
            videoWidth = Integer.parseInt(videoHeightStr);
            videoHeight = Integer.parseInt(videoWidthStr);
        } else {
            videoWidth = Integer.parseInt(videoWidthStr);
            videoHeight = Integer.parseInt(videoHeightStr);
        }
        durationUs = Long.parseLong(durationStr) * 1000;

        // Views are created once and reused.
        if (previewView == null) {
            previewView = new VideoSurfaceView(this);
        }
        if (overlayView == null) {
            overlayView = new OverlayFrameView(this);
            overlayView.setEnabled(false);
        }
        previewView.setOnTouchListener(previewTouchListener);
        // The overlay is added after the preview, so it is drawn above it.
        contentView.addView(previewView);
        contentView.addView(overlayView);

        updateCropFrame();

        return true;
    }

    /**
     * Recomputes the output frame and the video's rectangle for the current aspect, ratio and
     * rotation, moves the preview view onto the output frame, and restarts fillFrame. Runs once
     * from loadVideoInfo before the player exists, then on each rotate or aspect change.
     */
    private void updateCropFrame() {
        // Ratio of the upright video, inverted when the user's rotation turns it sideways;
        // 1080x1920 gives 0.5625, or 1.78 after a 90 degree turn.
        double videoRatio = (double) videoWidth / videoHeight;
        if (rotation % 180 != 0) {
            videoRatio = 1 / videoRatio;
        }

        if (aspectFirst) {
            frame = LayoutUtil.fitSizeInside(containerFrame, targetAspect);
            moveFrame = frame;

            alternateFrame = LayoutUtil.fitRectInsideOffset(frame, (float) videoRatio);
        } else {
            alternateFrame = LayoutUtil.fitSizeInside(containerFrame, (float) videoRatio);
            moveFrame = alternateFrame;
            frame = LayoutUtil.fitRectInsideOffset(alternateFrame, targetAspect);
        }

        overlayView.setMoveFrame(moveFrame);
        overlayView.setFrame(frame);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        // True when the preview already has the new size; in that case the frame is also resent
        // below.
        boolean sizeDidChanged = lp.width == (int) frame.width && lp.height == (int) frame.height;
        lp.leftMargin = (int) frame.x;
        lp.topMargin = (int) frame.y;
        lp.width = (int) frame.width;
        lp.height = (int) frame.height;
        previewView.setLayoutParams(lp);

        // Resets the projection through fillFrame, which returns early before the player exists,
        // so earlier pan and zoom do not carry into the new frame.
        fillFrame();

        if (sizeDidChanged && previewView != null && player != null) {
            previewView.sendFrame(player.getDecoder().getSurfaceTexture());
        }
    }

    /**
     * The order of steps matters. Views are bound before setupClickListeners builds
     * containerFrame. loadVideoInfo needs both and supplies durationUs for setupTimeline. The
     * player is created 500 ms later, while thumbnail decoding starts right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        unbinder = ButterKnife.bind(this);

        videoPath = getIntent().getStringExtra("videoPath");
        // Intent keys read here: videoPath, targetAspect (9:16 if absent) and isAlbumEnter, which
        // only selects analytics event names.
        targetAspect = getIntent().getFloatExtra("targetAspect", 9f / 16f);
        fromAlbum = getIntent().getBooleanExtra("isAlbumEnter", false);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.showShortToast("Video not exists.");
            // finish() does not end onCreate, so the steps below still run after this toast.
            finish();
        }
        setupClickListeners();
        if (loadVideoInfo()) {
            setupTimeline();
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createPlayer();
                }
            }, 500);
            loadThumbnails();
        } else {
            ToastUtil.showShortToast("Video error.");
            finish();
        }

        // Registered for RestartAppEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the loading overlay, then builds the player on a background thread over the whole
     * video. On failure the overlay is hidden. On success the listener, GL setup and current
     * rotation are applied, and fillFrame runs on the main thread. 600 ms later the overlay is
     * hidden and playback starts, unless the activity was destroyed.
     */
    private void createPlayer() {
        if (loadingGroup != null) {
            loadingGroup.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.show();
        }
        if (previewView == null) return;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Constructed with the range 0 to durationUs; the crop range is applied at
                    // each play call instead.
                    player = new VideoPlayerController(videoPath, previewView, true,
                            0, 0, durationUs, false);
                } catch (Exception e) {
                    ToastUtil.showShortToast("create MediaExtractor fail");

                    if (backBtn != null) {
                        backBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.hide();
                                }
                                if (loadingGroup != null) {
                                    loadingGroup.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                    return;
                }
                player.setListener(VideoCropActivity.this);
                previewView.initGl();
                Matrix.setRotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillFrame();
                    }
                });

                if (backBtn != null) {
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.hide();
                            }
                            if (loadingGroup != null) {
                                loadingGroup.setVisibility(View.INVISIBLE);
                            }
                            if (!isDestroyed()){
                                startPlayback();
                            }
                        }
                    }, 600);
                }
            }
        });
    }

    /**
     * Releases the player, the preview renderer and every thumbnail bitmap, under the same lock
     * the loader uses. unbind nulls the bound views, which the loader's and createPlayer's posted
     * runnables check for.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (previewView != null) {
            previewView.quitRender();
            previewView = null;
        }
        if (thumbnails != null) {
            synchronized (thumbnails) {
                for (Bitmap b : thumbnails) {
                    if (b.isRecycled()) continue;
                    b.recycle();
                }
                thumbnails.clear();
            }
            System.gc();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * The system back key is consumed and ignored; the on-screen back button closes the screen
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // do nothing
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread; playback is paused before the restart dialog may appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartApp(RestartAppEvent event) {
        pausePlayback();
        restartProcess();
    }

    /**
     * Shows the dialog only when PrefsManager reports a first launch; any dialog action clears
     * that flag and kills the process.
     */
    private void restartProcess() {
        if (!PrefsManager.getInstance().isFirstLaunchApp()) {
            return;
        }
        RestartAppTipDialog dialog = new RestartAppTipDialog(VideoCropActivity.this, new ActionListener() {
            @Override
            public void onAny() {
                PrefsManager.getInstance().setNotFirstLaunchApp();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * All buttons, back included, do nothing until the player exists.
     */
    @Override
    public void onClick(View v) {
        if (null == player) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                pausePlayback();
                finish();
                break;

            case R.id.done_btn:
                finishCrop();
                break;
            case R.id.rotate_btn:
                rotateVideo();
                break;
            case R.id.play_btn:
                togglePlayback();
                break;
            case R.id.size_btn:
                switchAspectRatio();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Stores the position and moves the play marker on the main thread: 5 s of a 20 s video on a
     * 1000 px timeline is 250 px plus the 35 dp offset.
     */
    @Override
    public void onProgress(long us) {
        currentPosition = us;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    playFlag.setX((float) currentPosition / durationUs * timelineWidth + ScreenUtil.dpToPx(35));
                }
            }
        });

    }

    @Override
    public void onLoopTick() {
    }

    /**
     * When the range finishes, playback restarts from cropStart after 100 ms, so the selection
     * loops.
     */
    @Override
    public void onPlaybackEnd() {
        currentPosition = cropStart;
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    startPlayback();
                }
            }
        }, 100);

    }

    /**
     * Stopping the screen pauses playback; onResume does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Does nothing before the player exists or when it is not playing; otherwise pauses and clears
     * the play button's selected state.
     */
    public void pausePlayback() {
        if (player == null || !player.isPlaying()) return;
        player.pause();
        playBtn.setSelected(false);
    }

    /**
     * Animates the projection over 200 ms from identity to a one-axis scale, reapplying the
     * rotation at each step, so earlier pan and zoom are discarded. The axis is chosen by
     * comparing the frame's ratio with the video's ratio under the user's rotation. isFilled is
     * set even when the player is missing, and fitFrame makes the opposite axis choice.
     */
    public void fillFrame() {
        isFilled = true;
        if (player == null) return;

        float vr = frame.width / frame.height;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (rotation == 90 || rotation == 270) {
            videoHeight = player.getVideoWidth();
            videoWidth = player.getVideoHeight();
        }
        float videoAspect = (float) videoWidth / videoHeight;
        if (vr > videoAspect) {
            // as works out to about videoAspect / vr, with int truncation of the pixel sizes;
            // scaleX and scaleY are stored for the pan speed.
            float as = (float) (int) (videoAspect * frame.width) / (int) frame.width * frame.height / frame.width;
            scaleX = (float) (int) (videoAspect * frame.width) / (int) frame.width * frame.height / frame.width;
            scaleY = frame.height / videoHeight;
            ValueAnimator v = ValueAnimator.ofFloat(1, as);
            v.setDuration(200);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isDestroyed())  return;
                    try {
                        float factor = Float.parseFloat(animation.getAnimatedValue().toString());
                        // Each step rebuilds from identity, then scales, then rotates; since each
                        // call multiplies on the right, vertices are rotated first and the scale
                        // acts along the frame's own axes.
                        Matrix.setIdentityM(player.getProjMatrix(), 0);
                        Matrix.scaleM(player.getProjMatrix(), 0, factor, 1, 1);
                        Matrix.rotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);
                        System.arraycopy(player.getProjMatrix(), 0, transformMatrix, 0, player.getProjMatrix().length);
                        previewView.sendFrame(player.getDecoder().getSurfaceTexture());
                    } catch (Exception e) {
                    }
                }
            });

            v.start();
        } else {
            // Example: a 900x1600 frame (ratio 0.5625) and an unrotated 1920x1080 video (1.78)
            // take this branch. as is (int)(1080 / 1920 * 900) / 1600 = 506 / 1600, about 0.32,
            // applied to y, and scaleX is 900 / 1920.
            float as = (float) (int) ((float) videoHeight / videoWidth * frame.width) / (int) frame.height;
            scaleX = frame.width / videoWidth;
            scaleY = as;
            ValueAnimator v = ValueAnimator.ofFloat(1, as);
            v.setDuration(200);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isDestroyed())  return;
                    try {
                        float factor = Float.parseFloat(animation.getAnimatedValue().toString());
                        Matrix.setIdentityM(player.getProjMatrix(), 0);
                        Matrix.scaleM(player.getProjMatrix(), 0, 1, factor, 1);
                        Matrix.rotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);
                        System.arraycopy(player.getProjMatrix(), 0, transformMatrix, 0, player.getProjMatrix().length);
                        previewView.sendFrame(player.getDecoder().getSurfaceTexture());
                    } catch (Exception e) {
                    }
                }
            });
            v.start();
        }
    }

    /**
     * Runs the same animation as fillFrame with the branches swapped, so each case scales the axis
     * that fillFrame leaves alone. Called only from the preview's double tap.
     */
    public void fitFrame() {
        isFilled = false;
        if (player == null) return;

        float vr = frame.width / frame.height;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (rotation == 90 || rotation == 270) {
            videoHeight = player.getVideoWidth();
            videoWidth = player.getVideoHeight();
        }
        float videoAspect = (float) videoWidth / videoHeight;
        if (vr > videoAspect) {
            float as = (float) (int) ((float) videoHeight / videoWidth * frame.width) / (int) frame.height;
            scaleX = frame.width / videoWidth;
            scaleY = as;
            ValueAnimator v = ValueAnimator.ofFloat(1, as);
            v.setDuration(200);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isDestroyed())  return;
                    try {
                        float factor = Float.parseFloat(animation.getAnimatedValue().toString());
                        Matrix.setIdentityM(player.getProjMatrix(), 0);
                        Matrix.scaleM(player.getProjMatrix(), 0, 1, factor, 1);
                        Matrix.rotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);
                        System.arraycopy(player.getProjMatrix(), 0, transformMatrix, 0, player.getProjMatrix().length);
                        previewView.sendFrame(player.getDecoder().getSurfaceTexture());
                    } catch (Exception e) {
                    }
                }
            });

            v.start();
        } else {
            // Example with the same 900x1600 frame and 1920x1080 video: about 1600 / 900 times
            // 1600 / 900, roughly 3.16, applied to x.
            float as = (float) (int) (videoAspect * frame.width) / (int) frame.width * frame.height / frame.width;
            scaleX = (float) (int) (videoAspect * frame.width) / (int) frame.width * frame.height / frame.width;
            scaleY = frame.height / videoHeight;
            ValueAnimator v = ValueAnimator.ofFloat(1, as);
            v.setDuration(200);
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isDestroyed())  return;
                    try {
                        float factor = Float.parseFloat(animation.getAnimatedValue().toString());
                        Matrix.setIdentityM(player.getProjMatrix(), 0);
                        Matrix.scaleM(player.getProjMatrix(), 0, factor, 1, 1);
                        Matrix.rotateM(player.getProjMatrix(), 0, rotation, 0, 0, 1f);
                        System.arraycopy(player.getProjMatrix(), 0, transformMatrix, 0, player.getProjMatrix().length);
                        previewView.sendFrame(player.getDecoder().getSurfaceTexture());
                    } catch (Exception e) {
                    }
                }
            });
            v.start();
        }
    }
}
