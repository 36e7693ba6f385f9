/*
 * Runs all work on one shared cached pool: plain Runnables, IThreadTask pairs whose second half is
 * posted to the main looper, and AsyncTasks executed on that same pool.
 */
package com.letv.lepaysdk.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadUtil {

    /**
     * Cached pool: idle threads are reused and new ones are created with no upper bound.
     */
    private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();

    /**
     * 子线程执行
     */
    public static void exec(Runnable runnable) {
        sThreadPool.execute(runnable);
    }

    /**
     * didCommand在子线程执行，完成后didCommandFinishInvokeMainThread在主线程执行
     */
    public static void execUi(final IThreadTask task) {
        // Bound to the main looper, so execUi may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // An exception escaping didCommand ends the run before the post, so
                // didCommandFinishInvokeMainThread is then not called.
                task.didCommand();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.didCommandFinishInvokeMainThread();
                    }
                });
            }
        });
    }

    /**
     * AsyncTask在线程池中执行（须在主线程调用）
     */
    @SafeVarargs
    public static <P> void execUi(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(sThreadPool, params);
    }

    public interface IThreadTask {

        /**
         * 子线程
         */
        void didCommand();

        /**
         * 主线程
         */
        void didCommandFinishInvokeMainThread();
    }
}
