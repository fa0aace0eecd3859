/*
 * Process-wide singleton that sets up the ad networks and gates ad display behind an init flag.
 * init takes its context from AppContextHolder, builds the AdConfig, starts AppLovin and Google
 * Mobile Ads, then runs network and shower setup. showAd forwards to AdShower only after init has
 * run.
 */
package com.prilaren.ad;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.prilaren.ad.config.AdConfig;
import com.prilaren.ad.keys.AdNetworkInit;
import com.prilaren.ad.show.AdCloseListener;
import com.prilaren.ad.show.AdPlacement;
import com.prilaren.ad.show.AdShower;
import com.prilaren.utils.AppContextHolder;

public class AdManager {

    private Context context;
    private AdConfig config;
    private boolean initialized = false;

    private static AdManager instance = new AdManager();
    public static AdManager getInstance() { return instance; }

    private AdManager() {
    }

    public void init(String bannerId,
                     String interstitialId,
                     String nativeId,
                     String rewardId,
                     String admobAppId,
                     String selfAppName){
        // AppContextHolder must already hold a context before init is called.
        context = AppContextHolder.context;

        config = new AdConfig(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rewardId,
                selfAppName);

        AppLovinSdk.initializeSdk(context);

        MobileAds.initialize(context, admobAppId);

        try {
            AdNetworkInit.getInstance().init(context);
            AdShower.getInstance().init();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Exceptions from network setup are printed and swallowed, and finally marks the
            // manager initialized either way, so showAd still forwards after a failed setup.
            initialized = true;
        }
    }

    public boolean showAd(View view, AdPlacement placement, AdCloseListener adCloseListener) {
        // Returns false before init instead of throwing.
        if (!initialized)
            return false;

        return AdShower.getInstance().show(view, placement, adCloseListener);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public AdConfig getConfig() {
        return config;
    }

}
