/*
 * Shows an ad by finding the Activity that hosts a given view and handing it, with the close
 * listener, to the shared AdNetworkInit instance. init separately copies AdManager's context into
 * this singleton.
 */
package com.prilaren.ad.show;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilaren.ad.AdManager;
import com.prilaren.ad.util.ContextUtils;
import com.prilaren.ad.keys.AdNetworkInit;

public class AdShower {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdShower instance = new AdShower();

    private Context context;

    public static AdShower getInstance() {
        return instance;
    }

    public boolean show(View anchorView, AdPlacement adPlacement,
                        AdCloseListener adCloseListener) {

        // The view's context may not be an Activity itself, so ContextUtils resolves the hosting
        // Activity.
        Activity activity = ContextUtils.getActivity(anchorView.getContext());

        // Returns whatever boolean the network layer reports.
        return AdNetworkInit.getInstance().show(adCloseListener, activity);
    }

    public void init() {
        context = AdManager.getInstance().getContext();
    }
}
