/*
 * Wraps an Alipay SDK payment: the blocking pay call runs on a new thread, and the raw result
 * string is posted to the main thread for the callback.
 */
package com.letv.lepaysdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付封装：把订单信息交给支付宝SDK，支付结果（原始结果串）在主线程通过AliPayCallback回调
 */
public class AliPay {

	private AliPayCallback mAliPayCallback;

	/**
	 * Bound to the main looper, so the callback runs on the UI thread whatever thread pay() runs
	 * on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void setAliPayCallback(AliPayCallback aliPayCallback) {
		mAliPayCallback = aliPayCallback;
	}

	/**
	 * @param activity  调起支付的界面
	 * @param orderInfo 服务端返回的订单信息（已URL解码）
	 */
	public void pay(final Activity activity, final String orderInfo) {
		// 支付宝SDK的支付调用会阻塞直到支付结束，不能在主线程中调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final String result = payTask.pay(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The callback is read when the result arrives, so setAliPayCallback must
						// have been called before then.
						mAliPayCallback.aliPayCalledBack(result);
					}
				});
			}
		}).start();
	}

}
