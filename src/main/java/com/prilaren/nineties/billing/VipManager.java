package com.prilaren.nineties.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.nineties.event.VipStateChangeEvent;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * VIP state: true once the store reports a purchase, or while the free trial that rating the app
 * starts is running.
 */
public class VipManager {
    public static volatile boolean vip;

    /** How long the free trial from RateStarGuide lasts. */
    static final long FREE_TRIAL_MS = 3L * 24 * 60 * 60 * 1000;

    public static void initBillingInBackground(Context context) {
        vip = vip || isFreeTrialActive();
        ThreadUtil.runInBackground(() -> BillingManager.getInstance().queryPurchases());
    }

    /** The store's price, or null when it has none (callers fall back to their own strings). */
    public static String getPrice(String sku) {
        return BillingManager.getInstance().getPrice(sku);
    }

    /** vipType tells which feature led here; a bought product arrives through onPurchased. */
    public static void purchase(Activity activity, String sku, int vipType) {
        BillingManager.getInstance().purchase(activity, sku);
    }

    public static void purchaseProduct(Activity activity, String sku, int vipType) {
        purchase(activity, sku, vipType);
    }

    public static void startFreeTrial(Context context) {
        prefs().edit().putLong("free_trial_time", System.currentTimeMillis()).apply();
        unlock(null);
    }

    public static boolean isFreeTrialActive() {
        long start = getFreeTrialTime();
        return start > 0 && System.currentTimeMillis() - start < FREE_TRIAL_MS;
    }

    /** When the free trial began, or 0 if it never did. */
    public static long getFreeTrialTime() {
        return prefs().getLong("free_trial_time", 0);
    }

    static void onPurchased(String sku) {
        unlock(sku);
    }

    private static void unlock(String goodsName) {
        vip = true;
        EventBus.getDefault().post(new VipStateChangeEvent(goodsName));
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("vip", Context.MODE_PRIVATE);
    }
}
