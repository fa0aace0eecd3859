package com.prilaren.nineties.util;

/**
 * Wraps a Runnable so that it runs through ThreadUtil.runSafely.
 */
public final class ThreadUtilTask
implements Runnable {
    private final Runnable task;

    public ThreadUtilTask(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public final void run() {
        ThreadUtil.runSafely(this.task);
    }
}
