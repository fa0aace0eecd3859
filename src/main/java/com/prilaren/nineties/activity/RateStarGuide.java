/*
 * Shows an upgrade screen that offers a rate-the-app route and monthly or yearly subscriptions.
 * Views are bound in onCreate, then bindListeners wires the buttons and fills in the prices. On
 * each resume, VipManager.vip is checked after 300 ms, and when it is set, an unlock dialog that
 * closes the screen is shown.
 */
package com.prilaren.nineties.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.dialog.ActionListener;
import com.prilaren.nineties.dialog.VipUnlockDialog;
import com.ryzenrise.mage.R;

public class RateStarGuide extends ScreenStateAppCompatActivity {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.rate_btn)
    TextView rateBtn;
    @BindView(R.id.month_sub_btn)
    TextView montSubBtn;
    /**
     * Despite its id, this view shows the yearly price text set in updatePrices.
     */
    @BindView(R.id.title_text)
    TextView tvYearlyPrice;
    @BindView(R.id.yearly_sub)
    RelativeLayout yearlySubBtn;

    /**
     * Entry type from the intent, -1 when absent, passed to both purchase calls.
     */
    private int vipType;

    /**
     * Opens the store listing for the given package through the market scheme, and falls back to
     * the store's web page when no app handles that scheme.
     */
    private void openStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent i2 = new Intent(Intent.ACTION_VIEW, uri2);
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i2);
        }
    }

    private void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free trial starts on the same tap that opens the store listing, right after
                // the store activity is launched.
                openStore("com.ryzenrise.mage");
                VipManager.startFreeTrial(RateStarGuide.this);
                AnalyticsTracker.logEvent("Rate_for_PRO_Rate_for_RPO");
                AnalyticsTracker.logEvent("Rate_for_PRO_unlock_success");
            }
        });
        montSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Rate_for_PRO_subscription_month");
                // Passes the monthly product id and the entry type to VipManager.purchaseProduct.
                VipManager.purchaseProduct(RateStarGuide.this, "com.ryzenrise.mage.monthly", vipType);
                AnalyticsTracker.logEvent("Rate_for_PRO_month_unlock");
            }
        });
        yearlySubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Rate_for_PRO_subscription_yearly");
                VipManager.purchaseProduct(RateStarGuide.this, "com.ryzenrise.mage.yearly", vipType);
                AnalyticsTracker.logEvent("Rate_for_PRO_yearly_unlock");
            }
        });
        // Runs last, so the button texts are filled once the listeners are in place and the views
        // are bound.
        updatePrices();
    }

    /**
     * Uses the price from VipManager when it is known and the resource default otherwise, and
     * formats it into each button's template string.
     */
    private void updatePrices() {
        String price = VipManager.getPrice("com.ryzenrise.mage.monthly");
        if (price == null) {
            price = getString(R.string.monthly_price);
        }
        String monStr = getString(R.string._1_month_subscription_0_99);
        montSubBtn.setText(String.format(monStr, price));
        price = VipManager.getPrice("com.ryzenrise.mage.yearly");
        if (price == null) {
            price = getString(R.string.yearly_price);
        }
        String yearStr = getString(R.string._1_year_subscription_5_99);
        tvYearlyPrice.setText(String.format(yearStr, price));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_star_guide);
        // Must run before bindListeners, which uses the bound fields.
        ButterKnife.bind(this);

        vipType = getIntent().getIntExtra("enterVipType", -1);
        bindListeners();
        AnalyticsTracker.logEvent("Enter_Rate_for_PRO_page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created on the main thread here, so the delayed runnable already runs
        // there and runOnUiThread executes its check directly. When VipManager.vip is set, a
        // dialog is shown, and any action in it finishes this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RateStarGuide.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (VipManager.vip) {
                            new VipUnlockDialog(RateStarGuide.this, new ActionListener() {
                                @Override
                                public void onAny() {
                                    RateStarGuide.this.finish();
                                }
                            }).show();
                        }
                    }
                });
            }
        }, 300);
    }
}
