package com.letv.lepaysdk.callback;

import org.json.JSONObject;

/**
 * 网络请求返回的状态接口
 */
public interface ILePayNetWorkCallback {
	/**
	 * 返回请求结果
	 * @param statusCode 状态码
	 * @param msg 消息
	 * @param object 返回的数据
	 */
	public void callBackResult(int statusCode, String msg, JSONObject object);
}
