/*
 * Base for AppCompat screens that mirror the screen's on/off state into MyApplication.ready. It
 * keeps MyApplication.activityCallbacks registered with the application while any screen of this
 * base or of ScreenStateActivity is alive. It owns liveInstances, the count both bases update, so
 * the two share one registration. onCreate raises the count, sets hardware acceleration on API 21
 * and above, and attaches a ScreenStateObserver. onDestroy releases the observer and lowers the
 * count, unregistering at zero.
 */
package com.prilaren.nineties.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.util.ScreenStateObserver;

public class ScreenStateAppCompatActivity extends AppCompatActivity {
    private ScreenStateObserver screenObserver;
    /**
     * Package-private so ScreenStateActivity can update it. Each onCreate adds one and each
     * onDestroy removes one, so it counts the screens of both bases that have been created but not
     * yet destroyed.
     */
    static int liveInstances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added by the first live instance and removed with the last one, so the shared callbacks
        // are registered once and also see this activity's own onCreate.
        if (liveInstances++ == 0) {
            getApplication().registerActivityLifecycleCallbacks(MyApplication.activityCallbacks);
        }
        super.onCreate(savedInstanceState);

        // SDK_INT above 20 means API 21 or newer. The mask equals the flag, so only the
        // hardware-acceleration bit is set and the other window flags are left unchanged.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
        }

        // Track screen on/off to keep the app-wide flag in sync
        screenObserver = new ScreenStateObserver(this);
        screenObserver.setListener(new ScreenStateObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("BaseActivity", "onScreenOn: ");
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
        // The last destroy across both bases brings the count to zero and removes the callbacks
        // that the first create added.
        if (--liveInstances == 0) {
            getApplication().unregisterActivityLifecycleCallbacks(MyApplication.activityCallbacks);
        }
    }

    @Override
    protected void onResume() {
        // Only forwards to the superclass.
        super.onResume();
    }
}
