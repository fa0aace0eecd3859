package com.prilaren.ad.config;

import android.content.Context;

/**
 * The ad unit ids of the app, as AdManager was given them.
 */
public class AdConfig {
    public final Context context;
    public final String bannerId;
    public final String interstitialId;
    public final String nativeId;
    public final String rewardId;
    public final String selfAppName;

    public AdConfig(Context context, String bannerId, String interstitialId, String nativeId,
                    String rewardId, String selfAppName) {
        this.context = context;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
        this.rewardId = rewardId;
        this.selfAppName = selfAppName;
    }
}
