/*
 * Runs work on a fixed pool of 10 background threads or on the main thread. Posted and delayed
 * tasks go through a main-looper Handler that is created lazily.
 */
package com.prilaren.nineties.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行工具类
 * 封装了指定线程执行任务的逻辑
 */
public class TaskExecutor {

    private static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    private static Handler mainHandler;

    public static void execute(Runnable runnable){
        // Exceptions thrown by the runnable are not caught here, unlike in
        // ThreadUtil.runInBackground.
        threadPool.execute(runnable);
    }

    //在UI线程执行runnable，当前已在UI线程时直接执行，否则投递到UI线程
    public static void runOnMainThread(Runnable runnable){
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            postToMainDelayed(runnable,0);
        }
    }

    public static void postToMainDelayed(Runnable runnable,long delay){
        // The handler is created on the first post and reused after that. The delay is in
        // milliseconds, and 0 still queues the task behind pending messages.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delay);
    }
}
