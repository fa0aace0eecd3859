package com.prilaren.ad.keys;

import android.app.Activity;
import android.content.Context;

import com.prilaren.ad.show.AdCloseListener;

/**
 * Stand-in for the ad networks' interstitials (an ad service, not rebuilt here). AdManager has
 * already started the networks' SDKs; this loads no ads, so show finds none to put on screen and
 * returns false, and callers go on at once.
 */
public class AdNetworkInit {
    private static final AdNetworkInit instance = new AdNetworkInit();

    public static AdNetworkInit getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    /** Shows a loaded interstitial over activity; the listener would hear when it closes. */
    public boolean show(AdCloseListener listener, Activity activity) {
        return false;
    }
}
