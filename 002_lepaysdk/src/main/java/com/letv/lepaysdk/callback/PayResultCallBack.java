package com.letv.lepaysdk.callback;

/**
 * 支付结果回调
 */
public interface PayResultCallBack {
	/**
	 * 重新支付回调
	 */
	public void onRePay();
}
