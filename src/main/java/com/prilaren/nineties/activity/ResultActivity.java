/*
 * Plays a just-saved video in a looping preview and offers the follow-up actions: save to the
 * gallery, share, post to Instagram, remove the watermark or go VIP, feedback, back and home.
 * onCreate reads the file path from the intent, initViews reads the screen size and the video's
 * rotation, and initSurface delays creating the player until the surface exists. When the surface
 * is destroyed the player is released, and it is rebuilt on the next surfaceCreated; onStop pauses
 * playback and onResume resumes it. The first window focus shows a save tip, and closing that tip
 * leads to an interstitial ad or a rating popup. VipManager.vip is read at several points, and if
 * it turns true while the page is open, onResume closes the page.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.ad.AdManager;
import com.prilaren.ad.show.AdCloseListener;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.TipDialog;
import com.prilaren.nineties.util.DensityUtil;
import com.prilaren.nineties.util.ScreenUtil;
import com.prilaren.nineties.util.ShareHelper;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.nineties.widget.RatePopup;
import com.ryzenrise.mage.R;

import java.io.File;
import java.io.IOException;

public class ResultActivity extends ScreenStateActivity implements View.OnClickListener {
  //相关资源
  private String videoPath;

  //播放器相关
  private MediaPlayer mediaPlayer;
  private SurfaceHolder surfaceHolder;

  //UI
  @BindView(R.id.play_surface_view)
  SurfaceView playSurfaceView;
  @BindView(R.id.back_btn)
  ImageView backBtn;
  @BindView(R.id.home_btn)
  ImageView homeBtn;
  @BindView(R.id.result_remove_watermark)
  ImageView removeWatermarkBtn;
  @BindView(R.id.result_ins)
  ImageView insBtn;
  @BindView(R.id.result_share)
  ImageView shareBtn;
  @BindView(R.id.feedback)
  RelativeLayout feedbackBtn;
  @BindView(R.id.result_save_btn)
  ImageView saveBtn;

  /**
   * Pixel size of the default display, read once in initViews and used by fitVideoSize as the
   * layout bounds.
   */
  private int screenWidth, screenHeight;
  /**
   * Rotation in degrees from the video metadata. It stays 0 when the key is missing or not a
   * number, so 90 or 270 makes fitVideoSize swap width and height.
   */
  private int videoRotation;
  private Unbinder unbinder;
  private ShareHelper shareHelper;

  // 界面打开时是不是 vip
  private boolean wasVipAtStart = VipManager.vip;
  /**
   * Lets onWindowFocusChanged show the save tip only on its first call, even though focus changes
   * many times.
   */
  private boolean firstFocus = true;

  /**
   * Builds a player only when none exists. The null check stops repeated surfaceCreated calls from
   * leaking a second player, and after releasePlayer sets the field back to null the next surface
   * gets a new one. The prepared listener is attached before prepareAsync so the start callback
   * can't be missed, and looping keeps the preview repeating.
   */
  private void preparePlayer(SurfaceHolder holder) {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      try {
        // An unreadable path is only logged here, and setup carries on with the remaining calls.
        mediaPlayer.setDataSource(videoPath);
      } catch (IOException e) {
        e.printStackTrace();
      }
      mediaPlayer.setDisplay(holder);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mediaPlayer.start();
        }
      });
      try {
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
      }
      // Each size report re-runs fitVideoSize, which reads the player's current dimensions rather
      // than the callback arguments.
      mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
          fitVideoSize();
        }
      });
      mediaPlayer.setLooping(true);
    }
  }

  /**
   * Non-VIP users get an interstitial. If it shows, the rating popup may follow when it closes; if
   * showAd returns false, the popup may be posted right away. VIP users skip the ad and only get
   * the popup. In each case PrefsManager.shouldShowRateDialog(false) decides whether the popup
   * appears, and any exception on the ad path is swallowed.
   */
  private void showInterstitialAd() {
    if (!VipManager.vip) {
      try {
        boolean show = AdManager.getInstance().showAd(findViewById(R.id.adview), null, new AdCloseListener() {
          @Override
          public void onAdClosed() {
            if (PrefsManager.getInstance().shouldShowRateDialog(false)) {
              // Posting to the decor view delays the popup until the close callback has returned
              // and the view's message queue runs.
              getWindow().getDecorView().post(() -> showDecorPopupAfterAd());
            }
          }

          private void showDecorPopupAfterAd() {
            if (getWindow() != null) {
              new RatePopup(ResultActivity.this, false).showAt(getWindow().getDecorView());
            }
          }
        });
        // showAd returning false means the close listener is not the route to the popup, so it is
        // offered here instead.
        if (!show && PrefsManager.getInstance().shouldShowRateDialog(false)) {
          getWindow().getDecorView().post(() -> showRatePopupOnce());
        }
      } catch (Exception e) {
      }
    } else {
      if (PrefsManager.getInstance().shouldShowRateDialog(false)) {
        getWindow().getDecorView().post(() -> showRatePopup());
      }
    }
  }

  private void showSaveTip() {
    // The message is the save-path tip string followed by the full file path. Any dialog action
    // (onAny) leads to showInterstitialAd, so every closed tip is followed by the ad-or-rate
    // sequence.
    new TipDialog(this, getString(R.string.save_path_tip) + videoPath, new ActionListener() {
      @Override
      public void onAny() {
        showInterstitialAd();
      }
    }).show();
  }

  /**
   * Must run after ButterKnife.bind and after videoPath is set, because it touches the bound views
   * and opens the file.
   */
  private void initViews() {
    if (VipManager.vip) {
      removeWatermarkBtn.setImageResource(R.drawable.save_icon_video);
    } else {
      removeWatermarkBtn.setImageResource(R.drawable.selector_result_remove_warter);
    }
    backBtn.setOnClickListener(this);
    homeBtn.setOnClickListener(this);
    removeWatermarkBtn.setOnClickListener(this);
    insBtn.setOnClickListener(this);
    shareBtn.setOnClickListener(this);
    feedbackBtn.setOnClickListener(this);
    saveBtn.setOnClickListener(this);

    WindowManager wm = this.getWindowManager();
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    // 旋转值
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // If the file can't be read, a toast is shown and the page finishes. finish() only schedules
      // closing, so the rotation read below still runs, and its exception is caught.
      retriever.setDataSource(videoPath);
    } catch (Exception e) {
      ToastUtil.showShortToast("Saved to album.");
      finish();
    }
    try {
      // extractMetadata returns the rotation as text, such as "90". A null or non-numeric value
      // throws here and leaves videoRotation at 0.
      videoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
    } catch (Exception e) {
    }
    // Frees the retriever once the single rotation value has been read.
    try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
  }

  /**
   * Ties the player's lifetime to the surface: the player is created when the surface appears and
   * released when it goes away, because it can only render into a live surface.
   */
  private void initSurface() {
    surfaceHolder = playSurfaceView.getHolder();
    surfaceHolder.addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        preparePlayer(holder);
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means that after the app returns, surfaceCreated sees a null player and
        // rebuilds it from videoPath.
        if (mediaPlayer != null) {
          releasePlayer();
        }
      }
    });
  }

  /**
   * Asks the system media scanner to index the file so it appears in gallery apps, then shows the
   * save tip, which leads on to the ad or rating flow.
   */
  private void notifyMediaScanner() {
    Intent scanSdcardIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    scanSdcardIntent.setData(Uri.fromFile(new File(videoPath)));
    sendBroadcast(scanSdcardIntent);
    showSaveTip();
  }

  private void exitPage() {
    releasePlayer();
    finish();
  }

  /**
   * Stops, resets and releases the player, then nulls the field. The null guard lets onDestroy,
   * surfaceDestroyed and exitPage all call it without a double release.
   */
  private void releasePlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Below API 19 only the status bar is hidden. From 19 on, sticky immersive mode also hides the
   * navigation bar, and the bars come back briefly on swipe.
   */
  private void hideSystemUi() {
    if (Build.VERSION.SDK_INT < 19) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else if (Build.VERSION.SDK_INT >= 19) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }

  /**
   * Used on the VIP path of showInterstitialAd. The window check skips the popup if the activity
   * no longer has a window.
   */
  private void showRatePopup() {
    if (getWindow() != null) {
      new RatePopup(this, false).showAt(getWindow().getDecorView());
    }
  }

  /**
   * Used when a non-VIP user's ad was not shown, with the same window check.
   */
  private void showRatePopupOnce() {
    if (getWindow() != null) {
      new RatePopup(this, false).showAt(getWindow().getDecorView());
    }
  }

  /**
   * Sizes the surface to the video's display aspect inside the screen width and the screen height
   * minus 134 dp. Example on a 1080x1920 screen where 134 dp is 402 px: the available height is
   * 1518. A 1920x1080 video with rotation 90 becomes 1080x1920, so the portrait branch gives a
   * width of 1518/1920*1080 = 853.875, and the result is 853x1518. An unrotated 1920x1080 video
   * takes the landscape branch: the width is 1080 and the height is 1080/1920*1080 = 607.
   */
  public void fitVideoSize() {
    float videoWidth = mediaPlayer.getVideoWidth();
    float videoHeight = mediaPlayer.getVideoHeight();
    // 交换宽高
    if (videoRotation == 90 || videoRotation == 270) {
      float tmp = videoWidth;
      videoWidth = videoHeight;
      videoHeight = tmp;
    }
    // 按可用区域缩放
    float deWidth = screenWidth;
    float deHeight = screenHeight - ScreenUtil.dpToPx(134.0f);
    // Landscape or square videos fill the width; portrait videos fill the available height.
    if (videoWidth >= videoHeight) {
      deHeight = deWidth / videoWidth * videoHeight;
    } else {
      deWidth = deHeight / videoHeight * videoWidth;
    }
    // Only the width is clamped afterwards. A portrait video that is relatively wide can overflow
    // the width, so it is scaled back to the screen width and its height is recomputed from the
    // aspect.
    if (deWidth > screenWidth) {
      deWidth = screenWidth;
      deHeight = deWidth / videoWidth * videoHeight;
    }
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) deWidth, (int) deHeight);
    // Centres the resized surface in its RelativeLayout parent.
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    playSurfaceView.setLayoutParams(lp);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn: {
        AnalyticsTracker.logEvent("savepage_back");
        exitPage();
        break;
      }
      case R.id.home_btn: {
        AnalyticsTracker.logEvent("savepage_restart");
        // Temporary files are cleared before returning to the main screen.
        StorageDirs.getInstance().clearTempFiles();
        if (!VipManager.vip) {
          // 显示插页广告 播放完成后关闭结果页 跳入主界面
          if (!AdManager.getInstance().showAd(findViewById(R.id.adview), null, new AdCloseListener() {
            @Override
            public void onAdClosed() {
              startActivity(new Intent(ResultActivity.this, MainActivity.class));
              exitPage();
            }
          })) {
            startActivity(new Intent(this, MainActivity.class));
            exitPage();
          }
        } else {
          startActivity(new Intent(this, MainActivity.class));
          exitPage();
        }
        break;
      }
      case R.id.result_remove_watermark: {
        if (!VipManager.vip) {
          AnalyticsTracker.logEvent("savepage_watermark");
          // Non-VIP users go to Vip2Activity when the stored lucky number exceeds the rate-us
          // threshold or the rate-us flag is set, and to RateStarGuide otherwise.
          // SettingActivity.openVipPage applies the same rule.
          if (PrefsManager.getInstance().getLuckyNum() > PrefsManager.getInstance().getRateUsRate() || PrefsManager.getInstance().getRateUsFlag() > 0) {
            startActivity(new Intent(this, Vip2Activity.class));
          } else {
            startActivity(new Intent(this, RateStarGuide.class));
          }
        } else {
          // For VIP users this button shows a save icon and opens MainActivity without calling
          // exitPage, so this page stays on the back stack.
          AnalyticsTracker.logEvent("savepage_next");
          StorageDirs.getInstance().clearTempFiles();
          startActivity(new Intent(this, MainActivity.class));
        }
        break;
      }
      case R.id.result_ins: {
        AnalyticsTracker.logEvent("savepage_Instagram");
        shareHelper.shareToInstagram(videoPath);
        break;
      }
      case R.id.result_share: {
        AnalyticsTracker.logEvent("savepage_share");
        shareHelper.shareVideoFile(videoPath);
        break;
      }
      case R.id.result_save_btn:
        // Re-runs the media scan and shows the save tip again, so the ad-or-rate flow can repeat
        // on each press.
        notifyMediaScanner();
        break;
      case R.id.feedback: {
        AnalyticsTracker.logEvent("savepage_feedback");
        startActivity(new Intent(this, FeedbackActivity.class));
        break;
      }
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_result);
    // Binding must come before initViews and initSurface, which use the bound views.
    unbinder = ButterKnife.bind(this);

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      videoPath = bundle.getString("videoPath");
    }
    initViews();
    initSurface();
    shareHelper = new ShareHelper(this);
    // Counts each visit to this page in the stored preferences.
    PrefsManager.getInstance().increaseEnterResultCount();

    // The file is sent to the media scanner as soon as the page opens, not only when the save
    // button is pressed.
    Intent scanSdcardIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    scanSdcardIntent.setData(Uri.fromFile(new File(videoPath)));
    sendBroadcast(scanSdcardIntent);
    AnalyticsTracker.logEvent("enter_savepage");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      releasePlayer();
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The unbinder nulls the view fields, and a second unbind throws IllegalStateException.
    unbinder.unbind();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes the page through exitPage, so the player is released before finishing. Returning
    // false skips the superclass handling.
    if (keyCode == event.KEYCODE_BACK) {
      exitPage();
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Resumes a player that onStop paused. If the surface was destroyed, the player is null here
    // and surfaceCreated rebuilds it instead.
    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    }

    // A non-VIP user who became VIP while away, for example on Vip2Activity, is taken off this
    // page.
    if (!wasVipAtStart && VipManager.vip) {
      exitPage();
    }

    View adLayout = findViewById(R.id.ad_layout);
    if (adLayout != null) {
      ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
      // The ad area collapses to 0 height for VIP users and is 50 dp otherwise; the check runs
      // again on every resume.
      layoutParams.height = VipManager.vip ? 0 : DensityUtil.instance.dpToPx(50.0f);
      adLayout.setLayoutParams(layoutParams);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus changes can bring back the system bars, so the immersive flags are reapplied on every
    // change.
    hideSystemUi();
    if (firstFocus) {
      showSaveTip();
      firstFocus = false;
    }
  }
}
