package com.letv.lepaysdk.thread;

import android.os.Looper;

/**
 * Thread checks for the pool.
 */
public class ThreadUtils {

    /**
     * Throws unless called on the UI (main) thread.
     */
    public static void ensureUiThread() {
        // On a thread without a looper myLooper() is null, which also fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the UI thread");
        }
    }

}
