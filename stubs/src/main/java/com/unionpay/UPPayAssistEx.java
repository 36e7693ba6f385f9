/*
 * Stand-in for the UnionPay plug-in's com.unionpay.UPPayAssistEx (called members only). The real
 * startPay opens the plug-in's pay screen with startActivityForResult (request code 10) on the
 * calling Activity; when that screen closes, the Activity's onActivityResult gets an Intent whose
 * extra "pay_result" is "success", "fail" or "cancel". This one does the same first half: it starts
 * the pay screen for result (the Intent names the plug-in's activity and carries "tn" and "mode").
 * There is no plug-in screen to close, so the answer is handed back the way Android hands back any
 * activity result; under Robolectric:
 *     Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
 *     shadowOf(activity).receiveResult(request, Activity.RESULT_OK, UPPayAssistEx.resultData());
 * resultData() says "cancel" (NOT paid) by default; only a test's own call
 * UPPayAssistEx.setPaid(true) makes it say "success"; setPaid(false) goes back to "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    /** the request code the plug-in's pay screen is started with */
    public static final int REQUEST_CODE = 10;

    /** the plug-in's pay screen */
    public static final String PAY_ACTIVITY = "com.unionpay.uppay.PayActivity";

    /** set only by a test: the following answers say paid */
    private static volatile boolean paid;

    /** Starts the pay screen for the trade number tn on the calling Activity; 0 = plug-in found. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent();
        intent.setClassName(context, PAY_ACTIVITY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        // Always 0 here, with no check for the plug-in; the real assistant reports a missing
        // plug-in with another value.
        return 0;
    }

    /** Test hook: true makes the following answers say "success"; false (the default) "cancel". */
    public static void setPaid(boolean inPaid) {
        paid = inPaid;
    }

    /** Test hook: the Intent the pay screen closes with (extra "pay_result"). */
    public static Intent resultData() {
        Intent data = new Intent();
        data.putExtra("pay_result", paid ? "success" : "cancel");
        return data;
    }
}
