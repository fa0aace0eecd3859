package com.prilaren.nineties.download;

/**
 * What a download reports to: its progress in whole percent, and the DownloadEvent subclass that
 * DownloadTask posts for it.
 */
public abstract class DownloadCallback {
    private int percent;

    public abstract Class getDownloadEventClass();

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** The tag names the file of a multi-file download; the percent is the callback's own. */
    public void setPercent(int percent, Object tag) {
        setPercent(percent);
    }
}
