/*
 * Runs submitted tasks on a shared pool of six threads; tasks beyond six wait in the executor's
 * queue.
 */
package com.prilaren.nineties.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {


    private static ExecutorService pool = Executors.newFixedThreadPool(6);


    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }


}
