/*
 * Runs tasks on a fixed pool of 7 threads and wraps each one in runSafely so its exceptions are
 * logged. Main-thread tasks are posted through a Handler that is created lazily.
 */
package com.prilaren.nineties.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装了通常需要在子线程或主线程处理的一些任务
 */
public class ThreadUtil {

    private static ExecutorService threadPool = Executors.newFixedThreadPool(7);
    private static Handler mainHandler;

    public static void runInBackground(Runnable runnable) {
        threadPool.execute(()-> runSafely(runnable));
    }

    public static void postToMainDelayed(Runnable task, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delay);
    }

    public static void postToMainThread(Runnable task) {
        // A zero delay still queues the task behind messages already pending on the main looper,
        // so it never runs synchronously. TaskExecutor.runOnMainThread differs here.
        postToMainDelayed(task, 0);
    }

    /**
     * Only Exception is caught; an Error thrown by the task still propagates.
     */
    static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("ThreadUtil", "runBackground: ",e);
        }
    }
}
