/*
 * Shares a video file through an ACTION_SEND chooser, either to any app or to one named package.
 * The constructor builds a text from the app label and package name and keeps it in shareText.
 * Each share method turns the path into a Uri and stores it in shareUri. On API 24 and up that Uri
 * comes from the media store or from a FileProvider; on older versions it is a plain file Uri. The
 * method then starts the chooser from the held activity.
 */
package com.prilaren.nineties.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.prilaren.nineties.MyApplication;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * Starts the chooser and supplies the package manager. Media store and FileProvider lookups
     * use the application context instead.
     */
    final Activity activity;

    /**
     * Both share methods use this intent type and the fixed chooser title.
     */
    String mimeType = "video/*";
    String shareText;
    String chooserTitle = "share";
    Uri shareUri;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        // init share text
        try {
            String packageName = activity.getPackageName();
            shareText = String.format("%1$s. https://play.google.com/store/apps/details?id=%2$s",
                    activity.getPackageManager().getPackageInfo(
                            packageName, 0).applicationInfo.loadLabel(
                            activity.getPackageManager()).toString(), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, shareText stays null.
            e.printStackTrace();
        }
    }

    private Uri getVideoContentUri(Context context, String videoFilePath) {
        if (this.activity == null) {
            return Uri.parse("");
        }
        // Looks for an existing media store row whose stored file path equals videoFilePath
        // exactly.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ", 
                new String[]{videoFilePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row id is appended to the external video base path to form the content Uri.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        // When no row matches, a new row holding only the file path is inserted, and the Uri
        // returned by insert is used as is.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, videoFilePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    public void shareVideoFile(String videoFile) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        // On API 24 and up the Uri comes from the media store lookup; below that the file path is
        // shared directly as a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = getVideoContentUri(MyApplication.appContext, videoFile);
        } else {
            shareUri = Uri.fromFile(new File(videoFile));
        }
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(share, chooserTitle));
    }

    public void shareToInstagram(String videoFile) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile succeeds only if this authority matches a FileProvider declared in the
            // manifest.
            shareUri = FileProvider.getUriForFile(
                    MyApplication.appContext,
                    "com.ryzenrise.mage.fileprovider",
                    new File(videoFile));
        } else {
            shareUri = Uri.fromFile(new File(videoFile));
        }
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        // The read-URI grant lets the receiving app open the content Uri.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setPackage limits the intent to that single package.
        share.setPackage("com.instagram.android");

        boolean found = false;
        PackageManager pm = activity.getPackageManager();
        // The chooser starts only if the target package appears in the installed list, compared
        // case-insensitively; otherwise a short toast is shown.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.equalsIgnoreCase("com.instagram.android")) {
                activity.startActivity(Intent.createChooser(share, chooserTitle));
                found = true;
                break;
            }
        }
        if (!found) {
            ToastUtil.showShortToast(
                    "Unable to find application to perform this action");
        }
    }
}
