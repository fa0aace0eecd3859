/*
 * Sends analytics events to Firebase Analytics and mirrors each one to DebugLogger. The Firebase
 * instance is created lazily from the app context on first use, or earlier through init. If
 * creating it throws, events still reach DebugLogger but are not sent to Firebase.
 */
package com.prilaren.googleanalysis;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilaren.googleanalysis.debug.DebugLogger;
import com.prilaren.utils.AppContextHolder;

public class AnalyticsTracker {

    private static FirebaseAnalytics firebase;

    /**
     * Not locked itself; init takes the class lock, so concurrent first calls may each run init.
     */
    private static FirebaseAnalytics getAnalytics(){
        if (firebase == null) {
            init(AppContextHolder.context);
        }
        return firebase;
    }

    public static void init(Context context){
        synchronized (AnalyticsTracker.class) {
            try{
                firebase = FirebaseAnalytics.getInstance(context);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void logEvent(String key){
        FirebaseAnalytics analytics = getAnalytics();
        DebugLogger.log(key);
        if (analytics != null)
            analytics.logEvent(key, null);
    }

    /**
     * @param eventName 事件name
     * @param key 记录名称
     * @param value 记录值
     */
    public static void logEvent(String eventName, String key, String value){
        FirebaseAnalytics analytics = getAnalytics();

        // With key "btn" and value "ok" the debug string is "btn_ok"; a null value leaves just
        // "btn". That string is also sent as content_type, while item_id gets the bare key.
        String debugVersion = value == null ? key : (key + "_" + value);
        DebugLogger.log(eventName, debugVersion);

        if (analytics != null) {
            final Bundle params = new Bundle();
            params.putString("item_id", key);
            params.putString("content_type", debugVersion);
            analytics.logEvent(eventName, params);
        }
    }
}
