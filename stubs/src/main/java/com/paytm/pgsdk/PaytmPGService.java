/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmPGService (called members only). The real
 * service has the merchant's checksum generation URL sign the order (a form POST of the order's
 * parameters, answering JSON with CHECKSUMHASH), opens Paytm's payment page and reports the
 * outcome to the callback. This one does the POST too (on a thread of its own; a failure is
 * reported as someUIErrorOccurred) and opens nothing: it then reports on the main thread that the
 * user left the payment page (onBackPressedCancelTransaction), i.e. NOT paid. Only a test's own
 * call PaytmPGService.setPaid(true) makes it report paid (onTransactionSuccess, with a response
 * made from the order's own parameters); setPaid(false) goes back to not paid.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.letv.stubs.StubServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class PaytmPGService {

    private static PaytmPGService stagingService;

    /** set only by a test: report the following transactions as paid */
    private static volatile boolean paid;

    private PaytmOrder order;
    private PaytmMerchant merchant;
    private PaytmClientCertificate certificate;

    private PaytmPGService() {
    }

    public static synchronized PaytmPGService getStagingService() {
        if (stagingService == null) {
            stagingService = new PaytmPGService();
        }
        return stagingService;
    }

    /** Test hook: true makes the following transactions report paid; false (the default) cancelled. */
    public static void setPaid(boolean inPaid) {
        paid = inPaid;
    }

    public synchronized void initialize(PaytmOrder inOrder, PaytmMerchant inMerchant,
            PaytmClientCertificate inCertificate) {
        order = inOrder;
        merchant = inMerchant;
        certificate = inCertificate;
    }

    /**
     * The context and both flags are ignored here, while the real service uses the context to open
     * Paytm's payment page.
     */
    public synchronized void startPaymentTransaction(Context inContext, boolean inbHideHeader,
            boolean inbSendAllChecksumResponseParamsToPG,
            final PaytmPaymentTransactionCallback inPaymentTransactionCallback) {
        final Map<String, String> params = order.getRequestParamMap();
        final boolean reportPaid = paid;
        final String generationUrl = merchant.getChecksumGenerationURL();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here the hash is only checked for presence and then dropped; the real
                    // service sends it with the order to Paytm.
                    new JSONObject(post(generationUrl, params)).getString("CHECKSUMHASH");
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            inPaymentTransactionCallback.someUIErrorOccurred("checksum: " + e);
                        }
                    });
                    return;
                }
                report(reportPaid, params, inPaymentTransactionCallback);
            }
        }).start();
    }

    private static void report(final boolean reportPaid, final Map<String, String> params,
            final PaytmPaymentTransactionCallback inPaymentTransactionCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reportPaid) {
                    Bundle response = new Bundle();
                    response.putString("STATUS", "TXN_SUCCESS");
                    response.putString("MID", params.get("MID"));
                    response.putString("ORDERID", params.get("ORDER_ID"));
                    response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
                    inPaymentTransactionCallback.onTransactionSuccess(response);
                } else {
                    inPaymentTransactionCallback.onBackPressedCancelTransaction();
                }
            }
        });
    }

    /** POSTs the params as a form and returns the answer; an answer other than 200 throws. */
    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        if (c.getResponseCode() != 200) {
            throw new Exception("HTTP " + c.getResponseCode() + " from " + url);
        }
        return StubServer.read(c.getInputStream());
    }
}
