/*
 * Checks and requests the three runtime permissions that camera use depends on: camera, audio
 * recording and external storage writes. hasCameraPermissions is true only when all three are
 * granted. requestCameraPermissions asks for all three in one call. openAppSettings opens this
 * app's system details screen.
 */
package com.prilaren.nineties.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissions(Activity activity) {
        // If a rationale is due for any of the three, a toast explains why before the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The toast is shown before the request, not instead of it.
            Toast.makeText(activity,"Camera permission is needed to run this application",Toast.LENGTH_LONG).show();
        }
        // All three are requested together even if some are already granted. The result reaches
        // the activity's permission callback with request code 9222.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },9222);
    }

    //open settings of the current app
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI carrying this app's package name selects its page in the system
        // application details settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        activity.startActivity(intent);
    }
}
