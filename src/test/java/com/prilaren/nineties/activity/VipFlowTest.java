/*
 * Tests the VIP screens against a BillingClient whose test switches control payment and prices,
 * with VipManager's static vip flag as the outcome. VipListener, registered on the default
 * EventBus, keeps the goods name of the last VIP state change. Other tests cover the terms
 * screen's support link, the rate guide's free trial, and the trial's three-day end, which is read
 * from the vip shared preferences.
 */
package com.prilaren.nineties.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.event.VipStateChangeEvent;
import com.ryzenrise.mage.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;



@RunWith(RobolectricTestRunner.class)
public class VipFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.app();
    }

    /**
     * goods stays null until a VipStateChangeEvent arrives and then holds the last event's
     * goodsName.
     */
    public static class VipListener {
        String goods;

        @Subscribe
        public void on(VipStateChangeEvent event) {
            goods = event.goodsName;
        }
    }

    @Test
    public void subscribingFailsUnpaidAndUnlocksWhenTheStorePays() {
        Vip2Activity vip = Robolectric.buildActivity(Vip2Activity.class).setup().get();
        // With no store price set, the trial price text holds the $0.99 figure.
        assertTrue(((TextView) vip.findViewById(R.id.tv_price_trial)).getText().toString().contains("$0.99"));
        // The store answers unpaid by default, so this first tap leaves vip false.
        vip.findViewById(R.id.yearly_sub).performClick();
        assertFalse(VipManager.vip);

        VipListener listener = new VipListener();
        EventBus.getDefault().register(listener);
        try {
            // From here the store reports payment, so the same tap unlocks VIP and posts the event
            // naming the yearly product.
            BillingClient.setPaidForTest(true);
            vip.findViewById(R.id.yearly_sub).performClick();
            assertTrue(VipManager.vip);
            assertEquals("com.ryzenrise.mage.yearly", listener.goods);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void pricesComeFromTheStoreWhenItHasThem() {
        // A store price is set before the screen is built, so its text shows the store's figure;
        // the finally resets it to null for other tests.
        BillingClient.setPriceForTest("com.ryzenrise.mage.onetime", "4,99 €");
        try {
            Vip2Activity vip = Robolectric.buildActivity(Vip2Activity.class).setup().get();
            assertTrue(((TextView) vip.findViewById(R.id.tv_price_onetime)).getText().toString().contains("4,99 €"));
        } finally {
            BillingClient.setPriceForTest("com.ryzenrise.mage.onetime", null);
        }
    }

    @Test
    public void theTermsShowThePricesAndOpenTheSupportPage() {
        SubscribeInfoActivity info = Robolectric.buildActivity(SubscribeInfoActivity.class).setup().get();
        TextView tip = info.findViewById(R.id.tv_sub_tip);
        assertTrue(tip.getText().toString().contains("$5.99"));
        android.text.Spanned text = (android.text.Spanned) tip.getText();
        // Clicking the first clickable span in the terms text is what should open the browser
        // intent checked below.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://support.google.com/"));
    }

    @Test
    public void ratingStartsTheTrialAndTheUnlockShowsOnReturn() {
        RateStarGuide guide = Robolectric.buildActivity(RateStarGuide.class).setup().get();
        // Subscribing from the guide while the store is unpaid must not unlock anything.
        guide.findViewById(R.id.month_sub_btn).performClick();
        assertFalse("the store answers unpaid", VipManager.vip);

        // The rate tap opens the store link for the app and, on its own, starts the free trial
        // that turns vip on.
        guide.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=com.ryzenrise.mage", shadowOf(guide).getNextStartedActivity().getDataString());
        assertTrue(VipManager.isFreeTrialActive());
        assertTrue(VipManager.vip);

        // onResume is called directly as a return to the screen would; idling 400 ms lets the
        // posted dialog show.
        guide.onResume();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTrialEndsAfterThreeDays() {
        // With no trial stored yet, the trial time reads 0 and the trial is inactive.
        assertEquals(0, VipManager.getFreeTrialTime());
        assertFalse(VipManager.isFreeTrialActive());
        // 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, a day past the three-day trial.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        app.getSharedPreferences("vip", Context.MODE_PRIVATE).edit().putLong("free_trial_time", fourDaysAgo).commit();
        assertFalse(VipManager.isFreeTrialActive());
        // Initialising billing with only an expired trial stored must leave vip false.
        VipManager.initBillingInBackground(app);
        assertFalse(VipManager.vip);
    }
}
