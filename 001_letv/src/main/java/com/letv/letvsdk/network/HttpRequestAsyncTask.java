package com.letv.letvsdk.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one IRequest (params in the query string), tries it 1 + retryNumber times, parses the
 * answer with Gson into the request's model type and calls its listener on the main thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpRequestAsyncTask extends AsyncTask<IRequest, Void, String> {

    /** The success code of the SDK service. */
    private static final String CODE_SUCCESS = "200";

    private IRequest request;
    private boolean success;

    @Override
    protected String doInBackground(IRequest... params) {
        request = params[0];
        String result = null;
        // retryNumber 2 allows up to 3 attempts. The loop stops at the first attempt that returns
        // a body.
        for (int i = 0; i <= request.retryNumber; i++) {
            try {
                result = get(request.urlString + "?" + query(request.paramsMap));
                break;
            } catch (Exception e) {
                Log.i("LetvSDK", "HttpRequestAsyncTask---" + request.urlString + " failed: " + e);
                // If the last attempt fails, the listener receives this exception text instead of
                // a body.
                result = e.toString();
            }
        }
        // No attempt parsed a body, so success stays false and onNetworkCompleteFailed runs.
        if (request.responseObject == null) {
            return result;
        }
        // Only a well-formed answer counts; with custom rules its code must be the success code.
        success = !request.useCustomRules || CODE_SUCCESS.equals(request.responseObject.getCode());
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread. With no listener, the result is dropped.
        if (request.listener == null) {
            return;
        }
        if (success) {
            request.listener.onNetworkCompleteSuccess(request, result);
        } else {
            request.listener.onNetworkCompleteFailed(request, result);
        }
    }

    private String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(request.requestMethod.name());
        // Each attempt can spend up to 10 s connecting and 10 s on each read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200, including 201, fails the attempt and is retried.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String body = out.toString("UTF-8");
            // The body is parsed inside the attempt, so a Gson parse error also fails the attempt
            // and is retried.
            request.responseObject = new Gson().fromJson(body, request.modelType);
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String query(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
