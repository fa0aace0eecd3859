/*
 * Application entry point that loads the native media libraries when the class loads and starts
 * the app's services in onCreate. Startup runs in this order: crash reporting, the static context,
 * AppInitializer with a CDN callback, storage folders, preferences, background billing, native
 * FFmpeg setup and first-launch marking. Activity start and stop callbacks keep a count of started
 * activities and log an analytics event when it falls to zero. A finished CDN load of the app's
 * own config reloads ConfigManager off the main thread.
 */
package com.prilaren.nineties;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.prilaren.AppInitializer;
import com.prilaren.cdn.CdnConfig;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.nineties.billing.VipManager;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.cache.StorageDirs;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.utils.AppContextHolder;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

    public static Context appContext;
    public static boolean ready = false;
    public static boolean debugEnabled = false;
    private static int activityCount;

    static {
        // A failed load throws an Error such as UnsatisfiedLinkError; the catch then kills the
        // process, so the app never runs without its native code.
        try {
            System.loadLibrary("avcodec-57");
            System.loadLibrary("avfilter-6");
            System.loadLibrary("avutil-55");
            System.loadLibrary("swresample-2");
            System.loadLibrary("avformat-57");
            System.loadLibrary("native-lib");
        } catch (Error e) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        appContext = getApplicationContext();
        activityCount = 0;
        ready = true;
        // init app
        AppInitializer.init(this, AdConfig.buildConfig(), MyApplication::onCdnComplete);
        StorageDirs.getInstance().init(this);
        PrefsManager.getInstance().init(this);
        VipManager.initBillingInBackground(appContext);
        // initFFMPEG is native, so it depends on native-lib having loaded in the static block.
        initFFMPEG();
        markFirstLaunch();
    }

    private static void onCdnComplete(boolean success, CdnConfig config){
        // Compares by reference, so only the exact object that getSelfConfig returns triggers the
        // reload.
        if(config == CdnConfigManager.getInstance().getSelfConfig()){
            ThreadUtil.runInBackground(MyApplication::releaseCaches);
        }
    }

    private native void initFFMPEG();

    /**
     * Defaults to true when the key is missing, including before markFirstLaunch has run.
     */
    public static boolean isFirstLaunch(){
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences("SP_FIRST_LAUNCH", Context.MODE_PRIVATE);
        return sp.getBoolean("SP_KEY_IS_FIRST_LAUNCH50", true);
    }

    public static int getActivityCount(){
        return activityCount;
    }

    private static void markFirstLaunch(){
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences("SP_FIRST_LAUNCH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Fresh install: the key is absent, so the file is cleared and true is stored, and
        // isFirstLaunch reports true for that run; on the next launch the key exists and is set to
        // false. Clearing also removes any other entries in SP_FIRST_LAUNCH.
        if(sp.getAll().containsKey("SP_KEY_IS_FIRST_LAUNCH50")){
            editor.putBoolean("SP_KEY_IS_FIRST_LAUNCH50", false);
        }else{
            editor.clear();
            editor.putBoolean("SP_KEY_IS_FIRST_LAUNCH50", true);
        }
        editor.apply();
    }

    private static void releaseCaches(){
        ConfigManager.getInstance().load();
    }

    public static Application.ActivityLifecycleCallbacks activityCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ++activityCount;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    --activityCount;
                    // The count hits zero once no started activity remains: A starts (1), B starts
                    // (2), A stops (1), B stops (0), and the event is logged.
                    if (activityCount == 0) {
                        Log.d("MyApplication", "onActivityStopped: 进入后台");
                        AnalyticsTracker.logEvent("后台_进入次数");
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
}
