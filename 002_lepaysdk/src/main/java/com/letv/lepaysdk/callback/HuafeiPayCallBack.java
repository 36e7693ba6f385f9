/*
 * Callback that delivers the phone-bill top-up result code as a string.
 */
package com.letv.lepaysdk.callback;

public interface HuafeiPayCallBack {
	
	/**
	 * 获取到话费充值结果后的回调
	 * @param resultCode
	 */
	public void onPayResult(String resultCode);
}
