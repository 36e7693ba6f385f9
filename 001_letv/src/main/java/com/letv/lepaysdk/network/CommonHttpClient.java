/*
 * Sends GET or POST requests through the Apache HttpClient and returns the answer body as text.
 * Both public methods build a request and hand it to execute, which checks the network through
 * NetworkUtils, creates a fresh client with HTTP/1.1, the given charset and a 10-second connect
 * and read timeout, and shuts its connection manager down when done. Failures come back as
 * exceptions: NoNetworkException when there is no network, HttpStatusException for any status
 * other than 200, and IOException from the transfer.
 */
package com.letv.lepaysdk.network;

import android.content.Context;

import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * @Description : http请求（GET/POST），返回应答的文本
 */
public class CommonHttpClient {

    private static final int TIME_OUT = 10 * 1000;

    /**
     * Each call returns a new instance; the class keeps no state, so instances are
     * interchangeable.
     */
    public static CommonHttpClient createInstance() {
        return new CommonHttpClient();
    }

    /**
     * GET请求
     *
     * @param params  追加到url上的参数，可为null
     * @param headers 请求头，可为null
     * @param proxy   代理，可为null
     */
    public String commonGet(Context context, String url, String charset, List<NameValuePair> params,
                            Map<String, String> headers, HttpHost proxy)
            throws HttpStatusException, IOException, NoNetworkException {
        if (params != null && params.size() > 0) {
            // Parameters join an existing query with '&' or start one with '?': url a?x=1 with b=2
            // becomes a?x=1&b=2. A null or empty list leaves the url unchanged.
            url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, charset);
        }
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                get.addHeader(header.getKey(), header.getValue());
            }
        }
        return execute(context, get, charset, proxy);
    }

    /**
     * POST请求，body为表单内容(k=v&...)，可为null
     */
    public String commonPost(Context context, String url, String body, String charset)
            throws HttpStatusException, IOException, NoNetworkException {
        HttpPost post = new HttpPost(url);
        if (body != null) {
            StringEntity entity = new StringEntity(body, charset);
            entity.setContentType("application/x-www-form-urlencoded; charset=" + charset);
            post.setEntity(entity);
        }
        // POST always passes a null proxy; only commonGet lets the caller give one.
        return execute(context, post, charset, null);
    }

    private String execute(Context context, HttpUriRequest request, String charset, HttpHost proxy)
            throws HttpStatusException, IOException, NoNetworkException {
        // The check comes before any client is built, so with no network nothing is sent.
        if (!NetworkUtils.isNetworkAvaialble(context)) {
            throw new NoNetworkException();
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, charset);
        HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
        if (proxy != null) {
            ConnRouteParams.setDefaultProxy(httpParams, proxy);
        }
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The body is read before the status check so the entity is consumed either way; a
            // missing entity reads as an empty string. On a non-200 answer the text is dropped and
            // only the code travels in the exception.
            String result = entity == null ? "" : EntityUtils.toString(entity, charset);
            if (statusCode != HttpStatus.SC_OK) {
                throw new HttpStatusException(statusCode);
            }
            return result;
        } finally {
            // Runs on success and on every exception, releasing the connections of the client that
            // this call alone created.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 应答的http状态码不是200
     */
    public static class HttpStatusException extends Exception {

        private final int statusCode;

        public HttpStatusException(int statusCode) {
            super("http status " + statusCode);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * 没有可用的网络
     */
    public static class NoNetworkException extends Exception {

        public NoNetworkException() {
            super("no network");
        }
    }
}
