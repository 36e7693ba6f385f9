/*
 * Static entry points that check input, get LePay for the context and delegate to it: setting
 * config, paying from a parameter string or a trade object, payHW with a token, and doHalfPay on
 * an activity.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.NetworkUtils;

/**
 * 支付API
 * 
 */
public class LePayApi {
	

	public static void initConfig(Context context, LePayConfig config){
		LePay lepay = LePay.getInstance(context);
		lepay.setConfig(config);
	}

	public static void doPay(Context context, String params, LePay.ILePayCallback callback) {
		// Only context and params are checked; on failure this throws, while the token and
		// half-pay entries just return.
		if (null == context || TextUtils.isEmpty(params)) {
			throw new RuntimeException("[context  params callback is null]");
		}
		LePay lepay = LePay.getInstance(context);
		lepay.payTask(params,callback);
	}

	public static void doPay(Context context, LePayTradeInfo tradeInfo,
			LePay.ILePayCallback callback) {
		if(context == null || tradeInfo == null || callback == null){
			throw new RuntimeException("[context,tradeInfo or callback is null]");
		}
		// The IP and a fixed service name are set before serializing, and the app key goes to
		// setSign, all before payTask runs.
		tradeInfo.setIp(NetworkUtils.getLocalIpAddress(context));//设置本地ip
		tradeInfo.setService("lepay.app.api.show.cashier");//设置service
		String params = tradeInfo.toString();
		LePay lepay = LePay.getInstance(context);
		lepay.setSign(tradeInfo.getApp_key());
		lepay.payTask(params,callback);
		
	}
	
	public static void doPayHW(Context context, String token, LePay.ILePayCallback callback){
		// Invalid input returns silently, so the callback is never invoked.
		if (null == context || TextUtils.isEmpty(token)) {
			return;
		}
		LePay lepay = LePay.getInstance(context);
		lepay.payHW(token,callback);
	}
	public static void doHalfPay(FragmentActivity activity, String lepayinfo, LePay.ILePayCallback callback) {
		if (null == activity || TextUtils.isEmpty(lepayinfo)) {
			return;
		}
		LePay lepay = LePay.getInstance(activity);
		lepay.doHalfPay(activity, lepayinfo,callback);
	}
}
