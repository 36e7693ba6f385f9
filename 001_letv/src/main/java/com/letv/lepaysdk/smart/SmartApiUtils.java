/*
 * Sends a payment-order request and reports the outcome back through a listener. getLetvBuy reads
 * the app's LePay metadata and the token, adds the trade fields of a LePayInfo as name-value
 * pairs, and passes the request built by BaseApi to callServerApi. That method binds a handler to
 * the calling thread, runs the HTTP call on a cached thread pool, and posts a numbered message
 * back. The connectivity manager that getLetvBuy stores is later read by isWap when choosing a
 * carrier proxy.
 */
package com.letv.lepaysdk.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.letv.lepaysdk.model.LeTradeInfo;
import com.letv.lepaysdk.utils.MetaDataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SmartApiUtils extends BaseApi {
    public static final String TAG = SmartApiUtils.class.getSimpleName();

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Set only in getLetvBuy and read by isWap, so a call to callServerApi has to follow at least
     * one getLetvBuy call.
     */
    private static ConnectivityManager mConnectivityManager;

    public static final String pay_uri = "https://order.sdk.payments.example/order/paywithcouponservice/lecpBuyWithCoupon";
    public static final String ENCODING = "utf-8";
    public static final int TIME_OUT_DATA_WIFI = 10 * 1000;
    public static final int DEFAULT_PROXY_PORT = 80;

    private static final String WAP = "wap";

    public static void getLetvBuy(final Context context, final SmartApiListener listener, LeTradeInfo pInfo) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String appid = MetaDataUtil.getLePayMetaData("lepay_appid", context);
        String appsecret = MetaDataUtil.getLePayMetaData("lepay_appkey", context);
        String sdkversion = MetaDataUtil.getLePayMetaData("lepaysdk_version", context);
        String token = DesUtil.getToken(context);
        String cpchannel = MetaDataUtil.getLePayMetaData("LP_CHANNEL_ID", context);
        String mchannel = MetaDataUtil.getLePayMetaData("CP_CHANNEL_ID", context);
        // The cast requires the caller to pass a LePayInfo; any other LeTradeInfo subtype throws
        // ClassCastException here, before any request is made.
        LePayInfo tradeInfo = (LePayInfo) pInfo;

        ArrayList<NameValuePair> UrlArray = new ArrayList<NameValuePair>();
        UrlArray.add(new BasicNameValuePair("token", token));
        UrlArray.add(new BasicNameValuePair("appid", appid));
        UrlArray.add(new BasicNameValuePair("appkey", appsecret));
        UrlArray.add(new BasicNameValuePair("sdkversion", sdkversion));
        UrlArray.add(new BasicNameValuePair("cpchannel", cpchannel));
        UrlArray.add(new BasicNameValuePair("channel", mchannel));
        UrlArray.add(new BasicNameValuePair("package_name", context.getPackageName()));
        UrlArray.add(new BasicNameValuePair("extro_info", tradeInfo.getExtro_info()));
        UrlArray.add(new BasicNameValuePair("order_sdk_version", tradeInfo.getOrder_sdk_version()));
        UrlArray.add(new BasicNameValuePair("access_token", tradeInfo.getLetv_user_access_token()));

        // 保存cooperator_order_no
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the partner order number to the default shared preferences synchronously,
        // before the request is queued, so the value is stored even if the network call later
        // fails.
        preferences.edit().putString("cooperator_order_no", tradeInfo.getCooperator_order_no()).commit();

        // params
        UrlArray.add(new BasicNameValuePair("product_name", tradeInfo.getProduct_name()));
        UrlArray.add(new BasicNameValuePair("leuid", tradeInfo.getLetv_user_id()));
        UrlArray.add(new BasicNameValuePair("order", tradeInfo.getCooperator_order_no()));
        UrlArray.add(new BasicNameValuePair("number", tradeInfo.getPrice()));
        UrlArray.add(new BasicNameValuePair("cp_notify_url", tradeInfo.getNotify_url()));
        UrlArray.add(new BasicNameValuePair("product_id", tradeInfo.getProduct_id()));
        UrlArray.add(new BasicNameValuePair("product_desc", tradeInfo.getProduct_desc()));
        UrlArray.add(new BasicNameValuePair("pay_expire", tradeInfo.getPay_expire()));
        UrlArray.add(new BasicNameValuePair("currency", tradeInfo.getCurrency()));
        UrlArray.add(new BasicNameValuePair("product_urls", tradeInfo.getProduct_urls()));
        UrlArray.add(new BasicNameValuePair("user_id", tradeInfo.getUser_id()));
        UrlArray.add(new BasicNameValuePair("user_name", tradeInfo.getUser_name()));
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        final HttpUriRequest api = getHttpRequestByApi(context, pay_uri, list, UrlArray);
        // JSONBase is the result type, the request is not silent, and a fresh empty list goes in
        // as the second parameter list beside the filled UrlArray.
        callServerApi(context, api, listener, JSONBase.class, false, true);
    }

    /**
     * The handler is created on the caller's thread, so replies arrive on that thread's looper.
     * Looper.prepare runs first because creating a Handler on a thread without a looper throws.
     * Message codes: 0 for a 200 or 201 reply carrying the body, 2 for any other HTTP status, 1
     * for an exception, 3 when no network is available.
     */
    static void callServerApi(final Context context, final HttpUriRequest method, final SmartApiListener listener,
            final Type resultType, final boolean isSilentRequest, final boolean abc) {
        Handler handler = null;
        if (listener != null) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            handler = new SmartApiHandler(listener, isSilentRequest);
        }
        final Handler handler0 = handler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConn(context)) {
                    // Resets the worker to normal priority whatever it inherited, so the request
                    // does not run starved or boosted.
                    if (Thread.currentThread().getPriority() != Thread.NORM_PRIORITY)
                        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

                    HttpParams httpParams = new BasicHttpParams();
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(httpParams, ENCODING);

                    // Both the connect timeout and the socket read timeout are 10,000 ms, so a
                    // stalled server is given up after about ten seconds at either stage.
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_DATA_WIFI);
                    HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_DATA_WIFI);

                    fillProxy(context, httpParams);
                    DefaultHttpClient hc = new DefaultHttpClient(httpParams);
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        HttpResponse response = hc.execute(method);

                        // The body is read and logged before the listener check, so it is logged
                        // even when there is nobody to notify.
                        String result = EntityUtils.toString(response.getEntity(), ENCODING);
                        Log.d(TAG, result);

                        // Returning here still runs the finally block, so the connection manager
                        // is shut down on this path as well.
                        if (handler0 == null)
                            return;

                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
                            handler0.obtainMessage(0, result).sendToTarget();
                        } else {
                            handler0.obtainMessage(2).sendToTarget();
                        }
                    } catch (Exception e) {
                        if (handler0 != null)
                            handler0.sendEmptyMessage(1);
                    } finally {
                        // Each request builds its own DefaultHttpClient, so shutting down its
                        // connection manager here releases the connections of that request only.
                        hc.getConnectionManager().shutdown();
                    }
                } else {
                    // 无网络
                    if (handler0 != null)
                        handler0.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself available; a null active
     * network gives false, and callServerApi then sends code 3 without trying the request.
     */
    public static boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    /**
     * Only on a WAP network does this look up the preferred APN and route through its "proxy" host
     * on port 80. Any failure in the lookup is swallowed, so the request then goes out without a
     * proxy.
     */
    public static void fillProxy(Context mContext, HttpParams httpParams) {
        if (isWap()) {
            try {
                final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                Cursor mCursor = null;
                try {
                    mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (null != mCursor) {
                        if (mCursor.moveToNext()) {
                            final String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));
                            HttpHost proxy = new HttpHost(proxyStr, DEFAULT_PROXY_PORT);
                            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }
                    }
                } finally {
                    if (mCursor != null && !mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Matches when the active network's extra info ends with "wap"; for example, "abcwap" gives
     * true and "abcnet" gives false. A null network or null extra info gives false.
     */
    public static boolean isWap() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null || info.getExtraInfo() == null) {
            return false;
        } else {
            return info.getExtraInfo().endsWith(WAP);
        }
    }
}
