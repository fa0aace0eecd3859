/*
 * Shows the subscription and purchase screen in a full-screen window with a looping promotional
 * video. After the ButterKnife bind, bindListeners connects the monthly trial, yearly and one-time
 * buttons to VipManager.purchase, passing the vipType that came with the intent. It also sizes the
 * video frame and fills in the prices. The video is loaded and started in onStart, paused in
 * onPause and stopped in onStop, so each return to the foreground loads it again.
 */
package com.prilaren.nineties.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.billing.VipManager;
import com.ryzenrise.mage.R;

public class Vip2Activity extends ScreenStateAppCompatActivity {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.free_trial_sub)
    LinearLayout freeTrialBtn;
    @BindView(R.id.rl_onetime_purchase)
    RelativeLayout rlOnetimePurchaseBtn;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.yearly_sub)
    RelativeLayout yearlySubBtn;
    @BindView(R.id.tv_price_onetime)
    TextView tvPriceOnetime;
    @BindView(R.id.tv_price_yearly)
    TextView tvPriceYearly;
    @BindView(R.id.tv_price_trial)
    TextView tvPriceTrial;
    @BindView(R.id.fl_video)
    FrameLayout flVideo;

    /**
     * Read from the "enterVipType" extra, or -1 if the extra is absent. Every purchase call passes
     * it on unchanged.
     */
    private int vipType;

    /**
     * Sets height to width divided by aspect. Example: a width of 1080 with 1.775 gives 608.45,
     * which is cut to 608. getWidth returns 0 before layout, so bindListeners calls this through
     * flVideo.post.
     */
    private void setVideoAspect(float aspectGiven){
        int width;
        int height;
        width = flVideo.getWidth();
        ViewGroup.LayoutParams params = flVideo.getLayoutParams();
        float aspect = aspectGiven;
        params.width = width;
        params.height = (int) (width / aspect);
        flVideo.setLayoutParams(params);
    }

    /**
     * Called once the player is prepared, so the clip repeats without stopping.
     */
    private static void loopVideo(MediaPlayer mp) {
        mp.setLooping(true);
    }

    private void purchaseOnetime(View s) {
        AnalyticsTracker.logEvent("Subscription_onetime");
        VipManager.purchase(this, "com.ryzenrise.mage.onetime", vipType);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vip2Activity.this.finish();
            }
        });

        freeTrialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Subscription_page_try_free");
                VipManager.purchase(Vip2Activity.this, "com.ryzenrise.mage.monthly", vipType);
            }
        });

        yearlySubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Subscription_page_pay_yearly");
                VipManager.purchase(Vip2Activity.this, "com.ryzenrise.mage.yearly", vipType);
            }
        });

        rlOnetimePurchaseBtn.setOnClickListener(this::purchaseOnetime);
        // Posting delays the resize until after the first layout pass, when the frame has a width.
        flVideo.post(() -> setVideoAspect(1.775f));
        videoView.setOnPreparedListener(Vip2Activity::loopVideo);
        loadPrices();
    }

    /**
     * Uses the price from VipManager for each product, or the bundled string resource when
     * getPrice returns null. The trial and one-time formats take one argument each. The yearly
     * format takes two: the price and a fixed discount string.
     */
    private void loadPrices() {
        String priceTrial = VipManager.getPrice("com.ryzenrise.mage.monthly");
        if (priceTrial == null)
            priceTrial = getString(R.string.monthly_price);
        String tipTrial = getString(R.string.free_trial_price_tip_format2);
        tvPriceTrial.setText(String.format(tipTrial, priceTrial));

        String priceYearly = VipManager.getPrice("com.ryzenrise.mage.yearly");
        if (priceYearly == null)
            priceYearly = getString(R.string.yearly_price);
        String priceYearlyDiscount = getString(R.string.dollar_0_49);
        String tipYearly = getString(R.string.yearly_subscribe_price_tip_format2);
        tvPriceYearly.setText(String.format(tipYearly, priceYearly, priceYearlyDiscount));

        String priceOnetime = VipManager.getPrice("com.ryzenrise.mage.onetime");
        if (priceOnetime == null)
            priceOnetime = getString(R.string.onetime_price);
        String tipOnetime = getString(R.string.onetime_purchase_price_tip);
        tvPriceOnetime.setText(String.format(tipOnetime, priceOnetime));
    }

    /**
     * requestWindowFeature comes before setContentView, as Android requires. ButterKnife.bind must
     * also run before bindListeners, because the listeners use the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_vip2);
        ButterKnife.bind(this);
        vipType = getIntent().getIntExtra("enterVipType", -1);
        bindListeners();
        AnalyticsTracker.logEvent("Enter_pay_subscription_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    /**
     * Sets the URI again each time because stopPlayback in onStop releases the player. The clip is
     * the raw resource named vip in this package.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/vip");
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();
    }
}
