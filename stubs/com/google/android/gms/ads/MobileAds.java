package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it starts and has no
 * ads.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialized for " + applicationCode + " (stand-in, no ads)");
    }
}
