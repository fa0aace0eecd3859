/*
 * Per-download record that turns byte counts and failures into callback percent updates and
 * EventBus events. The helper sets the total, feeds chunk sizes to onProgress and calls onFail;
 * each change posts one lazily built event object that is reused.
 */
package com.prilaren.nineties.download;

import com.prilaren.nineties.event.DownloadEvent;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.nineties.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class DownloadTask {
    // 链接
    public String url;

    // 文件
    public File file;

    // 当前的状态
    public DownloadState state;

    // 回调
    private DownloadCallback callback;

    private Object tag;

    private long downloadedBytes = 0;
    private long totalBytes;

    private DownloadEvent event;
    private boolean eventCreated = false;

    public DownloadTask(String url, File file, DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    /**
     * Tried once only: if reflection fails, event stays null and nothing is posted. The event
     * class needs a public (Object, Object) constructor, which gets the callback and tag.
     */
    private DownloadEvent createEvent() {
        if (eventCreated) {
            return event;
        }

        eventCreated = true;
        Class eventClass = callback.getDownloadEventClass();
        try {
            event = (DownloadEvent) eventClass.getConstructor(Object.class, Object.class).newInstance(callback, tag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return event;
    }

    private void postEvent() {
        if (event == null) {
            createEvent();
        }

        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public void setTotal(long total) {
        totalBytes = total;
    }

    public void onFail(String message) {
        state = DownloadState.FAIL;
        // Shows a toast on every failure, even with no callback.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast("Failed, try it later, please.");
            }
        });

        if (callback == null) {
            return;
        }

        postEvent();
    }

    public void onProgress(long len) {
        // Without a callback, bytes go uncounted and state never reaches SUCCESS here.
        if (callback == null) {
            return;
        }

        downloadedBytes += len;
        // E.g. totalBytes 10000 and 2048-byte chunks give 20, 40, 61, 81, then 100 after a last
        // 1808-byte chunk; the product stays long before the cast.
        int percent = (int) (downloadedBytes * 100 / totalBytes);
        // Only a change in the whole percent updates the callback and posts an event.
        if (percent != callback.getPercent()) {
            if (tag == null) {
                callback.setPercent(percent);

            } else {
                callback.setPercent(percent, tag);

            }

            if (percent == 100) {
                state = DownloadState.SUCCESS;
            }
            postEvent();
        }
    }
}
