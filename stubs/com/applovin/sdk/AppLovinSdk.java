package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): it starts and has no ads.
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initialized (stand-in, no ads)");
    }
}
