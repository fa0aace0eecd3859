package com.prilaren.ad.model;

import android.graphics.drawable.Drawable;

import com.prilaren.ad.util.StorageUtils;

import java.io.File;

/**
 * A house ad: the address of its picture, which a tap also opens, the file the picture is kept
 * in, and its status (0: shown).
 */
public class AdItem {
    private final String url;
    private final String fileName;
    private final int status;

    public AdItem(String url, String fileName, int status) {
        this.url = url;
        this.fileName = fileName;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    /** The downloaded picture, or null while it is not downloaded. */
    public String getLocalPath() {
        File file = new File(StorageUtils.getCachePath(), fileName);
        return file.exists() ? file.getPath() : null;
    }

    public Drawable getImageDrawable() {
        String path = getLocalPath();
        return path == null ? null : Drawable.createFromPath(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdItem && ((AdItem) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
