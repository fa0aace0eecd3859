/*
 * Resolves and creates three directories on external storage: an app root, a temp folder inside it
 * and a folder under DCIM. init must run first to fill in the paths. The getters recreate a
 * directory that has been removed, and clearTempFiles empties the temp folder. Every filesystem
 * error is swallowed, so callers can receive null paths.
 */
package com.prilaren.nineties.cache;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.ryzenrise.mage.R;

import java.io.File;

public class StorageDirs {
    private String rootDir;
    private String tempDir;
    private String dcimDir;
    private static StorageDirs instance;

    public static StorageDirs getInstance() {
        if (instance == null) {
            synchronized (StorageDirs.class) {
                if (instance == null) {
                    instance = new StorageDirs();
                }
            }
        }
        return instance;
    }

    private StorageDirs() {
    }

    public void init(Context context) {

        try {
            File sdcardDir;
            // When storage is not mounted, a toast is shown and sdcardDir becomes null. The
            // toString call below then throws, the outer catch swallows it, and all three paths
            // stay null.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                sdcardDir = Environment.getExternalStorageDirectory();
            } else {
                Toast.makeText(context, R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
                sdcardDir = null;
            }

            // For example, with external storage at /storage/emulated/0, the root is
            // /storage/emulated/0/prilaren_mage and tempDir is that path plus "/temp/", since
            // getPath drops the trailing slash.
            File root = new File(sdcardDir.toString() + "/prilaren_mage/");
            try {
                if (!root.exists()) {
                    // mkdirs reports failure by returning false, which is ignored, so the path is
                    // kept even if the directory was not created.
                    root.mkdirs();
                }
            } catch (Exception ex) {
            }
            rootDir = root.getPath();
            tempDir = rootDir + "/temp/";
            File temp = new File(tempDir);
            try {
                if (!temp.exists()) {
                    temp.mkdirs();
                }
            } catch (Exception ex) {
            }
            dcimDir = sdcardDir.toString() + "/DCIM/mage/";
            File dcim = new File(dcimDir);
            try {
                if (!dcim.exists()) {
                    dcim.mkdirs();
                }
            } catch (Exception ex) {
            }
        } catch (Throwable tr) {
        }
    }

    public void clearTempFiles() {
        // Before init, or after init has failed, there is nothing to clear.
        if (tempDir == null) {
            return;
        }
        File dir = new File(tempDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Only direct entries are deleted. File.delete fails on a non-empty subdirectory,
                // and that result is ignored.
                file.delete();
            }
        }
    }

    public String getTempDir() {
        try{
            // If tempDir is null, the File constructor throws NullPointerException, which is
            // caught, and null is returned.
            File temp = new File(tempDir);
            if (!temp.exists()){
                temp.mkdirs();
            }
        }catch (Exception ex){
        }
        return tempDir;
    }

    public String getDcimDir() {
        try {
            File dcim = new File(dcimDir);
            if (!dcim.exists()) {
                dcim.mkdirs();
            }
        } catch (Exception ignored) {
        }
        return dcimDir;
    }
}
