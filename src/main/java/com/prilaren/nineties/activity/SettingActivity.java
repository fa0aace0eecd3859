/*
 * Settings screen whose rows open the subscription info, share menu, language picker, Play Store
 * listing, feedback and VIP pages, each logged as an analytics event. The subscribe row is
 * clickable only for non-VIP users and is hidden otherwise. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy; between those calls, a
 * ChangeLanguageEvent re-reads the label strings so they follow the new language. onResume
 * reapplies immersive mode, refreshes the unread feedback badge from preferences and attaches the
 * debug trigger to the title.
 */
package com.prilaren.nineties.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.debug.DebugTrigger;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.event.ChangeLanguageEvent;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.share.ShareMenu;
import com.ryzenrise.mage.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends ScreenStateAppCompatActivity implements View.OnClickListener{

    @BindView(R.id.setting_back_btn)
    ImageView backBtn;
    @BindView(R.id.setting_rate_us)
    LinearLayout rateusBtn;
    @BindView(R.id.setting_changelanguage)
    LinearLayout changeLanguageBtn;

    @BindView(R.id.setting_feedback)
    LinearLayout feedbackBtn;
    @BindView(R.id.setting_share)
    LinearLayout shareBtn;
    @BindView(R.id.setting_info)
    LinearLayout infoBtn;
    /**
     * Badge showing the stored count of new feedback messages, refreshed on each resume.
     */
    @BindView(R.id.unread_message)
    TextView unreadMessageCount;

    @BindView(R.id.llSubscribe)
    LinearLayout llSubscrib;

    /**
     * Labels rewritten by onLanguageChange so they follow an in-app language switch without
     * recreating the activity.
     */
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.text_language)
    TextView textLanguage;
    @BindView(R.id.text_subpro)
    TextView textSubpro;
    @BindView(R.id.text_subinfo)
    TextView textSubInfo;
    @BindView(R.id.text_feedback)
    TextView textFeedback;
    @BindView(R.id.text_share)
    TextView textShare;
    @BindView(R.id.text_rateus)
    TextView textRateus;

    private Unbinder unbinder;

    /**
     * Same rules as in ResultActivity: fullscreen only below API 19, and sticky immersive mode
     * with a hidden navigation bar from 19 on.
     */
    private void hideSystemUi(){
        if(Build.VERSION.SDK_INT < 19){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void bindClickListeners(){
        backBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        rateusBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        infoBtn.setOnClickListener(this);
        changeLanguageBtn.setOnClickListener(this);
        // VIP status is read once at creation, so a purchase made while this screen exists leaves
        // the row visible until the activity is recreated.
        if(!VipManager.vip){
            llSubscrib.setOnClickListener(this);
        }else {
            llSubscrib.setVisibility(View.GONE);
        }
    }

    private void openVipPage(){
        Intent intent;
        // Same routing rule as ResultActivity's watermark button: Vip2Activity when the lucky
        // number exceeds the rate-us threshold or the rate-us flag is set, RateStarGuide
        // otherwise.
        if (PrefsManager.getInstance().getLuckyNum() > PrefsManager.getInstance().getRateUsRate() || PrefsManager.getInstance().getRateUsFlag() > 0) {
            intent = new Intent(this, Vip2Activity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, RateStarGuide.class);
            startActivity(intent);
        }
    }

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkConnected() {
        boolean result=false;
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            result=true;
        }
        return result;
    }

    /**
     * Tries the market: URI first. If no app handles it, ActivityNotFoundException triggers a
     * retry with the https store page. A failure on that retry propagates to the caller, which in
     * onClick is caught and logged.
     */
    public void openStoreListing(String bundle) throws Exception {
        Uri uri = Uri.parse("market://details?id=" + bundle);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bundle);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_back_btn:{
                AnalyticsTracker.logEvent("settings_share_cancel");
                finish();
                break;
            }
            case R.id.setting_info:{
                AnalyticsTracker.logEvent("settings_share_sub_info");
                Intent intent=new Intent(this, SubscribeInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting_share:{
                AnalyticsTracker.logEvent("settings_share");
                ShareMenu shareMenu =new ShareMenu(this);
                shareMenu.show();
                break;
            }
            case R.id.setting_changelanguage:{
                AnalyticsTracker.logEvent("settings_language");
                Intent intent=new Intent(this, ChangeLanguageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting_rate_us:{
                AnalyticsTracker.logEvent("settings_rate");
                // The pop-like-window count is reset to 0 before the network check, so it is reset
                // even when the store doesn't open.
                PrefsManager.getInstance().savePopLikeWindowCount(0);
                String bundle = this.getPackageName();
                try {
                    // Offline, only a toast is shown and setSettingGotoRate is not recorded.
                    if( !isNetworkConnected()){
                        Toast.makeText(this,"network is not available!",Toast.LENGTH_SHORT).show();
                    }else{
                        // Recorded before the store opens, so it is saved even if opening the
                        // listing then throws.
                        PrefsManager.getInstance().setSettingGotoRate();
                        openStoreListing(bundle);
                    }

                } catch (Exception e) {
                    Log.e("LikePopupWindow","moveToGooglePlay error!", e);
                }
                break;
            }
            case R.id.setting_feedback:{
                AnalyticsTracker.logEvent("settings_feedback");
                PrefsManager.getInstance().saveNewFeedbackMessageCount(0); // 恢复消息数量为 0
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            }
            case R.id.llSubscribe:{
                openVipPage();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        unbinder= ButterKnife.bind(this);
        bindClickListeners();
        // Must pair with the unregister in onDestroy; otherwise the bus would keep delivering
        // events to a dead activity.
        EventBus.getDefault().register(this);
        AnalyticsTracker.logEvent("enter_settings");
    }

    @Override
    protected void onDestroy() {
        // Pairs with DebugTrigger.attach in onResume.
        DebugTrigger.reset();
        super.onDestroy();
        if (unbinder!=null){
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    //切換語言
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(ChangeLanguageEvent changeLanguageEvent) {
        // Skips the update once the activity is destroyed, when the bound views may already be
        // cleared by unbind.
        if (isDestroyed()) {
            return;
        }
        // 应用内切换语言时更新 UI
        textTitle.setText(getString(R.string.settings));
        textLanguage.setText(getString(R.string.language));
        textSubpro.setText(getString(R.string.subscribe_pro));
        textSubInfo.setText(getString(R.string.subscription_info));
        textFeedback.setText(getString(R.string.feedback));
        textShare.setText(getString(R.string.share));
        textRateus.setText(getString(R.string.rate_us));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // The stored count is shown as plain digits. INVISIBLE rather than GONE keeps the badge's
        // space in the layout when the count is 0 or less.
        if(PrefsManager.getInstance().getNewFeedbackMessageCount() > 0){
            unreadMessageCount.setVisibility(View.VISIBLE);
            unreadMessageCount.setText(PrefsManager.getInstance().getNewFeedbackMessageCount() + "");
        }else{
            unreadMessageCount.setVisibility(View.INVISIBLE);
        }

        // Re-attached on every resume to the title view.
        DebugTrigger.attach(findViewById(R.id.text_title));
    }
}
