/*
 * Single-method callback that receives the Alipay payment result as a string.
 */
package com.letv.lepaysdk.alipay;

public interface AliPayCallback {
	public void aliPayCalledBack(String result);
}
