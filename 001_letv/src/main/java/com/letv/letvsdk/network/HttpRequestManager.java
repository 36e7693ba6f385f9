/*
 * Runs network requests off the caller's thread through one lazily created instance, whose
 * constructor builds a fixed pool of three threads; start attaches the listener to the request,
 * then runs a new task for it on that pool.
 */
package com.letv.letvsdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestManager {
    private ExecutorService executorService;

    private static HttpRequestManager httpRequestManager = null;

    public void init() {
        executorService = Executors.newFixedThreadPool(3);
    }

    @SuppressWarnings("unchecked")
    public void start(@SuppressWarnings("rawtypes") IRequest request, @SuppressWarnings("rawtypes") OnNetworkCompleteListener onNetworkCompleteListener) {
        // The listener is set before execution because, once queued, the request may finish on a
        // pool thread at any moment.
        request.setOnNetworkCompleteListener(onNetworkCompleteListener);
        HttpRequestAsyncTask httpRequestAsyncTask = new HttpRequestAsyncTask();
        httpRequestAsyncTask.executeOnExecutor(executorService, request);
    }

    public static synchronized HttpRequestManager getInstance() {
        if (httpRequestManager == null) {
            httpRequestManager = new HttpRequestManager();
        }
        return httpRequestManager;
    }

    private HttpRequestManager() {
        init();
    }
}
