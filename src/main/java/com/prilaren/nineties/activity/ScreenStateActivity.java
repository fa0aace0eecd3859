/*
 * Keeps MyApplication.ready in step with the screen turning on and off for screens built on
 * AdBaseActivity. It shares a live-instance count with ScreenStateAppCompatActivity, so
 * MyApplication.activityCallbacks stays registered while any screen of either base exists.
 * onCreate raises the count and attaches a ScreenStateObserver. onDestroy releases the observer,
 * lowers the count and unregisters the callbacks when the count reaches zero.
 */
package com.prilaren.nineties.activity;

import android.os.Bundle;
import android.util.Log;

import com.prilaren.ad.ui.base.AdBaseActivity;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.util.ScreenStateObserver;

public class ScreenStateActivity extends AdBaseActivity {
    /**
     * Assigned in onCreate and released in onDestroy; it stays null only if onCreate did not get
     * that far.
     */
    private ScreenStateObserver screenObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count is shared with ScreenStateAppCompatActivity, so the shared callbacks are
        // registered once while any screen of either base is alive.
        if (ScreenStateAppCompatActivity.liveInstances++ == 0) {
            getApplication().registerActivityLifecycleCallbacks(MyApplication.activityCallbacks);
        }

        // Track screen on/off to keep the app-wide flag in sync
        screenObserver = new ScreenStateObserver(this);
        screenObserver.setListener(new ScreenStateObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("BaseActivity", "onScreenOn: ");
                // Each live observer writes the same static flag, so MyApplication.ready reflects
                // the most recent on or off event from any of them.
                MyApplication.ready = true;
            }

            @Override
            public void onScreenOff() {
                AnalyticsTracker.logEvent("息屏_进入次数");
                Log.d("BaseActivity", "onScreenOff: ");
                MyApplication.ready = false;
            }

            @Override
            public void onScreenUnlock() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenObserver != null) {
            screenObserver.release();
        }
        // Pre-decrement: with two screens open the count goes from 2 to 1 and the callbacks stay;
        // only the last destroy, from 1 to 0, unregisters them.
        if (--ScreenStateAppCompatActivity.liveInstances == 0) {
            getApplication().unregisterActivityLifecycleCallbacks(MyApplication.activityCallbacks);
        }
    }
}
