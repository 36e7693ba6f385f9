/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (called members only) and
 * the IWXAPI it makes. WeChat counts as installed when the package com.tencent.mm is installed on
 * the device (under Robolectric: installed by the test through the shadow package manager); an
 * installed WeChat here supports WeChat pay.
 *
 * The real WeChat answers a request by starting the HOST app's <package>.wxapi entry activity
 * (WXPayEntryActivity for pay), which passes the BaseResp on. The host is not here, so sendReq only
 * keeps the request, and a test (or the example host, playing the entry activity) asks for the
 * answer and hands it on itself:
 *     BaseResp resp = WXAPIFactory.answerLastReq();
 *     WXPay.getInstance(context).onResp(resp);
 * The answer is NOT paid by default: errCode ERR_USER_CANCEL (-2), the user cancelled. Only a
 * test's own call WXAPIFactory.setPaid(true) makes it ERR_OK (0); setPaid(false) goes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** set only by a test: the following answers say paid */
    private static volatile boolean paid;

    /** the last request sent to "WeChat", not answered yet */
    private static volatile BaseReq lastReq;

    /**
     * appId is ignored here; the real factory binds the handle to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context.getApplicationContext());
    }

    /** Test hook: true makes the following answers ERR_OK; false (the default) ERR_USER_CANCEL. */
    public static void setPaid(boolean inPaid) {
        paid = inPaid;
    }

    /** Test hook: the last request sent with sendReq and not answered yet, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    /**
     * Test hook: WeChat's answer to the last request (PayResp for a PayReq, OpenWebview.Resp for an
     * OpenWebview.Req), or null when there is none; the request counts as answered afterwards.
     */
    public static BaseResp answerLastReq() {
        BaseReq req = lastReq;
        if (req == null) {
            return null;
        }
        lastReq = null;
        BaseResp resp = req.getType() == ConstantsAPI.COMMAND_OPEN_WEBVIEW ? new OpenWebview.Resp() : new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        return resp;
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        /**
         * Always true here and registers nothing, unlike the real call, which registers appId with
         * WeChat.
         */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? Build.PAY_SUPPORTED_SDK_INT : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return true;
        }
    }
}
