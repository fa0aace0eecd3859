/*
 * Runs the video editing screen. It reads the clip's size from its metadata, builds a GL video
 * player on a background thread, and lets the user add mixed effects, a static look, sound tracks,
 * microphone recordings and drawn sticker paths before exporting the result to an MP4. The bottom
 * panels are created lazily in the shared panel_container and call back into this activity. The
 * integer editMode records which panel is active and decides what the top buttons, undo/redo and
 * player taps do. loadVideoInfo must run before the delayed createPlayerAsync, because the player
 * renders into the surface view it adds.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.activity.audio.AudioEditPanel;
import com.prilaren.nineties.activity.fx.StickerPanel;
import com.prilaren.nineties.activity.sticker2.FxStickerDetailPanel;
import com.prilaren.nineties.activity.sound.SoundAttachmentEditPanel;
import com.prilaren.nineties.activity.adapter.StaticEffectEditPanel;
import com.prilaren.nineties.activity.effect.EffectEditPanel;
import com.prilaren.nineties.activity.sticker.StickerPathView;
import com.prilaren.nineties.activity.sticker.StickerRecord;
import com.prilaren.nineties.attachment.StickerType;
import com.prilaren.nineties.attachment.model.Attachment;
import com.prilaren.nineties.attachment.model.SoundAttachment;
import com.prilaren.nineties.sticker.StickerFxInfo;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.ActivityManager;
import com.prilaren.nineties.cache.BitmapPreloader;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.QuitTipDialog;
import com.prilaren.nineties.dialog.TipDialog;
import com.prilaren.nineties.dialog.VipTipDialog;
import com.prilaren.nineties.dialog.VipTipListener;
import com.prilaren.nineties.dialog.WarningDialog;
import com.prilaren.nineties.effect.view.EffectLayerView;
import com.prilaren.nineties.effect.view.EffectViewFactory;
import com.prilaren.nineties.event.FxDownloadEvent;
import com.prilaren.nineties.event.VipStateChangeEvent;
import com.prilaren.nineties.jni.AudioCropper;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.model.BlendImage;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.model.EffectLayer;
import com.prilaren.nineties.model.EffectProgressInfo;
import com.prilaren.nineties.model.EnterVipType;
import com.prilaren.nineties.model.FxConfig;
import com.prilaren.nineties.model.FxGroupConfig;
import com.prilaren.nineties.model.LayerShader;
import com.prilaren.nineties.model.StaticEffect;
import com.prilaren.nineties.model.VideoEffect;
import com.prilaren.nineties.util.LayoutUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ThreadPool;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.export.VideoExporter;
import com.prilaren.nineties.video.player.VideoPlayerController;
import com.prilaren.nineties.video.player.VideoSurfaceView;
import com.prilaren.nineties.widget.ProgressPieView;
import com.prilaren.nineties.widget.ProgressView;
import com.prilaren.nineties.widget.dialog.ServiceFailDialog;
import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity implements every panel, sticker-path, exporter and playback listener, so all
 * editing state stays in these fields. Some callbacks, such as the export and playback progress
 * ones, come from background threads and post their view work with runOnUiThread or a view's post.
 */
public class EditActivity extends ScreenStateAppCompatActivity implements View.OnClickListener,
        AudioEditPanel.AudioEditListener,
        EffectEditPanel.EffectEditListener,
        StickerPanel.StickerPanelListener,
        StickerPathView.StrokeCallback,
        FxStickerDetailPanel.FxStickerDetailListener,
        SoundAttachmentEditPanel.SoundAttachmentEditListener,
        StaticEffectEditPanel.StaticEffectPanelListener,
        VideoExporter.ProgressCallback,
        VideoPlayerController.PlaybackListener {

    /**
     * The views below are bound by ButterKnife.bind in onCreate and released through unbinder in
     * onDestroy. Code that runs after a delay or on another thread null-checks them before use.
     */
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.done_btn)
    ImageView doneBtn;
    /**
     * The watermark is a child of attachmentLayer. It is shown during export for non-VIP users,
     * and tapping it opens the upgrade flow.
     */
    @BindView(R.id.warter_mark_image)
    ImageView waterMark;
    /**
     * The export overlay is shown while exporting. Its click listener has no case in onClick, so
     * it absorbs taps without acting on them.
     */
    @BindView(R.id.export_view)
    RelativeLayout exportView;
    @BindView(R.id.progress_view)
    ProgressView progressView;
    @BindView(R.id.pie_view)
    ProgressPieView pieView;
    @BindView(R.id.percent_text)
    TextView percentText;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.mix_effect_btn)
    RelativeLayout mixEffectBtn;
    @BindView(R.id.player_container)
    RelativeLayout playerContainer;
    @BindView(R.id.indie_effect_btn)
    RelativeLayout indieEffectBtn;
    @BindView(R.id.undo_redo_layout)
    LinearLayout undoRedoLayout;
    /**
     * Holds the view of a layer-type static effect. That view is handed to the effect processor
     * with queueView.
     */
    @BindView(R.id.static_effect_layer)
    RelativeLayout staticEffectLayer;
    @BindView(R.id.audio_effect_btn)
    RelativeLayout audioEffectBtn;
    @BindView(R.id.sticker_effect_btn)
    RelativeLayout stickerEffectBtn;
    @BindView(R.id.undo_btn)
    ImageView undoBtn;
    @BindView(R.id.redo_btn)
    ImageView redoBtn;
    @BindView(R.id.cancel_btn)
    ImageView cancelBtn;
    /**
     * Sized and placed exactly over the player in relayoutPlayer, so the sticker path view it
     * holds lines up with the video. It is also given to the exporter as the overlay layout.
     */
    @BindView(R.id.attachment_layer)
    RelativeLayout attachmentLayer;
    @BindView(R.id.hand_view)
    ImageView handView;
    @BindView(R.id.tip_icon1)
    ImageView handView1;
    @BindView(R.id.tip_view1)
    LinearLayout tipView1;
    @BindView(R.id.tip_view2)
    LinearLayout tipView2;
    @BindView(R.id.fx_sticker_edit_cancel)
    TextView fxStickerEditCancelBtn;
    @BindView(R.id.fx_sticker_edit_start)
    TextView fxStickerEditStartBtn;
    /**
     * The loading overlay is shown while the player is built and is reused as the loading host for
     * sticker frames in onItemSelected.
     */
    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.progress_mask)
    RelativeLayout progressMask;

    private Unbinder unbinder;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * The output width-to-height ratio from the intent, 9/16 by default. It fixes both the
     * on-screen player rectangle and the export size.
     */
    private float targetAspect;
    /**
     * startTime and endTime bound the trimmed part of the source, in microseconds, the unit
     * getFrameAtTime takes. The panels work in times relative to startTime, that is currentTime -
     * startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Set in loadVideoInfo as endTime - startTime. AudioEditPanel reads it when it is constructed,
     * so getAudioPanel must not run before loadVideoInfo. onCreate keeps that order.
     */
    private long clipDuration;
    private int angle;
    /**
     * Starts true so the first startPlayback call goes through. startPlayback and stopPlayback
     * each return early when this flag already has the value they would set.
     */
    private boolean paused = true;
    private VideoPlayerController player;
    private VideoSurfaceView playerView;
    private EffectLayerView layerView;
    /**
     * The export size starts square at 720 x 720. onCreate raises one side to 1280 for clearly
     * wide or tall aspects.
     */
    private int outputWidth = 720;
    private int outputHeight = 720;

    /**
     * Optional values from the "videoPos" extra, copied into the player's projection matrix once
     * the player exists.
     */
    private float[] videoPosition = null;
    private EffectEditPanel mixEffectPanel;
    private AudioEditPanel audioPanel;
    private SoundAttachmentEditPanel fxPanel;
    private StickerPanel stickerFxPanel;
    private StickerPathView overlayView;
    /**
     * True while the user drags a sticker along its path. Each playback progress time is then
     * recorded as a path point.
     */
    private boolean scrubbing;
    private StaticEffectEditPanel layerPanel;
    private FxStickerDetailPanel downloadPanel;
    private boolean exported;
    /**
     * The active panel: 0 none, 1 mix effects, 2 audio, 3 sticker list, 4 sticker detail/download
     * panel, 5 drawing a sticker's path, 9 static layer effects.
     */
    private int editMode = 0;

    /**
     * Filled by the thumbnail thread and recycled in onDestroy. Both sides lock on the list, and
     * the isDestroyed check inside the lock stops bitmaps being added after cleanup.
     */
    public volatile List<Bitmap> frameThumbnails = new ArrayList<>();

    /**
     * Sounds added since the audio panel was opened. Cancel removes them from the mixer, and done
     * forgets them.
     */
    private List<SoundAttachment> pendingSounds = new ArrayList<>();

    /**
     * The bottom offset, in dp, of the previous relayoutPlayer call. relayoutPlayer compares it
     * with the new offset to rescale stickers. It starts at 85 because the first layout uses 85.
     */
    private int bottomOffsetDp = 85;
    private long lastEffectTime;
    private long currentTime;
    /**
     * True from onEffectPressed until onEffectReleased. While it is set, the live filter is kept
     * instead of the one the recorded ranges would give.
     */
    private boolean effectApplied;
    /**
     * Set when playback reaches the end and cleared by seekTo or by the loop restart.
     * onEffectPressed uses it to warn that no time is left.
     */
    private boolean playEnded;
    /**
     * Non-null only while the microphone is recording. stopPlayback uses it to finish the
     * recording.
     */
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * The audio panel's relative time when recording began. The recorded file is placed on the
     * timeline at this time.
     */
    private long recordStart;
    /**
     * previewing and previewEndTime replay a freshly drawn stroke from savedTime up to the point
     * where the stroke ended. onProgress stops playback when that point is reached.
     */
    private boolean previewing;
    private long previewEndTime;
    /**
     * The absolute playback time at the start of a sticker stroke. onStrokeEnd seeks back here to
     * preview the stroke.
     */
    private long savedTime;

    /**
     * Every control is routed to onClick. Done stays disabled until createPlayerAsync has a
     * working player. Cancel, undo and redo stay hidden until a panel is opened.
     */
    private void setupClickListeners() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        loadingGroup.setOnClickListener(this);
        waterMark.setOnClickListener(this);
        playerContainer.setOnClickListener(this);
        mixEffectBtn.setOnClickListener(this);
        indieEffectBtn.setOnClickListener(this);
        audioEffectBtn.setOnClickListener(this);
        stickerEffectBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        exportView.setOnClickListener(this);
        fxStickerEditCancelBtn.setOnClickListener(this);
        fxStickerEditStartBtn.setOnClickListener(this);
        doneBtn.setEnabled(false);

        pieView.setRotation(-90);

        cancelBtn.setVisibility(View.INVISIBLE);
        undoBtn.setVisibility(View.INVISIBLE);
        redoBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false when the file is missing, when width or height metadata is absent, or when any
     * RuntimeException occurs, such as a failed setDataSource or a non-numeric field. onCreate
     * then finishes the activity. On success it also builds the surface view and the sticker path
     * view and lays them out.
     */
    private boolean loadVideoInfo() {
        File oriFile = new File(videoPath);
        if (!oriFile.exists()) {
            return false;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                ToastUtil.showShortToast("Video Error!");
                return false;
            }
            int rotation;
            if (TextUtils.isEmpty(rotationStr)) {
                rotation = 0;
            } else {
                rotation = Integer.parseInt(rotationStr);
            }
            // A 90 or 270 degree rotation swaps the stored dimensions. For example, a 1920 x 1080
            // stream tagged 90 is treated as 1080 wide and 1920 tall.
            if (rotation == 90 || rotation == 270) {
                videoWidth = Integer.parseInt(heightStr);
                videoHeight = Integer.parseInt(widthStr);
            } else {
                videoWidth = Integer.parseInt(widthStr);
                videoHeight = Integer.parseInt(heightStr);
            }
            clipDuration = endTime - startTime;

            // An existing surface view is reused. In either case it is added to playerContainer
            // here.
            if (playerView == null) {
                playerView = new VideoSurfaceView(this);
            }
            // Draws the video surface above the window and as a media overlay, so the SurfaceView
            // is not hidden behind the activity's own views.
            playerView.setZOrderOnTop(true);
            playerView.setZOrderMediaOverlay(true);
            playerContainer.addView(playerView);

            // The sticker path view fills attachmentLayer and reports strokes back through the
            // StrokeCallback methods.
            overlayView = new StickerPathView(this);
            overlayView.setCallback(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlayView.setLayoutParams(params);
            attachmentLayer.addView(overlayView);
            // Keeps the watermark above the sticker view that was just added, so it stays tappable
            // and visible over stickers.
            attachmentLayer.bringChildToFront(waterMark);

            // The first layout reserves 85 dp at the bottom, which matches the initial
            // bottomOffsetDp, so the first sticker scale is 1.
            relayoutPlayer(85);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // The retriever is released on every path, including the early returns and caught
            // exceptions.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each lazy getter creates its panel once per activity, and every panel shares
     * panel_container. onCreate calls all of them up front so the thumbnail thread finds them
     * ready.
     */
    private EffectEditPanel getMixEffectPanel() {
        if (mixEffectPanel == null) {
            mixEffectPanel = new EffectEditPanel(this, (RelativeLayout) findViewById(R.id.panel_container), this);
        }
        return mixEffectPanel;
    }

    /**
     * The audio panel captures clipDuration when it is built, so it must be created after
     * loadVideoInfo.
     */
    private AudioEditPanel getAudioPanel() {
        if (audioPanel == null) {
            audioPanel = new AudioEditPanel(this, clipDuration, (RelativeLayout) findViewById(R.id.panel_container), this);
        }
        return audioPanel;
    }

    private SoundAttachmentEditPanel getFxPanel() {
        if (fxPanel == null) {
            fxPanel = new SoundAttachmentEditPanel(this, (RelativeLayout) findViewById(R.id.panel_container), this);
        }
        return fxPanel;
    }

    /**
     * The sticker panel captures startTime when it is built.
     */
    private StickerPanel getStickerFxPanel() {
        if (stickerFxPanel == null) {
            stickerFxPanel = new StickerPanel(this, (RelativeLayout) findViewById(R.id.panel_container), this, startTime);
        }
        return stickerFxPanel;
    }

    /**
     * Shows the loading overlay and constructs the player off the UI thread. On failure it shows a
     * toast and hides the loading overlay on the UI thread. On success it wires the listener,
     * initialises GL and applies videoPosition. After 600 ms it hides loading, enables done and
     * starts playback, unless the activity was destroyed meanwhile.
     */
    private void createPlayerAsync() {
        if (loadingGroup != null) {
            loadingGroup.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.show();
        }
        if (playerView != null) {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        player = new VideoPlayerController(videoPath, playerView,
                                true,
                                angle, startTime, endTime,
                                true);
                    } catch (Exception e) {
                        ToastUtil.showShortToast("create MediaExtractor fail");
                        if (backBtn != null) {
                            backBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.hide();
                                    loadingGroup.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                        return;
                    }

                    // Registered before playback starts so the first progress and end callbacks
                    // reach this activity.
                    player.setListener(EditActivity.this);

                    if (playerView != null) {
                        playerView.initGl();
                    }
                    // Copies in place into the player's own matrix array, using the player's array
                    // length. A videoPos array must therefore have at least that many values.
                    if (videoPosition != null) {
                        System.arraycopy(videoPosition, 0, player.getProjMatrix(), 0, player.getProjMatrix().length);
                    }

                    if (backBtn != null) {
                        // backBtn serves only as a handle for posting work to the UI thread.
                        backBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.hide();
                                }
                                if (loadingGroup != null) {
                                    loadingGroup.setVisibility(View.INVISIBLE);
                                }
                                if (doneBtn!=null){
                                    doneBtn.setEnabled(true);
                                }
                                if (isDestroyed()){
                                    return;
                                }
                                startPlayback();
                            }
                        }, 600);
                    }
                }
            });
        }
    }

    /**
     * Resumes from currentTime through togglePlayer, then restarts the audio panel cursor and
     * sticker animation. It does nothing when already playing.
     */
    private void startPlayback() {
        if (!paused) {
            return;
        }
        paused = false;
        if (playBtn != null) {
            playBtn.setSelected(true);
        }

        // togglePlayer plays here because the player is expected to be paused whenever paused was
        // true.
        togglePlayer();
        if (audioPanel != null) {
            audioPanel.setPlaying(true);
        }
        if (overlayView != null) {
            overlayView.playStickers();
        }
    }

    /**
     * Besides pausing, stopping ends any sticker preview and finishes a running microphone
     * recording, which stopRecording turns into a new track. It does nothing when already paused.
     */
    private void stopPlayback() {
        if (paused) {
            return;
        }
        paused = true;
        previewing = false;
        overlayView.setPreview(false);
        playBtn.setSelected(false);
        playBtn.setVisibility(View.VISIBLE);
        pausePlayer();
        stopRecording();
        if (audioPanel != null) {
            audioPanel.setPlaying(false);
        }
        overlayView.pauseStickers();
    }

    /**
     * play(currentTime, endTime) resumes from the last progress or seek time and runs to the trim
     * end.
     */
    private void togglePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play(currentTime, endTime);
            }
        }
    }

    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Cancels any running animation on the tip before hiding it.
     */
    private void hideTip1() {
        Animation animation = tipView1.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        tipView1.setVisibility(View.INVISIBLE);
    }

    private void hideTip2() {
        Animation animation = tipView2.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        tipView2.setVisibility(View.INVISIBLE);
    }

    /**
     * Confirming finishes the activity. Dismissing restores immersive mode, which showing the
     * dialog leaves.
     */
    private void showQuitDialog() {
        new QuitTipDialog(this, getString(R.string.quit_edit_page_tip),
                new ActionListener() {
                    @Override
                    public void onAny() {
                        finish();
                    }
                },
                new ActionListener() {
                    @Override
                    public void onAny() {
                        hideSystemUi();
                    }
                }).show();
    }

    /**
     * VIP users get nothing. Others are sent to the rate guide when luckyNum <= rateUsRate and
     * rateUsFlag <= 0, and to the VIP page otherwise. For example, luckyNum 3, rateUsRate 5 and
     * flag 0 open the rate guide.
     */
    private void openUpgradePage() {
        if (VipManager.vip) {
            return;
        }
        if (PrefsManager.getInstance().getLuckyNum() <= PrefsManager.getInstance().getRateUsRate() && PrefsManager.getInstance().getRateUsFlag() <= 0) {
            startActivity(new Intent(this, RateStarGuide.class));
        } else {
            startActivity(new Intent(this, Vip2Activity.class));
        }
    }

    /**
     * Dispatches on view id. loadingGroup and exportView have listeners but no case, so their taps
     * are swallowed and do not reach views beneath.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackClick();
                break;
            case R.id.done_btn:
                onDoneClick();
                break;
            case R.id.player_container:
                onPlayerTap();
                break;
            case R.id.warter_mark_image:
                openUpgradePage();
                break;
            case R.id.play_btn:
                onPlayClick();
                break;
            case R.id.mix_effect_btn:
                onMixEffectClick();
                break;
            case R.id.indie_effect_btn:
                onLayerClick();
                break;
            case R.id.audio_effect_btn:
                onAudioEffectClick();
                break;
            case R.id.sticker_effect_btn:
                onStickerEffectClick();
                break;
            case R.id.undo_btn:
                onUndoClick();
                break;
            case R.id.redo_btn:
                onRedoClick();
                break;
            case R.id.cancel_btn:
                onCancelClick();
                break;
            case R.id.fx_sticker_edit_cancel:
                onFxStickerEditCancelClick();
                break;
            case R.id.fx_sticker_edit_start:
                onFxStickerEditStartClick();
                break;
        }
    }

    /**
     * Ignored in mode 5, so tapping the video while placing a sticker path does not toggle
     * playback.
     */
    private void onPlayerTap() {
        if (editMode == 5) {
            return;
        }
        if (paused) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    private void onBackClick() {
        showQuitDialog();
    }

    /**
     * Done commits the active panel. Modes 1 to 3 close their panel and return the layout to 85
     * dp. Mode 4 goes back to the sticker list, and mode 5 keeps the new path and reopens the
     * list. Mode 9 resets editMode to 0. With no panel open, done exports.
     */
    private void onDoneClick() {
        if (editMode == 1) {
            AnalyticsTracker.logEvent("Mixeffect_done");
            startPlayback();
            getMixEffectPanel().confirm();
            setTopButtonsMode(false);
            relayoutPlayer(85);
        } else if (editMode == 2) {
            startPlayback();
            getAudioPanel().hide(true);
            pendingSounds.clear();
            setTopButtonsMode(false);
            relayoutPlayer(85);
        } else if (editMode == 3) {
            AnalyticsTracker.logEvent("StickerFX_done");
            startPlayback();
            getStickerFxPanel().hide();
            setTopButtonsMode(false);
            relayoutPlayer(85);
        } else if (editMode == 4) {
            startPlayback();
            getDownloadPanel().hide();
            // Leaving the download panel returns to the sticker list (mode 3), with its 160 dp
            // layout.
            editMode = 3;
            relayoutPlayer(160);
        } else if (editMode == 5) {
            if (tipView2.getVisibility() == View.VISIBLE) {
                hideTip2();
            }
            AnalyticsTracker.logEvent("StickerFX_move_done");
            // clearNew keeps the newly drawn path, unlike discardNew in onCancelClick.
            overlayView.clearNew();
            overlayView.setStartMode(false);
            getStickerFxPanel().expand();
            editMode = 3;
            previewing = false;
            overlayView.setPreview(false);
            relayoutPlayer(160);
        } else if (editMode == 9) {
            AnalyticsTracker.logEvent("Layer_done");
            if (getLayerPanel().getSelectedEffect() != null) {
                AnalyticsTracker.logEvent("Layer_edit_done");
                String effectName = getLayerPanel().getSelectedEffect().displayName;
                if (!TextUtils.isEmpty(effectName)) {
                    AnalyticsTracker.logEvent("Layer__" + effectName);
                }
            }
            startPlayback();
            getLayerPanel().hidePanel();
            setTopButtonsMode(false);
            relayoutPlayer(85);
            editMode = 0;
        } else {
            AnalyticsTracker.logEvent("Editpage_done");
            doneBtn.setEnabled(false);
            // Done is disabled first so a second tap cannot start another export. Every outcome of
            // tryExport enables it again.
            tryExport();
        }
    }

    /**
     * In mode 5, pausing also shows cancel and done so the drawn path can be committed or dropped.
     * In other modes this is a plain toggle.
     */
    private void onPlayClick() {
        if (editMode == 5) {
            if (paused) {
                startPlayback();
                playBtn.setVisibility(View.VISIBLE);
            } else {
                stopPlayback();
                cancelBtn.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (paused) {
                startPlayback();
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Needs a ready player. Opens the mix effect panel at the current relative time with a 180 dp
     * bottom area.
     */
    private void onMixEffectClick() {
        if (player != null) {
            AnalyticsTracker.logEvent("Enter_Mixeffect_page");
            editMode = 1;
            setTopButtonsMode(true);
            relayoutPlayer(180);
            updateUndoRedoButtons();
            getMixEffectPanel().showPanel(currentTime - startTime, clipDuration);
        }
    }

    private void onLayerClick() {
        if (player != null) {
            AnalyticsTracker.logEvent("Layer_enter");
            editMode = 9;
            setTopButtonsMode(true);
            relayoutPlayer(180);
            updateUndoRedoButtons();
            getLayerPanel().showPanel(currentTime - startTime, clipDuration);
        }
    }

    /**
     * Rewinds to the clip start, opens the audio panel with a 300 dp bottom area, and 600 ms later
     * opens the sound picker. The picker's result comes back to onActivityResult under request
     * code 999.
     */
    private void onAudioEffectClick() {
        if (player == null) {
            return;
        }
        AnalyticsTracker.logEvent("Add_audio");
        editMode = 2;
        seekTo(startTime);
        setTopButtonsMode(true);
        updateUndoRedoButtons();
        relayoutPlayer(300);
        getAudioPanel().show(player.getAudioClip() != null);
        if (backBtn != null) {
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(EditActivity.this, SoundGroupActivity.class), 999);
                }
            }, 600);
        }
    }

    /**
     * Unlike the other panel openers this one has no player check. seekTo itself skips the player
     * work when the player is null.
     */
    private void onStickerEffectClick() {
        AnalyticsTracker.logEvent("StickerFX_enter");
        editMode = 3;
        seekTo(startTime);
        setTopButtonsMode(true);
        relayoutPlayer(160);
        getStickerFxPanel().show(currentTime - startTime, clipDuration);
    }

    /**
     * Undo acts only in the mix effect panel (mode 1) and in the sticker modes 3 and 5. Other
     * modes ignore it.
     */
    private void onUndoClick() {
        if (editMode == 1) {
            getMixEffectPanel().undo();
            updateUndoRedoButtons();
        } else if (editMode == 5 || editMode == 3) {
            overlayView.undo();
            updateUndoRedoButtons();
        }
    }

    private void onRedoClick() {
        if (editMode == 1) {
            getMixEffectPanel().redo();
            updateUndoRedoButtons();
        } else if (editMode == 5 || editMode == 3) {
            overlayView.redo();
            updateUndoRedoButtons();
        }
    }

    /**
     * Cancel first hides the first-time tip, then undoes the active panel's session. Modes 1 and 2
     * close at once when nothing was added, and otherwise ask for confirmation. Mode 4 returns to
     * the list. Mode 5 drops the sticker being placed. Mode 3 closes the sticker panel. Mode 9
     * clears the static look.
     */
    private void onCancelClick() {
        if (tipView1.getVisibility() == View.VISIBLE) {
            hideTip1();
        }
        if (editMode == 1) {
            if (getMixEffectPanel().getSessionEffects().isEmpty()) {
                startPlayback();
                getMixEffectPanel().cancel();
                setTopButtonsMode(false);
                relayoutPlayer(85);
                editMode = 0;
            } else {
                new QuitTipDialog(this, getString(R.string.edit_cancel_tip), new ActionListener() {
                    @Override
                    public void onAny() {
                        startPlayback();
                        getMixEffectPanel().cancel();
                        setTopButtonsMode(false);
                        relayoutPlayer(85);
                        editMode = 0;
                    }
                }, new ActionListener() {
                    @Override
                    public void onAny() {
                        hideSystemUi();
                    }
                }).show();
            }
        } else if (editMode == 2) {
            if (pendingSounds.isEmpty()) {
                getAudioPanel().hide(true);
                pendingSounds.clear();
                startPlayback();
                setTopButtonsMode(false);
                relayoutPlayer(85);
                editMode = 0;
            } else {
                new QuitTipDialog(this, getString(R.string.edit_cancel_tip), new ActionListener() {
                    @Override
                    public void onAny() {
                        getAudioPanel().hide(true);
                        // Confirming removes every sound added in this session from the mixer
                        // before the list is cleared.
                        for (SoundAttachment sound : pendingSounds) {
                            player.getAudioMixer().removeSound(sound);
                            getAudioPanel().getTrackAt(sound.attachId);
                        }
                        pendingSounds.clear();
                        startPlayback();
                        setTopButtonsMode(false);
                        relayoutPlayer(85);
                        editMode = 0;
                    }
                }, new ActionListener() {
                    @Override
                    public void onAny() {
                        hideSystemUi();
                    }
                }).show();
            }
        } else if (editMode == 4) {
            AnalyticsTracker.logEvent("StickerFX_cancel");
            getDownloadPanel().hide();
            startPlayback();
            editMode = 3;
            relayoutPlayer(160);
        } else if (editMode == 5) {
            if (tipView2.getVisibility() == View.VISIBLE) {
                hideTip2();
            }
            AnalyticsTracker.logEvent("StickerFX_move_close");
            // The new sticker and its unsaved path are dropped, and the sticker panel's progress
            // returns to 0.
            overlayView.removeCurrentSticker();
            overlayView.discardNew();
            overlayView.setPreview(false);
            overlayView.setStartMode(false);
            getStickerFxPanel().expand();
            getStickerFxPanel().refreshProgress(0);
            editMode = 3;
            previewing = false;
            relayoutPlayer(160);
        } else if (editMode == 3) {
            AnalyticsTracker.logEvent("StickerFX_close");
            getStickerFxPanel().hide();
            startPlayback();
            setTopButtonsMode(false);
            relayoutPlayer(85);
        } else if (editMode == 9) {
            AnalyticsTracker.logEvent("Layer_close");
            // Clears the processor's look and the layer views, so the static effect previewed in
            // this session is removed.
            if (player.getEffectProcessor() != null) {
                player.getEffectProcessor().clearLook();
            }
            staticEffectLayer.removeAllViews();
            startPlayback();
            getLayerPanel().hidePanel();
            getLayerPanel().resetScroll();
            setTopButtonsMode(false);
            relayoutPlayer(85);
            editMode = 0;
        }
    }

    /**
     * Abandons the sticker chosen in onItemSelected before any path was drawn. It restores the
     * normal cancel, done and play buttons and returns to mode 3.
     */
    private void onFxStickerEditCancelClick() {
        if (tipView1.getVisibility() == View.VISIBLE) {
            tipView1.setVisibility(View.INVISIBLE);
        }
        AnalyticsTracker.logEvent("StickerFX_cancel");
        overlayView.removeCurrentSticker();
        fxStickerEditStartBtn.setVisibility(View.INVISIBLE);
        fxStickerEditCancelBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.VISIBLE);
        getDownloadPanel().hide();
        getStickerFxPanel().expand();
        editMode = 3;
        relayoutPlayer(160);
    }

    /**
     * Moves from choosing a sticker to drawing its path (mode 5) with the player enlarged to the
     * 85 dp layout. On first use it shows the second tip once, recording that in prefs.
     */
    private void onFxStickerEditStartClick() {
        AnalyticsTracker.logEvent("StickerFX_start");
        hideTip1();
        if (!PrefsManager.getInstance().isTip2Popped()) {
            tipView2.setVisibility(View.VISIBLE);
            // The hand moves 210 dp right and 120 dp up over 2 s. The repeat count of 100000 keeps
            // it looping until hideTip2 cancels it.
            Animation animation = new TranslateAnimation(0, ScreenUtil.dpToPx(210), 0, -ScreenUtil.dpToPx(120));
            animation.setDuration(2000);
            animation.setRepeatCount(100000);
            handView.setAnimation(animation);
            animation.startNow();
            PrefsManager.getInstance().setTip2Popped();
        }
        getDownloadPanel().hide();
        fxStickerEditStartBtn.setVisibility(View.INVISIBLE);
        fxStickerEditCancelBtn.setVisibility(View.INVISIBLE);
        playBtn.setVisibility(View.VISIBLE);
        overlayView.setStartMode(true);
        editMode = 5;
        relayoutPlayer(85);
    }

    /**
     * API 19 and up get sticky immersive mode, so bars shown by a swipe hide again. Older versions
     * use the fullscreen and hide-navigation flags. Dialog callbacks call this to restore the
     * state after closing.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Shows undo when there is something to undo and redo when something was undone, for the mix
     * panel or the sticker path view. Mode 4 hides both, and other modes leave them unchanged.
     */
    private void updateUndoRedoButtons() {
        if (editMode == 1) {
            if (getMixEffectPanel().getAppliedEffects().size() > 0) {
                undoBtn.setVisibility(View.VISIBLE);
            } else {
                undoBtn.setVisibility(View.INVISIBLE);
            }
            if (getMixEffectPanel().getUndoneEffects().size() > 0) {
                redoBtn.setVisibility(View.VISIBLE);
            } else {
                redoBtn.setVisibility(View.INVISIBLE);
            }
        }else if (editMode == 3 || editMode == 5) {
            if (overlayView.getCurrentPath().size() > 0) {
                undoBtn.setVisibility(View.VISIBLE);
            } else {
                undoBtn.setVisibility(View.INVISIBLE);
            }
            if (overlayView.getUndoPath().size() > 0) {
                redoBtn.setVisibility(View.VISIBLE);
            } else {
                redoBtn.setVisibility(View.INVISIBLE);
            }
        } else if (editMode == 4) {
            undoBtn.setVisibility(View.INVISIBLE);
            redoBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pauses, then checks for paid mix effects. A non-VIP user with any of them gets a dialog to
     * upgrade, remove them, or cancel, and nothing is exported. Otherwise analytics are logged,
     * the export overlay is shown, and the export starts 2.5 s later.
     */
    private void tryExport() {
        stopPlayback();
        if (!VipManager.vip && hasProEffect()) {
            new VipTipDialog(this, new VipTipListener() {
                @Override
                public void onVipClick() {
                    // Uses the same rate-guide rule as openUpgradePage. The VIP page is told it
                    // was entered from mix effects.
                    if (PrefsManager.getInstance().getLuckyNum() <= PrefsManager.getInstance().getRateUsRate() && PrefsManager.getInstance().getRateUsFlag() <= 0) {
                        startActivity(new Intent(EditActivity.this, RateStarGuide.class));
                    } else {
                        AnalyticsTracker.logEvent("Mixeffect_enter_pro");
                        Intent intent = new Intent(EditActivity.this, Vip2Activity.class);
                        intent.putExtra("enterVipType", EnterVipType.MIX_EFFECT.ordinal());
                        startActivity(intent);
                    }
                    doneBtn.setEnabled(true);
                    hideSystemUi();
                }

                @Override
                public void onRemoveVipClick() {
                    getMixEffectPanel().removeProEffects();
                    doneBtn.setEnabled(true);
                    hideSystemUi();
                }

                @Override
                public void onCancel() {
                    doneBtn.setEnabled(true);
                    hideSystemUi();
                }
            }).show();
        } else {
            reportExportAnalytics();
            exportView.setVisibility(View.VISIBLE);

            if (backBtn != null && !isDestroyed()) {
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startExport();
                    }
                }, 2500);
            }
        }
    }

    /**
     * Only applied mix effects are checked. A single one whose filterState equals the PRO ordinal
     * makes the result true.
     */
    private boolean hasProEffect() {
        boolean hasPro = false;
        for (EffectProgressInfo info : getMixEffectPanel().getAppliedEffects()) {
            if (info.filterState == EffectInfo.FilterState.PRO.ordinal()) {
                hasPro = true;
            }
        }
        return hasPro;
    }

    /**
     * Builds an exporter from the live player and the same trim, aspect and output size, and runs
     * it on the thread pool. The UI result is posted back afterward.
     */
    private void startExport() {
        if (player == null) {
            return;
        }
        // The watermark lives in attachmentLayer, which the exporter gets as its overlay, so its
        // visibility is set for the user's VIP state before export.
        if (waterMark != null) {
            if (!VipManager.vip) {
                waterMark.setVisibility(View.VISIBLE);
            } else {
                waterMark.setVisibility(View.INVISIBLE);
            }
        }

        final VideoExporter exporter = new VideoExporter(player, videoPath, outputWidth, outputHeight, targetAspect, angle, startTime, endTime, this);
        exporter.setOverlayLayout(attachmentLayer);
        exporter.setPlaybackListener(overlayView);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Names the output from the current time in milliseconds so successive exports do
                // not overwrite each other.
                String outPath = StorageDirs.getInstance().getDcimDir() + "effect_" + System.currentTimeMillis() + ".mp4";
                final boolean exportOk = exporter.export(outPath);
                if (backBtn != null) {
                    // After a 100 ms delay the UI thread handles the result. On success it
                    // broadcasts a media scan so galleries list the file, rewinds, and opens
                    // ResultActivity. Either way it hides the watermark and export overlay and
                    // resets the pie to its 1% start.
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (waterMark != null) {
                                waterMark.setVisibility(View.INVISIBLE);
                            }
                            if (exportOk) {
                                // These two success events are logged only when no activity is
                                // counted as running, or when the application is not marked ready.
                                if (MyApplication.getActivityCount() == 0) {
                                    AnalyticsTracker.logEvent("后台_导出成功");
                                }
                                if (!MyApplication.ready) {
                                    AnalyticsTracker.logEvent("息屏_导出成功");
                                }
                                // Marks the export so onResume restarts playback on return from
                                // the result screen.
                                exported = true;
                                rewindPlayer();
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanIntent.setData(Uri.fromFile(new File(outPath)));
                                sendBroadcast(scanIntent);

                                Intent intent = new Intent(EditActivity.this, ResultActivity.class);
                                intent.putExtra("videoPath", outPath);
                                startActivity(intent);
                            } else {
                                ToastUtil.showShortToast("Export Error.");
                            }
                            if (doneBtn != null) {
                                doneBtn.setEnabled(true);
                            }
                            if (exportView != null) {
                                exportView.setVisibility(View.INVISIBLE);
                            }
                            if (pieView != null) {
                                pieView.resetPath();
                            }
                            if (percentText != null) {
                                percentText.setText("1%");
                            }
                            // Restores the layer effect's decorations to the on-screen player
                            // size.
                            if (layerView != null) {
                                layerView.resizeDecors(playerView.getWidth(), playerView.getHeight());
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Logs one resource event for each sticker record, recorded mix effect, audio track, and the
     * selected layer effect. Audio tracks are also bucketed by count: 1, 2 to 3, or 4 and more.
     */
    private void reportExportAnalytics() {
        if (ActivityManager.getInstance().getActivities().size() > 0) {
            AnalyticsTracker.logEvent("done_with_sticker");
            for (StickerRecord record : ActivityManager.getInstance().getActivities()) {
                AnalyticsTracker.logEvent("Mage资源", "StickerFX", record.text);
            }
        }
        if (EffectProgressManager.getInstance().getProgressList().size() > 0) {
            AnalyticsTracker.logEvent("done_with_mixeffect");
            for (EffectProgressInfo info : EffectProgressManager.getInstance().getProgressList()) {
                AnalyticsTracker.logEvent("Mage资源", "Mixeffect", info.filterName);
            }
        }
        List<Attachment> tracks = getAudioPanel().getTracks();
        if (tracks != null && tracks.size() > 0) {
            AnalyticsTracker.logEvent("done_with_music");
            AnalyticsTracker.logEvent("Audio_edit_done");
            boolean hasMusic = false;
            boolean hasSound = false;
            for (Attachment item : tracks) {
                // Every audio track is cast to SoundAttachment. soundIndex 1 counts as music and 2
                // as a sound effect.
                SoundAttachment sound = (SoundAttachment) item;
                if (sound.soundIndex == 1) {
                    hasMusic = true;
                }
                if (sound.soundIndex == 2) {
                    hasSound = true;
                }
                AnalyticsTracker.logEvent("Mage资源", "music_apply_name", sound.title);
            }
            if (hasSound) {
                AnalyticsTracker.logEvent("Audio_done_with_sound");
            }
            if (hasMusic) {
                AnalyticsTracker.logEvent("Audio_done_with_music");
            }

            if (tracks.size() == 1) {
                AnalyticsTracker.logEvent("Audio_done_with_1");
            }
            if (tracks.size() == 2 || tracks.size() == 3) {
                AnalyticsTracker.logEvent("Audio_done_with_2~3");
            }
            if (tracks.size() > 3) {
                AnalyticsTracker.logEvent("Audio_done_with_4&more");
            }
        }
        if (getLayerPanel().getSelectedEffect() != null) {
            AnalyticsTracker.logEvent("Mage资源", "Layer", getLayerPanel().getSelectedEffect().displayName);
        }
    }

    /**
     * Extracts thumbnails 120 px wide, enough to fill whichever is wider, the screen strip or the
     * audio track. Example: a strip of 960 px gives 8 slots and a track of 2400 px gives 20, so 21
     * frames are taken. Every frame goes to the audio panel, and every second frame, (int)(20 / 8)
     * = 2, goes to the other three panels.
     */
    private void extractFrameThumbnails() {
        int entireWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40);
        int partialWidth = getAudioPanel().getTrackWidth();
        final int length = 120;
        final int partialCount = (int) (entireWidth / (float) length);
        final int count = (int) (partialWidth / (float) length);
        final int frameCount = Math.max(partialCount, count) + 1;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);

                    // Frames are spread evenly over the trim. A 10,000,000 µs clip with 21 frames
                    // gives an interval of 476,190 µs, so the last frame is at about 9.52 s.
                    long interval = (long) ((endTime - startTime) / (float) frameCount);
                    for (int i = 0; i < frameCount; i++) {
                        long currentTime = i * interval + startTime;
                        if (currentTime > endTime) {
                            break;
                        }

                        // OPTION_PREVIOUS_SYNC returns the sync frame at or before the time, which
                        // is quick to decode. A null frame ends extraction early.
                        Bitmap bitmap = retriever.getFrameAtTime(currentTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        if (bitmap == null) {
                            break;
                        }
                        // Frames wider than 120 px are scaled down proportionally, and the
                        // full-size bitmap is recycled. A 1080 x 1920 frame (scale 9) becomes 120
                        // x 213. RGB_565 uses half the memory of ARGB_8888.
                        float widthScale = bitmap.getWidth() / (float) length;
                        if (widthScale > 1) {
                            int scaledWidth = (int) (bitmap.getWidth() / widthScale);
                            int scaledHeight = (int) (bitmap.getHeight() / widthScale);
                            Bitmap scaled = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(scaled);
                            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            RectF dst = new RectF(0, 0, scaledWidth, scaledHeight);
                            canvas.drawBitmap(bitmap, src, dst, null);
                            bitmap.recycle();
                            bitmap = scaled;
                        }

                        // Shares the onDestroy lock. If the activity died while decoding, the new
                        // bitmap is recycled here instead of being added.
                        synchronized (frameThumbnails) {
                            if (isDestroyed()) {
                                bitmap.recycle();
                                break;
                            }
                            frameThumbnails.add(bitmap);
                        }
                        // The side with more slots gets every frame, and the other gets every n-th
                        // frame, where n is the ratio of the two slot counts, truncated.
                        if (partialCount > count) {
                            if (i % (int) (partialCount / (float) count) == 0) {
                                getAudioPanel().addThumbnail(bitmap);
                            }
                            getMixEffectPanel().addThumbnail(bitmap);
                            getStickerFxPanel().setThumbnail(bitmap);
                            getLayerPanel().setThumbnail(bitmap);
                        } else {
                            if (i % (int) (count / (float) partialCount) == 0) {
                                getMixEffectPanel().addThumbnail(bitmap);
                                getStickerFxPanel().setThumbnail(bitmap);
                                getLayerPanel().setThumbnail(bitmap);
                            }
                            getAudioPanel().addThumbnail(bitmap);
                        }
                    }
                } catch (Exception e) {
                    Log.e("=============", "exception end");
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Type 7 effects are lookup-table filters. The others are queued as filters with a 0.5
     * strength.
     */
    private void applyBasicEffect(StaticEffect effect) {
        if (effect.type == 7) {
            player.getEffectProcessor().queueLookupFilter(effect.fileName);
        } else {
            player.getEffectProcessor().queueFilter(effect.fileName, true, 0.5f);
        }
    }

    /**
     * A star effect is a mask texture plus a LUT texture, drawn at full overlay opacity.
     */
    private void applyStarEffect(StaticEffect effect) {
        player.getEffectProcessor().queueMaskTexture(effect.getStarSDPath(), true);
        player.getEffectProcessor().queueTexture(effect.getStarLutSDPath(), true);
        player.getEffectProcessor().queueOverlayOpacity(1f);
    }

    /**
     * Queues each part a layer effect has: non-LUT blend images, the first LUT image at intensity
     * 1, an optional shader (type 7 as a lookup filter), an optional view, and VHS parameters. It
     * does nothing without an effect, a layer or a player.
     */
    private void applyLayerEffect(StaticEffect effect) {
        if (effect == null || effect.effectLayer == null || player == null) {
            return;
        }
        EffectLayer layer = effect.effectLayer;

        List<BlendImage> imageAttachments = layer.getNotLutBlendImages();
        if (imageAttachments != null) {
            player.getEffectProcessor().queueBlendImages(imageAttachments, true);
        }
        List<BlendImage> lutAttachments = layer.getLutBlendImages();
        if (lutAttachments != null && lutAttachments.size() > 0) {
            // Only the first LUT image is used, even when the layer lists several.
            player.getEffectProcessor().queueTexture(lutAttachments.get(0).getImagePath(), true);
            player.getEffectProcessor().setIntensity(1f);
        }

        LayerShader shader = layer.layerShader;
        if (shader != null) {
            if (shader.type == 7) {
                player.getEffectProcessor().queueLookupFilter(shader.shaderName);
            } else {
                player.getEffectProcessor().queueFilter(shader.shaderName, false, 0.5f);
            }
        }

        // A created view is bound at the layer container's current size, replaces any earlier
        // view, and is queued so the processor draws the container.
        layerView = EffectViewFactory.create(this, layer);
        if (layerView != null) {
            layerView.bind(layer, staticEffectLayer.getWidth(), staticEffectLayer.getHeight());
            staticEffectLayer.removeAllViews();
            staticEffectLayer.addView(layerView, layerView.getMatchParentParams());
            player.getEffectProcessor().queueView(staticEffectLayer);
        }

        if (layer.VHSParams != null) {
            player.getEffectProcessor().queueVhs(true, layer.getVHSParams());
        }

        // Whether the layer's view is drawn under the VHS pass is always applied from the layer,
        // whatever parts it has.
        player.getEffectProcessor().setDrawView(layer.beAffected);
    }

    /**
     * Refuses, with a toast, when the effect's video file is missing. Otherwise it queues the
     * overlay video and, when there is one, its first LUT at the effect's opacity.
     */
    private void applyVideoEffect(StaticEffect effect) {
        if (effect == null || effect.videoEffect == null || !effect.videoEffect.isExist()) {
            ToastUtil.showShortToast("The effect is not exist");
            return;
        }
        VideoEffect videoEffect = effect.videoEffect;
        player.getEffectProcessor().queueVideo(videoEffect.getVideoSDPath());
        List<BlendImage> lutAttachments = videoEffect.getLutBlendImages();
        if (lutAttachments != null && lutAttachments.size() > 0) {
            player.getEffectProcessor().queueTexture(lutAttachments.get(0).getImagePath(), true);
            player.getEffectProcessor().queueOverlayOpacity(videoEffect.opacity);
        }
    }

    /**
     * Returns the filter of the first recorded range containing the position, with ranges relative
     * to startTime, or null. Example: with startTime 1 s, a range from 2 s to 4 s matches position
     * 4 s, because 3 s falls inside it. Position 5 s matches nothing.
     */
    private GpuFilter findEffectFilter(long position) {
        synchronized (this) {
            for (EffectProgressInfo item : EffectProgressManager.getInstance().getProgressList()) {
                if (item.startTime > position - startTime) continue;
                if (position - startTime < item.endTime) {
                    return item.filter;
                }
            }
            return null;
        }
    }

    /**
     * Takes an absolute time, pauses, and moves the player, stickers, audio cursor and mix cursor
     * there together. The filter is chosen from the recorded ranges at the new time.
     */
    public void seekTo(long position) {
        stopPlayback();
        if (player != null) {
            playEnded = false;
            currentTime = position;
            player.setFxFilter(findEffectFilter(currentTime));
            player.seekTo(position, 0);
            getAudioPanel().updateTime(currentTime - startTime);
            getMixEffectPanel().updateProgress(currentTime - startTime);
            overlayView.setPlayToEnd(false);
            overlayView.updateAtTime(position, false);
        }
    }

    /**
     * In a panel, back is replaced by cancel so leaving the screen takes two steps.
     */
    private void setTopButtonsMode(boolean panel) {
        backBtn.setVisibility(panel ? View.INVISIBLE : View.VISIBLE);
        cancelBtn.setVisibility(panel ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fits the target aspect inside the screen minus offset dp at the bottom. The player and the
     * sticker layer get the same rectangle, and the processor, layer decorations, undo/redo row
     * and sticker scale follow the new size.
     */
    private void relayoutPlayer(int offset) {
        float screenWidth = ScreenUtil.getScreenWidth();
        float screenHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(offset);
        LayoutUtil.SizeF screenSize = new LayoutUtil.SizeF(screenWidth, screenHeight);

        LayoutUtil.FloatRect rect = LayoutUtil.fitSizeInside(screenSize, targetAspect);

        RelativeLayout.LayoutParams playerLp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        // Compared before the params change. When the size stays the same, the current decoder
        // frame is sent to the view again near the end of this method.
        boolean sameSize = playerLp.width == (int) rect.width && playerLp.height == (int) rect.height;
        playerLp.leftMargin = (int) rect.x;
        playerLp.topMargin = (int) rect.y;
        playerLp.width = (int) rect.width;
        playerLp.height = (int) rect.height;
        playerView.setLayoutParams(playerLp);
        if (layerView != null) {
            layerView.resizeDecors((int) rect.width, (int) rect.height);
        }
        if (player != null && player.getEffectProcessor() != null) {
            player.getEffectProcessor().setSurfaceSize((int) rect.width, (int) rect.height);
            player.getEffectProcessor().queueSurfaceSize((int) rect.width, (int) rect.height);
        }


        RelativeLayout.LayoutParams attachmentLayerLp = (RelativeLayout.LayoutParams) attachmentLayer.getLayoutParams();
        attachmentLayerLp.leftMargin = (int) rect.x;
        attachmentLayerLp.topMargin = (int) rect.y;
        attachmentLayerLp.width = (int) rect.width;
        attachmentLayerLp.height = (int) rect.height;
        attachmentLayer.setLayoutParams(attachmentLayerLp);

        RelativeLayout.LayoutParams undoRedoLayoutLp = (RelativeLayout.LayoutParams) undoRedoLayout.getLayoutParams();
        // The undo/redo row sits 10 dp above the bottom panel area.
        undoRedoLayoutLp.setMargins(0, 0, 0, ScreenUtil.dpToPx(offset + 10));
        updateUndoRedoButtons();

        // Scale the stickers by the new visible height relative to the previous one.
        float visibleHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(bottomOffsetDp);
        // Stickers scale by the ratio of the new visible height to the previous one. On a 1920 px
        // screen where 85 dp is 255 px and 180 dp is 540 px, opening a 180 dp panel gives 1380 /
        // 1665, about 0.83.
        float scale = screenHeight / visibleHeight;
        overlayView.setScale(scale);
        // Saved after use, so the next call measures against this layout.
        bottomOffsetDp = offset;

        if (sameSize) {
            if (playerView != null && player != null) {
                playerView.sendFrame(player.getDecoder().getSurfaceTexture());
            }
        }

        if (player != null) {
            player.onSizeChanged((int) rect.width, (int) rect.height);
        }
    }

    @Override
    public void onEffectReleased() {
        // onEffectReleased clears effectApplied, so onProgress resumes picking filters from
        // the recorded ranges.
        playBtn.setVisibility(View.VISIBLE);
        effectApplied = false;
        // stopPlayback returns early when already paused. The assignment after it leaves paused
        // true either way.
        stopPlayback();
        paused = true;
        updateUndoRedoButtons();
    }

    /**
     * Export progress from the exporter's thread, clamped to between 0.02 and 1 and shown on the
     * UI thread. For example, 0 shows 2% and 0.456 shows 45%.
     */
    @Override
    public void onProgress(float progress) {
        final float percent = Math.max(0.02f, Math.min(1f, progress));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pieView != null) {
                    pieView.setProgress(percent);
                }
                if (percentText != null) {
                    percentText.setText(((int) (percent * 100)) + "%");
                }
            }
        });
    }

    /**
     * Looks up the chosen sticker by group and item index in the loaded configuration. It shrinks
     * the sticker panel and swaps cancel and done for the sticker start and cancel buttons. Then
     * it adds a sticker built from the config's frames and key to the path view.
     */
    @Override
    public void onItemSelected(int groupPosition, int itemPosition) {
        List<FxGroupConfig> fxGroups = ConfigManager.getInstance().getFxGroups();
        FxGroupConfig group = fxGroups.get(groupPosition);
        List<FxConfig> fxList = group.items;
        FxConfig config = fxList.get(itemPosition);
        if (config != null) {
            getStickerFxPanel().shrink();
            cancelBtn.setVisibility(View.INVISIBLE);
            doneBtn.setVisibility(View.INVISIBLE);
            fxStickerEditCancelBtn.setVisibility(View.VISIBLE);
            fxStickerEditStartBtn.setVisibility(View.VISIBLE);

            if (!PrefsManager.getInstance().isTip1Popped()) {
                tipView1.setVisibility(View.VISIBLE);
                // The first-time tip's hand bobs 15 dp up once per second. The prefs flag keeps
                // the tip to a single showing.
                Animation animation = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(15));
                animation.setDuration(1000);
                animation.setRepeatCount(100000);
                handView1.setAnimation(animation);
                animation.startNow();
                PrefsManager.getInstance().setTip1Popped();
            }

            StickerFxInfo stickerFx = new StickerFxInfo();
            stickerFx.stickerType = StickerType.STICKER_FX;
            stickerFx.imagePath = null;
            stickerFx.frames = config.frames;
            stickerFx.label = config.key;

            // The loading overlay is made transparent before being handed to the path view as its
            // loading indicator.
            loadingGroup.setBackgroundColor(0);
            overlayView.addSticker(stickerFx, config.thumbnail,
                    loadingGroup, loadingView);
        }
    }

    @Override
    public void onScrollEnded() {
        stopPlayback();
    }

    /**
     * Pauses and opens the sound detail panel for the track that was tapped.
     */
    @Override
    public void onTrackSelected(SoundAttachment track) {
        stopPlayback();
        getFxPanel().show(track);
    }

    /**
     * Switches the player straight to the pressed effect's filter and plays, recording the
     * relative start time in lastEffectTime. When the clip has already ended, a warning is shown
     * and the panel's touch drawing is ended, but the filter is still set.
     */
    @Override
    public void onEffectPressed(EffectInfo info) {
        if (playEnded) {
            new WarningDialog(this, getString(R.string.video_end_hint), new ActionListener() {
                @Override
                public void onAny() {
                    hideSystemUi();
                }
            }).show();
            getMixEffectPanel().endTouchDraw();
        }
        effectApplied = true;
        if (player != null) {
            player.setFxFilter(info.filter);
        }
        lastEffectTime = currentTime - startTime;
        startPlayback();
    }

    @Override
    public void onPlayToggled(boolean play) {
        if (play) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    /**
     * Receives absolute playback time, off the UI thread. Path recording and filter selection run
     * on the calling thread. Sticker drawing, preview stopping and the active panel's cursor are
     * posted to the UI thread.
     */
    @Override
    public void onProgress(final long time) {
        currentTime = time;
        if (scrubbing) {
            overlayView.recordPoint(time);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView.updateAtTime(time, false);
                // Stops playback once a preview reaches the end of the stroke. Preview mode is
                // left only when the stop lands within 0.1 s. For example, stopping 30 ms past the
                // end leaves it, but 200 ms past keeps previewing set.
                if (previewing && currentTime >= previewEndTime) {
                    stopPlayback();
                    if (Math.abs(previewEndTime - currentTime) < 100000) {
                        previewing = false;
                        overlayView.setPreview(false);
                    }
                }
                if (editMode == 1) {
                    getMixEffectPanel().updateProgress(currentTime - startTime);
                } else if (editMode == 2) {
                    getAudioPanel().updateTime(currentTime - startTime);
                } else if (editMode == 3 || editMode == 5) {
                    getStickerFxPanel().updateProgress(currentTime - startTime);
                } else if (editMode == 9) {
                    getLayerPanel().updateProgress(currentTime - startTime);
                }
            }
        });
        // While the user is applying an effect live, the filter chosen by onEffectPressed is
        // kept. Otherwise the filter follows the recorded effect ranges at the current position.
        if (!effectApplied && player != null) {
            player.setFxFilter(findEffectFilter(time));
        }
    }

    /**
     * Starts a stroke: it hides undo/redo and the top buttons, remembers where playback was, and
     * plays so each progress time becomes a path point via scrubbing.
     */
    @Override
    public void onStickerSelected(int index) {
        hideTip2();
        undoRedoLayout.setVisibility(View.INVISIBLE);
        scrubbing = true;
        previewing = false;
        savedTime = currentTime;
        getStickerFxPanel().onSeekTouchDown(index);
        startPlayback();
        cancelBtn.setVisibility(View.INVISIBLE);
        doneBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Pauses and asks before deleting. Only confirmation removes the sound from the mixer.
     */
    @Override
    public void onTrackReleased(final SoundAttachment attachment) {
        stopPlayback();
        new QuitTipDialog(this, getString(R.string.edit_delete_sound_tip), new ActionListener() {
            @Override
            public void onAny() {
                if (player != null && player.getAudioMixer() != null) {
                    getAudioPanel().getTrackAt(attachment.attachId);
                    player.getAudioMixer().removeSound(attachment);
                }
            }
        }, new ActionListener() {
            @Override
            public void onAny() {
                hideSystemUi();
            }
        }).show();
    }

    /**
     * Panel times are relative, and negative values are clamped to the clip start. For example,
     * -300 seeks to startTime.
     */
    @Override
    public void onSeekTo(long progress) {
        long seekTime = progress < 0 ? 0 : progress;
        seekTo(startTime + seekTime);
    }

    /**
     * Undo and redo of sticker paths move playback to the relative time reported by the path view
     * and move the panel's progress to match.
     */
    @Override
    public void onUndo(long progress) {
        if (progress < 0) {
            progress = 0;
        }
        seekTo(startTime + progress);
        getStickerFxPanel().refreshProgress(progress);
    }

    @Override
    public void onRedo(long progress) {
        if (progress < 0) {
            progress = 0;
        }
        seekTo(startTime + progress);
        getStickerFxPanel().refreshProgress(progress);
    }

    /**
     * Passes the sound's file, its source offset as srcBeginTime, its duration, its type and its
     * id to the crop screen. The result returns under request code 9999.
     */
    @Override
    public void onCropRequested(SoundAttachment sound) {
        Intent intent = new Intent(this, AudioCropActivity.class);
        intent.putExtra("path", sound.path);
        intent.putExtra("srcBeginTime", sound.sourceLength);
        intent.putExtra("duration", sound.getDuration());
        intent.putExtra("from", sound.soundIndex);
        intent.putExtra("oldId", sound.attachId);
        startActivityForResult(intent, 9999);
    }

    /**
     * Pushes edited parameters to the mixer and reselects the track in the panel.
     */
    @Override
    public void onDoneEdit(SoundAttachment sound) {
        if (player != null && player.getAudioMixer() != null) {
            player.getAudioMixer().updateSoundParam(sound);
            getAudioPanel().selectTrack(sound);
        }
    }

    /**
     * A paid effect for a non-VIP user opens the rate guide or the VIP page, using the same rule
     * as openUpgradePage, and is not applied. Otherwise the effect replaces the current look
     * according to its type, and the paused frame is redrawn so the change shows at once.
     */
    @Override
    public void onEffectChanged(StaticEffect effect) {
        if (effect != null && !effect.free && !VipManager.vip) {
            if (PrefsManager.getInstance().getLuckyNum() <= PrefsManager.getInstance().getRateUsRate() && PrefsManager.getInstance().getRateUsFlag() <= 0) {
                Intent intent = new Intent(this, RateStarGuide.class);
                intent.putExtra("enterVipType", EnterVipType.STATIC_EFFECT.ordinal());
                startActivity(intent);
            } else {
                AnalyticsTracker.logEvent("Layer_enter_pro");
                Intent intent = new Intent(this, Vip2Activity.class);
                intent.putExtra("enterVipType", EnterVipType.STATIC_EFFECT.ordinal());
                startActivity(intent);
            }
            return;
        }

        // Clearing the previous look and layer views first makes effects replace each other
        // rather than stack. A null effect therefore just clears.
        if (player.getEffectProcessor() != null) {
            player.getEffectProcessor().clearLook();
        }
        staticEffectLayer.removeAllViews();

        if (effect == null) {
            return;
        }
        // Types 0 and 7 are basic filters, 2 is an overlay video, 1 is a star effect, and 3 to 6
        // are layer effects. Any other type is left cleared.
        if (effect.type == 0 || effect.type == 7) {
            applyBasicEffect(effect);
        } else if (effect.type == 2) {
            applyVideoEffect(effect);
        } else if (effect.type == 1) {
            applyStarEffect(effect);
        } else if (effect.type == 3) {
            applyLayerEffect(effect);
        } else if (effect.type == 4 || effect.type == 5
                || effect.type == 6) {
            applyLayerEffect(effect);
        }

        // Resending the decoder's current frame makes a paused player show the new effect.
        playerView.sendFrame(player.getDecoder().getSurfaceTexture());
    }

    @Override
    public void onPlaybackEnd() {
        playEnded = true;
        overlayView.setPlayToEnd(true);
        // The end of a preview or of a recording just stops playback. Ending during a stroke warns
        // that the video has run out. Otherwise the clip loops from startTime after 100 ms, unless
        // an effect is being applied, in which case it stays at the end. playEnded lets
        // onEffectPressed refuse a new effect there.
        if (previewing || recorder != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
            // These resets happen on the callback thread right away, while the stop itself is
            // posted to the UI thread.
            previewing = false;
            overlayView.setPreview(false);
            return;
        }
        if (scrubbing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTouchBlocked();
                }
            });
        } else {
            if (effectApplied) {
                return;
            }
            // The loop restart uses backBtn only to post to the UI thread, after 100 ms.
            currentTime = startTime;
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEnded = false;
                    overlayView.setPlayToEnd(false);
                    if (player != null) {
                        player.play(startTime, endTime);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onLoopTick() {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Warns that the stroke ran past the clip's end, and restores immersive mode when the dialog
     * closes.
     */
    @Override
    public void onTouchBlocked() {
        new WarningDialog(this, getString(R.string.video_end_hint), new ActionListener() {
            @Override
            public void onAny() {
                hideSystemUi();
            }
        }).show();
    }

    /**
     * Another panel has opened over the audio panel. Cancel, done and player taps are disabled
     * until onPanelHide.
     */
    @Override
    public void onPanelShow() {
        cancelBtn.setVisibility(View.INVISIBLE);
        doneBtn.setVisibility(View.INVISIBLE);
        playerContainer.setEnabled(false);
        getAudioPanel().hide(false);
    }

    /**
     * Allows at most 10 stickers. Below that it opens the sticker detail panel (mode 4) with a 245
     * dp bottom area.
     */
    @Override
    public void onAddClick() {
        if (overlayView.getCurrentStickerCount() >= 10) {
            new TipDialog(this, "No more than 10 stickers!", new ActionListener() {
                @Override
                public void onAny() {
                    hideSystemUi();
                }
            }).show();
            return;
        }
        getDownloadPanel().show();
        editMode = 4;
        relayoutPlayer(245);
    }

    @Override
    public void onPlayClicked() {

    }

    @Override
    public void onDiscarded() {

    }

    /**
     * Leaves panel mode and hides undo/redo.
     */
    @Override
    public void onPanelHidden() {
        editMode = 0;
        redoBtn.setVisibility(View.INVISIBLE);
        undoBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Pauses and opens the sound picker, whose result is handled in onActivityResult under request
     * code 999.
     */
    @Override
    public void onAddAudioClicked() {
        stopPlayback();
        startActivityForResult(new Intent(this, SoundGroupActivity.class), 999);
    }

    /**
     * Changes the volume of the clip's own audio track in the mixer. Without such a track nothing
     * happens.
     */
    @Override
    public void onVolumeChanged(float volume) {
        SoundAttachment sound = player.getAudioClip();
        if (sound != null) {
            sound.volume = volume;
            player.getAudioMixer().updateSoundParam(sound);
        }
    }

    /**
     * Moves only the player to the trim start. currentTime and the panels are left as they were.
     */
    public void rewindPlayer() {
        if (player != null) {
            player.seekTo(startTime, 0);
        }
    }

    /**
     * Ends a stroke: it keeps the stroke's end as the preview end, seeks back to where the stroke
     * began, enables preview, and restores the buttons. After 500 ms it plays, and onProgress
     * stops playback at the stroke's end.
     */
    @Override
    public void onStrokeEnd() {
        getStickerFxPanel().endSeekTouch();
        undoRedoLayout.setVisibility(View.VISIBLE);
        previewEndTime = currentTime;
        seekTo(savedTime);
        scrubbing = false;
        previewing = true;
        overlayView.setPreview(true);
        cancelBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.VISIBLE);
        updateUndoRedoButtons();
        if (backBtn != null) {
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                    if (playBtn != null) {
                        playBtn.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }

    /**
     * The panel opened over audio has closed. Mode 2 is restored with its buttons, player taps and
     * the audio panel.
     */
    @Override
    public void onPanelHide() {
        cancelBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        playerContainer.setEnabled(true);
        getAudioPanel().show(player.getAudioClip() != null);
        editMode = 2;
    }

    public StaticEffectEditPanel getLayerPanel() {
        if (layerPanel == null) {
            layerPanel = new StaticEffectEditPanel(this,
                    (RelativeLayout) findViewById(R.id.panel_container), this);
        }
        return layerPanel;
    }

    public FxStickerDetailPanel getDownloadPanel() {
        if (downloadPanel == null) {
            downloadPanel = new FxStickerDetailPanel(this,
                    (RelativeLayout) findViewById(R.id.panel_container), this);
        }
        return downloadPanel;
    }

    /**
     * Results other than RESULT_OK are ignored. Code 999 comes from the sound picker and either
     * starts a microphone recording or adds the picked file at the audio panel's time. Code 9999
     * comes from the crop screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 999) {
            if (player == null || player.getAudioMixer() == null) {
                return;
            }
            if (data.getBooleanExtra("record_sound", false)) {
                startRecording();
                return;
            }
            addSound(data.getIntExtra("from", 1), data.getStringExtra("path"),
                    getAudioPanel().getCurrentTime(), data.getLongExtra("duration", 0),
                    data.getLongExtra("srcBeginTime", 0));
        } else if (requestCode == 9999) {
            // The crop screen sends back the id it was given in onCropRequested. If no track has that
            // id, the result is dropped.
            int oldId = data.getIntExtra("oldId", -1);
            SoundAttachment sound = getAudioPanel().findTrackById(oldId);
            if (sound == null) {
                return;
            }
            // The track keeps its timeline position. Only its source offset and length change
            // before the mixer is told.
            sound.sourceLength = data.getLongExtra("srcBeginTime", 0);
            sound.setDuration(data.getLongExtra("duration", 0));
            if (player == null || player.getAudioMixer() == null) {
                return;
            }
            player.getAudioMixer().updateSoundTime(sound);
            getAudioPanel().selectTrack(sound);
        }
    }

    private void addSound(int type, String path, long panelTime, long length, long sourceLength) {
        long maxEnd = clipDuration;
        // The new sound starts at the audio panel's time, but no later than one second
        // (1,000,000 µs) before the clip ends. Its length is cut to what remains. Example: a
        // 10 s clip with the cursor at 9.5 s starts the sound at 9 s, and a 3 s sound is
        // trimmed to 1 s.
        long currentTime = Math.min(panelTime, maxEnd - 1000000);
        long duration = Math.min(length, maxEnd - currentTime);
        SoundAttachment sound = new SoundAttachment();
        // A failed add releases the id and marks the sound with -1. A successful one is selected
        // and remembered in pendingSounds so cancel can remove it.
        sound.attachId = Attachment.nextId();
        sound.soundIndex = type;
        sound.path = path;
        sound.title = new File(path).getName();
        sound.sourceLength = sourceLength;
        sound.setStart(currentTime);
        sound.setDuration(duration);
        if (player.getAudioMixer().addSound(sound) < 0) {
            ToastUtil.showShortToast("Adding sound fails.");
            Attachment.releaseId(sound.attachId);
            sound.attachId = -1;
        } else {
            getAudioPanel().selectTrack(sound);
            pendingSounds.add(sound);
        }
    }

    /** Records the microphone into a new .m4a while the clip plays from the audio panel's time. */
    private void startRecording() {
        // Plays the clip from the panel time while recording, so the voice is timed against the
        // video.
        recordStart = getAudioPanel().getCurrentTime();
        seekTo(startTime + recordStart);
        recordFile = new File(getFilesDir(), "record_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // When setup fails the recorder is released and nulled, so stopPlayback does not try to
        // stop it.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            ToastUtil.showShortToast("Adding sound fails.");
            return;
        }
        startPlayback();
    }

    /** Ends a recording when playback stops, and adds the file as an imported sound's track. */
    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // MediaRecorder.stop throws a RuntimeException when nothing usable was recorded. The
        // recorder is then discarded with no track added.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            return;
        }
        recorder.release();
        recorder = null;
        AudioCropper cropper = new AudioCropper(recordFile.getPath());
        // AudioCropper reports seconds, converted here to microseconds. For example, 2.5 becomes
        // 2,500,000. The recording is added as type 3 from offset 0 at recordStart.
        long length = (long) (cropper.getDuration() * 1000000);
        cropper.release();
        addSound(3, recordFile.getPath(), recordStart, length, 0);
    }

    /**
     * Moving a track only updates its timing in the mixer.
     */
    @Override
    public void onTrackMoved(SoundAttachment sound) {
        if (player == null || player.getAudioMixer() == null) {
            return;
        }
        player.getAudioMixer().updateSoundTime(sound);
    }

    /**
     * Reads the trim and aspect from the intent and finishes when the file is missing or
     * unreadable. It sets up views synchronously, builds the player 500 ms later, creates every
     * panel, and starts thumbnail extraction. The screen is kept on while editing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPath = getIntent().getStringExtra("videoPath");
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        angle = getIntent().getIntExtra("angle", 0);

        // Without an aspect extra, output is portrait 9:16.
        targetAspect = getIntent().getFloatExtra("targetAspect", 9 / 16f);
        videoPosition = getIntent().getFloatArrayExtra("videoPos");
        currentTime = startTime;
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.showShortToast("Video not exists.");
            finish();
            return;
        }

        setupClickListeners();

        // Wide aspects above 1.1 export at 1280 x 720, tall ones below 0.9 at 720 x 1280, and
        // those in between at 720 x 720.
        if (targetAspect > 1.1) {
            outputWidth = 1280;
        } else if (targetAspect < 0.9) {
            outputHeight = 1280;
        }

        if (!loadVideoInfo()) {
            finish();
            return;
        }

        // Building the player is delayed 500 ms so the surface view added by loadVideoInfo is
        // already attached.
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                createPlayerAsync();
            }
        }, 500);

        // Created now rather than on demand so the thumbnail thread can add frames to them from
        // the start.
        getStickerFxPanel();
        getMixEffectPanel();
        getLayerPanel();
        getAudioPanel();
        getFxPanel();

        BitmapPreloader.getInstance().start();
        extractFrameThumbnails();

        AnalyticsTracker.logEvent("Enter_Editpage");
        // A CDN failure schedules the service-failure dialog on the UI thread. onDestroy removes
        // the listener.
        CdnConfigManager.getInstance().setFailureListener(() -> scheduleRateDialog());
    }

    /**
     * Releases the player, then the render thread, then the thumbnails, recycled under the same
     * lock the extractor takes. It then clears the shared sticker, effect and temp-file state and
     * unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMixEffectPanel().releaseMemory();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.quitRender();
            playerView = null;
        }
        if (frameThumbnails != null) {
            synchronized (frameThumbnails) {
                int size = frameThumbnails.size();
                for (int i = 0; i < size; i++) {
                    Bitmap bmp = frameThumbnails.get(i);
                    if (bmp != null && bmp != null && !bmp.isRecycled()) {
                        try {
                            bmp.recycle();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            System.gc();
        }
        EffectProgressManager.getInstance().clear();
        ActivityManager.getInstance().clear();
        StorageDirs.getInstance().clearTempFiles();
        BitmapPreloader.getInstance().stop();
        EventBus.getDefault().unregister(this);
        CdnConfigManager.getInstance().setFailureListener(null);
    }

    /**
     * Back shows the quit confirmation instead of closing straight away.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Download events arrive on the main thread and are ignored until the download panel exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(FxDownloadEvent event) {
        if (downloadPanel != null) {
            downloadPanel.onFxDownloaded(event);
        }
    }

    /**
     * Restores immersive mode. A user who became VIP gets the watermark hidden and the mix panel's
     * touch state cancelled. After an export, playback restarts 200 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        if (VipManager.vip) {
            waterMark.setVisibility(View.INVISIBLE);
            if (mixEffectPanel != null) {
                getMixEffectPanel().cancelTouch();
            }
        }
        if (exported) {
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            }, 200);
        }
    }

    /**
     * Leaving the screen pauses playback, which also finishes any recording.
     */
    @Override
    protected void onStop() {
        stopPlayback();
        super.onStop();
    }

    /**
     * A VIP change clears the sticker selection and reloads the layer effects, whose paid state
     * may now differ.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStateChange(VipStateChangeEvent event) {
        getDownloadPanel().clearSelection();
        getLayerPanel().refreshEffects();
    }

    /**
     * MyApplication.debugEnabled serves as a process-wide once-only flag here, so the dialog
     * appears at most once while it stays true. The dialog's feedback action opens
     * FeedbackActivity.
     */
    private void showRateDialogOnce() {
        if (MyApplication.debugEnabled) {
            return;
        }
        MyApplication.debugEnabled = true;

        new ServiceFailDialog(this)
                .setFeedbackCallback(() -> this.openFeedback())
                .show();
    }

    private void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * The CDN listener may call from another thread, so the dialog is posted to the UI thread.
     */
    private void scheduleRateDialog() {
        runOnUiThread(() -> showRateDialogOnce());
    }
}
