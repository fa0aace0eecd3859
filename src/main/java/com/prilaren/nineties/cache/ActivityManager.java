/*
 * Keeps one process-wide, thread-safe list of StickerRecord entries behind an eagerly created
 * singleton. add, getActivities and clear all lock the instance.
 */
package com.prilaren.nineties.cache;

import com.prilaren.nineties.activity.sticker.StickerRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager {
    private CopyOnWriteArrayList<StickerRecord> activities;

    private static ActivityManager instance = new ActivityManager();

    private ActivityManager() {
        activities = new CopyOnWriteArrayList<>();
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void add(StickerRecord activity) {
        synchronized (this) {
            activities.add(activity);
        }
    }

    /**
     * Returns the shared list itself, not a copy, so callers see later adds and clears made
     * through this manager.
     */
    public synchronized List<StickerRecord> getActivities() {
        return activities;
    }

    public void clear() {
        synchronized (this) {
            activities.clear();
        }
    }
}
