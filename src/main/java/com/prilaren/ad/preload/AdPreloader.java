package com.prilaren.ad.preload;

import com.prilaren.ad.util.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Knows which house-ad pictures are downloaded and ready to show.
 */
public class AdPreloader {
    private static final AdPreloader instance = new AdPreloader();
    private volatile List<String> readyFiles = Collections.emptyList();

    public static AdPreloader getInstance() {
        return instance;
    }

    /** Reads the downloaded pictures again, after a download finished. */
    public void refresh() {
        String[] files = new File(StorageUtils.getCachePath()).list();
        readyFiles = files == null ? Collections.emptyList() : Arrays.asList(files);
    }
}
