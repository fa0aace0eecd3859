package com.prilaren.ad.util;

import com.prilaren.ad.AdManager;

import java.io.File;

public class StorageUtils {

    /** The folder house-ad pictures are downloaded to, made when missing. */
    public static String getCachePath() {
        File dir = new File(AdManager.getInstance().getContext().getCacheDir(), "ad");
        dir.mkdirs();
        return dir.getPath();
    }
}
