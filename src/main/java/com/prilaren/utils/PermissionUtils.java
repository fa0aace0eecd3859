package com.prilaren.utils;

import android.app.Activity;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static boolean hasOverlayPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    /** The answer arrives in the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
