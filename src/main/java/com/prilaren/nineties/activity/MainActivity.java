/*
 * Runs the app's home screen, which offers two paths: picking an image or video from the gallery,
 * or recording a new video. Both button handlers go through checkPermissionsAndRun, and the same
 * request code is reused as the Android permission request code, so onRequestPermissionsResult can
 * resume the chosen path once the user grants access. A gallery pick returns through
 * onActivityResult and is routed by media type to the still-image or video-crop screen. EventBus
 * events and onResume keep the feedback dot and button labels current, and onStart and onResume
 * react to the VIP state.
 */
package com.prilaren.nineties.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.dialog.WarningDialog;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.NoPermissionDialog;
import com.prilaren.nineties.billing.BillingManager;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.event.ChangeLanguageEvent;
import com.prilaren.nineties.event.FeedbackMessageEvent;
import com.prilaren.nineties.util.DensityUtil;
import com.prilaren.nineties.util.GlideImageEngine;
import com.prilaren.nineties.widget.RatePopup;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are injected by ButterKnife in onCreate, so every field below is null before bind and
 * again after unbind in onDestroy.
 */
public class MainActivity extends ScreenStateActivity {
    @BindView(R.id.setting_btn)
    ImageView settingBtn;
    @BindView(R.id.background_imageview1)
    ImageView backGroundImageView1;

    @BindView(R.id.text_takevideo)
    TextView textTackVideo;
    @BindView(R.id.text_editvideo)
    TextView textEditVideo;

    @BindView(R.id.home_take_video_btn)
    LinearLayout takeVideoBtn;
    @BindView(R.id.home_edit_video_btn)
    LinearLayout editVideoBtn;

    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;

    @BindView(R.id.video_select_view)
    LinearLayout videoSelectView;
    @BindView(R.id.feedback_point)
    ImageView redPoint;

    /**
     * Real path of the last item picked in the gallery, kept after it is passed on to the next
     * screen.
     */
    private String mediaPath;
    /**
     * Handle returned by ButterKnife.bind; onDestroy uses it to clear the injected view fields.
     */
    private Unbinder unbinder;


    /**
     * Called from onResume so the bars are hidden again each time the screen comes back to the
     * foreground.
     */
    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if(Build.VERSION.SDK_INT >= 19){
            // IMMERSIVE_STICKY exists only from API 19, which is why older versions get only the
            // hide and fullscreen flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * Needs the ButterKnife fields already bound, so onCreate calls it only after bind.
     */
    private void initViews(){
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.home_bg))
                .into(backGroundImageView1);
        backGroundImageView1.setClickable(false);

        editVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1001 selects the gallery path in checkPermissionsAndRun and again
                // in onRequestPermissionsResult.
                checkPermissionsAndRun(1001);
            }
        });

        takeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any code other than 1001 leads to the camera path; 1002 is also one of the two
                // codes onRequestPermissionsResult handles.
                checkPermissionsAndRun(1002);
            }
        });


        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
    }


    private void startVideoCapture(){
        Intent intent = new Intent(MainActivity.this, VideoCaptureActivity.class);
        // 9f / 16f passes a float of 0.5625 as the target aspect.
        intent.putExtra("targetAspect", 9f / 16f);
        intent.putExtra("availableTime", 600d);
        startActivity(intent);
    }

    private void openAlbum(){

        AnalyticsTracker.logEvent("Enter_Album_page");
        // Single selection of any media type in a 4-column grid with no camera tile; the 188 given
        // to forResult must match the case in onActivityResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(new GlideImageEngine())
                .setImageSpanCount(4)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isPreviewImage(true)
                .isDisplayCamera(false)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .forResult(188);// 结果回调onActivityResult code
    }

    // 1001 opens the album, any other code opens the camera
    public void checkPermissionsAndRun(int requestCode) {
        // All three permissions are needed for either path, even the gallery.
        String[] PERMISSIONS = {
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        boolean allGranted = true;

        for (String permission : PERMISSIONS) {
            // Once one check fails, the && short-circuits and the later permissions are not
            // queried.
            allGranted = allGranted && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission);
        }

        if (allGranted) {
            if (requestCode == 1001){
                openAlbum();
            } else {
                startVideoCapture();
            }
        } else {
            // The caller's code is passed on so the result callback knows which action to resume.
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 188:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                // An empty selection shows nothing; only the first item is used because the
                // gallery is opened in single-selection mode.
                if (selectList != null && selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    mediaPath = media.getRealPath();
                    // A null or empty path, or a type that is neither image nor video, shows the
                    // same selection-error dialog.
                    if (mediaPath != null && !mediaPath.equals("")) {
                        // 1 = image, 2 = video
                        if (PictureMimeType.getMimeType(media.getMimeType()) == 1){
                            Intent intent = new Intent(MainActivity.this, MakeStillVideoActivity.class);
                            intent.putExtra("imagePath", mediaPath);
                            startActivity(intent);
                        }
                        else if (PictureMimeType.getMimeType(media.getMimeType()) == 2){
                            AnalyticsTracker.logEvent("Album_page_Cut_length");
                            Intent intent = new Intent(MainActivity.this, VideoCropActivity.class);
                            intent.putExtra("isAlbumEnter", true);
                            intent.putExtra("videoPath", mediaPath);
                            startActivity(intent);
                        }
                        else {
                            new WarningDialog(MainActivity.this, getString(R.string.select_video_error)).show();
                        }
                    } else {
                        new WarningDialog(MainActivity.this, getString(R.string.select_video_error)).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView so the views exist to be found.
        unbinder = ButterKnife.bind(this);

        initViews();
        // The two billing test buttons in the layout are always hidden on this screen.
        findViewById(R.id.btn_test_query_billing).setVisibility(View.GONE);
        findViewById(R.id.btn_test_consume_billing).setVisibility(View.GONE);

        // Registered here and unregistered in onDestroy, so events can reach the handlers below
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackMessage(FeedbackMessageEvent event) {
        // Guards against touching views after onDestroy has run unbind and nulled them.
        if (isDestroyed()) {
            return;
        }
        if (PrefsManager.getInstance().getNewFeedbackMessageCount() > 0) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(ChangeLanguageEvent event) {
        if (isDestroyed()) {
            return;
        }

        // Resets the labels from resources so they show text in the newly chosen language.
        textEditVideo.setText(getString(R.string.edit_a_video));
        textTackVideo.setText(getString(R.string.take_a_video));
   }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
            case 1002:
                // Starting from length > 0 makes an empty result, as when the request is
                // interrupted, count as denied.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }

                if (granted) {
                    if (requestCode == 1001){
                        openAlbum();
                    } else {
                        startVideoCapture();
                    }
                } else {
                    // When access is refused, the dialog's action opens this app's system settings
                    // page and closes the home screen.
                    NoPermissionDialog dialog = new NoPermissionDialog(MainActivity.this, new ActionListener() {
                        @Override
                        public void onAny() {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
                // Codes other than 1001 and 1002 are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveMode();

        View adLayout = findViewById(R.id.ad_layout);
        if (adLayout != null) {
            ViewGroup.LayoutParams params = adLayout.getLayoutParams();
            // VIPs get a zero-height ad area, others 50 dp converted to pixels.
            params.height = VipManager.vip ? 0 : DensityUtil.instance.dpToPx(50.0F);
            adLayout.setLayoutParams(params);
        }

        // Same rule as onFeedbackMessage, applied again from the stored count whenever the screen
        // resumes.
        if (PrefsManager.getInstance().getNewFeedbackMessageCount() > 0) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Purchases are queried only when no free trial is active.
        if (!VipManager.isFreeTrialActive()) {
            Log.d("MainActivity", "onPurchaseHistoryResponse: ");
            BillingManager.getInstance().queryPurchases();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, both gained and lost; the prefs call decides whether the
        // rate popup is shown.
        if (PrefsManager.getInstance().shouldShowRateDialog(true)) {
            new RatePopup(this, false).show(getWindow().getDecorView());
        }
    }
}
