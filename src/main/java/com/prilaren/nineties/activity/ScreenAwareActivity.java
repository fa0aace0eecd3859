/*
 * Gives AdBaseActivity subclasses the same screen-state tracking as BaseActivity. onCreate
 * registers MyApplication.lifecycleCallbacks and starts a ScreenStateMonitor whose listener sets
 * MyApplication.isScreenOn to true on screen-on and to false on screen-off, sending an analytics
 * event on each screen-off. onDestroy stops the monitor and unregisters the same callbacks. Unlike
 * BaseActivity, it sets no window hardware-acceleration flag.
 */
package com.prilaren.nineties.activity;

import android.os.Bundle;
import android.util.Log;

import com.prilaren.ad.ui.base.AdBaseActivity;
import com.prilaren.googleanalysis.Analytics;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.util.ScreenStateMonitor;

public class ScreenAwareActivity extends AdBaseActivity {

    private ScreenStateMonitor screenMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplication().registerActivityLifecycleCallbacks(MyApplication.lifecycleCallbacks);

        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.startListening(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("BaseActivity", "onScreenOn: ");
                MyApplication.isScreenOn = true;
            }

            @Override
            public void onScreenOff() {
                Analytics.sendEvent("息屏_进入次数");
                Log.d("BaseActivity", "onScreenOff: ");
                MyApplication.isScreenOn = false;
            }

            // User-present events are received but change nothing.
            @Override
            public void onUserPresent() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenMonitor != null) {
            screenMonitor.stopListening();
        }

        getApplication().unregisterActivityLifecycleCallbacks(MyApplication.lifecycleCallbacks);
    }
}
