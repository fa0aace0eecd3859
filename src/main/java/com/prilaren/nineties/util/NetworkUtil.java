/*
 * Reports whether an active network exists and is connected, using the context held by
 * AppContextHolder.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilaren.utils.AppContextHolder;

public class NetworkUtil {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }
}
