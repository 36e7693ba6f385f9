/*
 * Holds one process-wide IWXAPI and the two callbacks that WeChat results are routed to. wxpay and
 * wxQianyue register the app id from their input and send a request to WeChat; the answer comes
 * back later when the host's entry activity calls onResp, which picks the stored callback by
 * response type. The pay callback therefore has to be set through setCallback before a pay
 * response arrives.
 */
package com.letv.lepaysdk.wxpay;

import android.content.Context;

import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.letv.lepaysdk.utils.LOG;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付封装。微信的支付结果发给宿主应用的 wxapi.WXPayEntryActivity（签约结果发给其 wxapi 入口Activity），
 * 入口Activity在 onResp 中调用 WXPay.getInstance(context).onResp(resp) 把结果转交回来。
 */
public class WXPay {

    /**
     * Created lazily under the class lock; only the first caller's context is used and later ones
     * are ignored.
     */
    private static WXPay instance;

    private IWXAPI api;

    private WXPayCallback callback;

    private WXQuikPayCallback quikPayCallback;

    private WXPay(Context context) {
        // The application context keeps the singleton from holding an activity; the app id is null
        // here and is registered per request.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
    }

    public static synchronized WXPay getInstance(Context context) {
        if (instance == null) {
            instance = new WXPay(context);
        }
        return instance;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 已安装的微信版本是否支持微信支付
     */
    public boolean isSupportWXPay() {
        // Compares the API level the installed WeChat reports against the lowest level that
        // supports pay.
        return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public void setCallback(WXPayCallback callback) {
        this.callback = callback;
    }

    /**
     * @param content 服务端返回的微信支付参数（已URL解码的JSON：appid, partnerid, prepayid, package, noncestr, timestamp, sign）
     */
    public void wxpay(String content) {
        try {
            // A missing key or malformed JSON makes getString throw JSONException, which is
            // logged, and no request is sent.
            JSONObject json = new JSONObject(content);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // The app id registered is the one in this payload, so it can differ from call to
            // call.
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            LOG.logE("wxpay content error: " + e.getMessage());
        }
    }

    /**
     * 微信签约（委托代扣）：在微信中打开签约页，用户返回后回调 onPayed
     */
    public void wxQianyue(String url, String appid, WXQuikPayCallback callback) {
        // Stored before sending because the result only arrives later through onResp.
        quikPayCallback = callback;
        api.registerApp(appid);
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        api.sendReq(req);
    }

    /**
     * 宿主应用的微信入口Activity收到微信的回应后调用：支付结果交给 WXPayCallback，签约结果交给 WXQuikPayCallback
     */
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            callback.wxPayCallback(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_OPEN_WEBVIEW) {
            // Only ERR_OK counts as success; a cancel, a failure or any other code reports false.
            quikPayCallback.onPayed(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
    }

}
