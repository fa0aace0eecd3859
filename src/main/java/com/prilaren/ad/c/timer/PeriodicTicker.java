/*
 * Delivers a rising count to a callback about once per interval for each started instance, all
 * driven by one static worker thread. That thread sleeps ten seconds and then runs every tick task
 * in the shared list. start and stop add and remove the instance's task, and release also drops
 * the task and the callback. A callback therefore arrives at the first ten-second check after it
 * falls due.
 */
package com.prilaren.ad.c.timer;

import android.os.Handler;

import com.prilaren.crash.ResultCallback;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeriodicTicker {

    private static ExecutorService worker;

    private static Handler mainHandler;

    private int count;

    private long lastTime;

    private ResultCallback<Integer> callback;

    private long interval;

    private static Vector<Runnable> tasks;

    private boolean started;

    static {
        worker = Executors.newSingleThreadExecutor();

        // The no-argument Handler binds to the looper of the thread that first loads this class,
        // and posted callbacks run on that thread.
        mainHandler = new Handler();
        tasks = new Vector<>();
        // Every 10 seconds, run all registered tick tasks
        worker.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10000L);

                        // Looping over an array snapshot lets start and stop change the list from
                        // other threads during the loop.
                        for (Runnable task : tasks.toArray(new Runnable[0])) {
                            task.run();
                        }

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        });
    }

    public PeriodicTicker(ResultCallback<Integer> callback0, long now, long interval0) {
        callback = callback0;
        interval = interval0;
        // The first callback falls due `now` ms after construction, because the check reduces to
        // elapsed time >= now. With now 0 it fires at the very first ten-second check.
        lastTime = System.currentTimeMillis() - interval + now;
        count = 0;
        started = false;
    }

    public void start() {
        if (!started) {
            tasks.add(tick);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            tasks.remove(tick);
            started = false;
        }
    }

    public void release() {
        stop();

        tick = null;

        callback = null;
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();

            if (now - lastTime >= interval) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(++count);
                        }
                    }
                });

                lastTime = now;
            }
        }
    };
}
