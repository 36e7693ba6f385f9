/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (called members only). The real class
 * hands the order string to the Alipay app (or its web page), blocks until the user is done, and
 * returns the raw result "resultStatus={..};memo={..};result={..}". This one opens nothing and
 * answers at once, NOT paid: resultStatus 6001 (the user cancelled). Only a test's own call
 * PayTask.setPaid(true) makes it answer paid (resultStatus 9000, result = the order string with
 * success="true"); setPaid(false) goes back to cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** set only by a test: answer the following payments as paid */
    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: true makes the following payments answer paid (9000); false (the default) cancelled (6001). */
    public static void setPaid(boolean inPaid) {
        paid = inPaid;
    }

    /** Must not be called on the main thread (the real call blocks until the user is done). */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Ignores isShowPayLoading, which makes the real PayTask show a loading view.
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
