/*
 * Requests cashier (order) data from the NetworkManager of one context key and hands it to a
 * TaskListener. Each public entry funnels into showCashier, which calls onPreExcuete on the
 * caller's thread and fetches the reply on a ThreadUtil pool thread. When asked to, it turns the
 * reply's JSON into a TradeInfo with Gson. Back on the main thread, it wraps the Message in a
 * TaskResult for onFinish. The constructor must run LePayManager.initManager for the key before
 * taking that key's manager.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;

import org.json.JSONObject;

/**
 * 获取收银台数据（下单）
 */
public class LePayHelper {

	private NetworkManager mNetworkManager;

	public LePayHelper(Context context, String contextKey) {
		LePayManager lm = LePayManager.getInstance();
		lm.initManager(context, contextKey);
		mNetworkManager = lm.getmNetworkManager(contextKey);
	}

	/**
	 * 国内收银台，成功时Message.obj为TradeInfo
	 */
	public void cnPay(String params, TaskListener<Message> listener) {
		showCashier(params, Constants.NetWorkURl.SHOWCASHIER_URL, true, listener);
	}

	/**
	 * 香港、美国收银台（当前host），成功时Message.obj为TradeInfo
	 */
	public void hkPay(String params, TaskListener<Message> listener) {
		showCashier(params, Constants.NetWorkURl.SHOWCASHIER_URL, true, listener);
	}

	/**
	 * 海外收银台，showCashierPath为/hk|/us|/india/app/showcashier/，成功时Message.obj为收银台数据的json字符串
	 */
	public void hkPay(String params, String showCashierPath, TaskListener<Message> listener) {
		showCashier(params, showCashierPath, false, listener);
	}

	/**
	 * 在工作线程请求，在主线程回调listener：arg1 0成功，1失败（getData()中有msg、errorcode），-1网络异常
	 */
	private void showCashier(final String params, final String path, final boolean toTradeInfo,
			final TaskListener<Message> listener) {
		listener.onPreExcuete();
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			// Starts as an empty Message so the main-thread half still has one to read if
			// createShowCashier throws before returning.
			Message msg = new Message();

			@Override
			public void didCommand() {
				try {
					msg = mNetworkManager.createShowCashier(params, path);
					// A null obj is passed through untouched; a JSON reply is first turned back
					// into text so Gson can parse it.
					if (msg.obj != null) {
						String data = ((JSONObject) msg.obj).toString();
						msg.obj = toTradeInfo ? new Gson().fromJson(data, TradeInfo.class) : data;
					}
				} catch (LePaySDKException e) {
					// msg here is still the empty initial Message, since the network call never
					// returned one.
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
					e.printStackTrace();
				} catch (JsonParseException e) {
					msg.arg1 = -1;
					// msg came back from the network, so the raw JSONObject it still holds is
					// dropped rather than handed on.
					msg.obj = null;
					msg.getData().putString(Result.ResultConstant.errormsg, Constants.NetWork_DATAFault);
					e.printStackTrace();
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				TaskResult<Message> result = new TaskResult<Message>();
				result.setResult(msg);
				// Success means arg1 is exactly 0; 1 and -1 both give false, and desc carries
				// errormsg either way, possibly null.
				result.setResultCode(msg.arg1 == 0);
				result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
				listener.onFinish(result);
			}
		});
	}
}
