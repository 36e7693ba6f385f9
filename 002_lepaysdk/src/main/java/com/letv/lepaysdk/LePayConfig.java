/*
 * Serializable set of display and behaviour options for the payment flow, held in public fields
 * whose defaults show the timer, order info and success views, turn polling off and set the
 * country to CN.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

public class LePayConfig implements Serializable{
	
	public boolean hasShowTimer = true;				//是否显示计时器UI控件
	public boolean hasShowOrderInfo = true;			//是否显示订单信息
	public boolean hasShowPaySuccess = true;		//是否显示支付成功UI控件
	public ECustomPayType eCustomPayType = null;	//自有支付信息
	public int mWatingTime = 20;
	public boolean hasMultiTask = false;			//是否启动轮询机制
	public ELePayCountry eLePayCountry = ELePayCountry.CN;	//所在的国家：默认中国
	public String lepaymentCenterTitle = null;		//标题
	
	@Override
	public String toString() {
		// The summary string covers only three of the fields.
		return "LePayConfig{" +
				"hasShowTimer=" + hasShowTimer +
				", hasShowPaySuccess=" + hasShowPaySuccess +
				",eCustomPayType=" + lepaymentCenterTitle +
				"}";
	}
	
}
