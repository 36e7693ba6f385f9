/*
 * Two static doPay entry points hand a trade string and a callback to the LePay instance for the
 * activity. The string overload passes the text unchanged. The LeTradeInfo overload first requires
 * a non-empty access token, fills in the version, app id and app key from the app's metadata, and
 * sends tradeInfo.toString(). Null arguments or missing metadata raise RuntimeException before any
 * payment starts.
 */
package com.letv.lepaysdk;

import android.app.Activity;

import com.letv.lepaysdk.model.LeTradeInfo;
import com.letv.lepaysdk.utils.MetaDataUtil;

public class LePayApi {
    /**
     *由本api构造出来的相关对象可以开始调用支付SDK
     */

    /**
     * @param activity: Activity
     * @param tradeStringInfo: 由这个api构造出来的相关的交易信息字符串
     * @param callback:  支付结果回调接口
     */
    public static void doPay(Activity activity, String tradeStringInfo, LePay.ILePayCallback callback) {
        if (activity == null || tradeStringInfo == null || callback == null)
            throw(new RuntimeException("activity,tradeInfo or callback is null."));
        else {
            LePay lepay = LePay.getInstance(activity);
            lepay.pay(tradeStringInfo, callback);
        }
    }

    /**
     * @param activity: Activity
     * @param tradeInfo: 交易信息结构体
     * @param callback:  支付结果回调接口
     */
    public static void doPay(Activity activity, LeTradeInfo tradeInfo, LePay.ILePayCallback callback) {
        // The null checks come before the token check, so a null tradeInfo is never dereferenced.
        if (activity == null || tradeInfo == null || callback == null)
            throw(new RuntimeException("activity,tradeInfo or callback is null."));
        else if (tradeInfo.getLetv_user_access_token()==null || "".equals(tradeInfo.getLetv_user_access_token()))
            throw(new RuntimeException("access token is null."));
        else {
            String version = MetaDataUtil.getLePayMetaData("lepaysdk_version", activity);
            String appid = MetaDataUtil.getLePayMetaData("lepay_appid", activity);
            String appkey = MetaDataUtil.getLePayMetaData("lepay_appkey", activity);
            // Only null values are rejected; empty metadata strings pass through to the trade
            // info.
            if (version==null || appid==null || appkey==null)
                throw(new RuntimeException("version,appid or appkey is null."));
            tradeInfo.setVersion(version);
            tradeInfo.setApp_id(appid);
            tradeInfo.setApp_key(appkey);
            // The trade info is serialized after the three setters, so the string sent to pay
            // includes them.
            String tradeInfoString = tradeInfo.toString();
            LePay lepay = LePay.getInstance(activity);
            lepay.pay(tradeInfoString, callback);
        }
    }
}
