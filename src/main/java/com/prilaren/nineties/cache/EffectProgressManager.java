/*
 * Keeps one process-wide list of EffectProgressInfo entries behind an eagerly created singleton.
 * add and clear change it under the instance lock. getProgressList hands back the same
 * CopyOnWriteArrayList, so a caller iterating it works on a snapshot while other threads keep
 * writing.
 */
package com.prilaren.nineties.cache;

import com.prilaren.nineties.model.EffectProgressInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EffectProgressManager {
    private CopyOnWriteArrayList<EffectProgressInfo> progressList;

    private static EffectProgressManager instance = new EffectProgressManager();

    private EffectProgressManager() {
        progressList = new CopyOnWriteArrayList<>();
    }

    public static EffectProgressManager getInstance() {
        return instance;
    }

    public void add(EffectProgressInfo effectProgressInfo) {
        synchronized (this) {
            progressList.add(effectProgressInfo);
        }
    }

    public List<EffectProgressInfo> getProgressList() {
        synchronized (this) {
            return progressList;
        }
    }

    public void clear() {
        synchronized (this) {
            progressList.clear();
        }
    }
}
