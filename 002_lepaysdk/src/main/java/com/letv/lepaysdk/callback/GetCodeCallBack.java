package com.letv.lepaysdk.callback;

/**
 * Implemented by callers that wait for a verification code.
 */
public interface GetCodeCallBack {
	/**
	 * 获取到验证码后回调
	 * @param result
	 */
	public void onReceivedCode(String result);

}
