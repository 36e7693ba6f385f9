/*
 * Static threading helpers: a fixed pool of three workers for background tasks, and a handler for
 * posting runnables to the thread that first called startup. runOnUi and postOnUiDelayed start it
 * lazily, so their first call has to come from the UI thread. startup also launches a
 * lower-priority HandlerThread that shutdown quits.
 */
package com.letv.lepaysdk.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final int THREAD_POOL_SIZE = 3;

    private static Handler sUiHandler = null; // main ui thread handler

    private static HandlerThread sHandlerThread = null; // async thread handler

    /**
     * With three threads, a fourth task submitted while all three are busy waits in the queue
     * until one finishes.
     */
    private static ExecutorService sFixedTreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    public static void runOnPool(Runnable r) {
        sFixedTreadPool.execute(r);
    }

    public static Executor getPoolExecutor() {
        return sFixedTreadPool;
    }

    public static void runOnUi(Runnable r) {
        if (sUiHandler == null) {
            startup();
        }
        sUiHandler.post(r);
    }

    public static void postOnUiDelayed(Runnable r, int delay) {
        if (sUiHandler == null) {
            startup();
        }
        sUiHandler.postDelayed(r, delay);
    }

    public static void startup() {
        ThreadUtils.ensureUiThread();

        // new Handler() binds to the current thread's looper, which is why startup checks for the
        // UI thread first.
        sUiHandler = new Handler();
        sHandlerThread = new HandlerThread("internal");
        sHandlerThread.setPriority(Thread.NORM_PRIORITY - 1);
        sHandlerThread.start();
    }

    /**
     * Only the background HandlerThread stops; sUiHandler stays set, so runOnUi keeps posting to
     * the UI thread after shutdown.
     */
    public static void shutdown() {
        if (sHandlerThread == null) {
            return;
        }
        sHandlerThread.quit();
    }

}
