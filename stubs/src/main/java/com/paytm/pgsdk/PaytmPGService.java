/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmPGService (called members only). The real
 * service opens Paytm's payment page and reports the outcome to the callback. This one opens
 * nothing: after startPaymentTransaction returns, it reports on the main thread that the user left
 * the payment page (onBackPressedCancelTransaction), i.e. NOT paid. Only a test's own call
 * PaytmPGService.setPaid(true) makes it report paid (onTransactionSuccess, with a response made
 * from the order's own parameters); setPaid(false) goes back to not paid.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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

    public synchronized void startPaymentTransaction(Context inContext, boolean inbHideHeader,
            boolean inbSendAllChecksumResponseParamsToPG,
            final PaytmPaymentTransactionCallback inPaymentTransactionCallback) {
        final Map<String, String> params = order.getRequestParamMap();
        final boolean reportPaid = paid;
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
}
