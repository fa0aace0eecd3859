/*
 * Base activity that keeps a shared application flag in step with the screen's on/off state and
 * keeps the application's shared lifecycle callbacks registered while the activity lives. onCreate
 * enables window hardware acceleration on newer API levels, registers
 * MyApplication.lifecycleCallbacks, and starts a ScreenStateMonitor whose listener writes
 * MyApplication.isScreenOn. onDestroy stops the monitor and unregisters the same callbacks object,
 * so each setup step in onCreate has a matching cleanup.
 */
package com.prilaren.nineties.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.googleanalysis.Analytics;
import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.util.ScreenStateMonitor;

public class BaseActivity extends AppCompatActivity {

    private ScreenStateMonitor screenMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only SDK_INT 21 and above request hardware acceleration explicitly; older versions keep
        // the window's default.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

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
                // Each screen-off sends one analytics event before the shared flag is cleared.
                Analytics.sendEvent("息屏_进入次数");
                Log.d("BaseActivity", "onScreenOff: ");
                MyApplication.isScreenOn = false;
            }

            @Override
            public void onUserPresent() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the monitor ends the listener's writes to the shared flag once this activity is
        // gone.
        if (screenMonitor != null) {
            screenMonitor.stopListening();
        }

        getApplication().unregisterActivityLifecycleCallbacks(MyApplication.lifecycleCallbacks);
    }
}
