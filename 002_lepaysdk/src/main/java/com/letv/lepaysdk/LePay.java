/*
 * Starts a payment and routes its outcome back to the app through one shared instance that keeps
 * the last context, the config, an optional sign and a map from order key to callback. payTask
 * registers the callback under the params' merchant_no and prepares that key's managers. It then
 * either opens CashierAcitivity at once (hasMultiTask) or first fetches the order through
 * LePayHelper, stores the TradeInfo and its sign for the key, and then opens the cashier. payHW is
 * keyed by the token and opens HKCashierAcitivity with the server's text. Every ending goes
 * through finishPay, which answers and forgets the key's callback.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.thread.ThreadPool;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付入口：保存配置和签名，按订单key保存支付回调，启动收银台，并把支付结果交给回调
 */
public class LePay {

	private static LePay instance;

	/**
	 * Replaced by every getInstance call with a non-null context; start() reads it to choose
	 * between startActivityForResult and a new task.
	 */
	private Context mContext;
	private LePayConfig mConfig = new LePayConfig();
	private String mSign;
	/** 订单key -> 支付回调 */
	private Map<String, ILePayCallback> mCallbackMap = new HashMap<String, ILePayCallback>();

	/**
	 * 支付结果回调
	 */
	public interface ILePayCallback {
		void payResult(ELePayState status, String message);
	}

	/**
	 * The context given last is kept: it is the one the next payment starts its screen from.
	 */
	public static LePay getInstance(Context context) {
		// Only the first call creates the instance and starts the thread pool, so the pool is
		// started once per process.
		if (instance == null) {
			instance = new LePay();
			// 界面线程的handler：图片等在线程池加载后回到界面线程
			ThreadPool.startup();
		}
		// A null context keeps the previous one, so a later getInstance(null) does not break a
		// payment already in progress.
		if (context != null) {
			instance.mContext = context;
		}
		return instance;
	}

	public void setConfig(LePayConfig config) {
		if (config != null) {
			mConfig = config;
		}
	}

	/**
	 * 签名key，交给该订单的网络请求使用
	 */
	public void setSign(String sign) {
		mSign = sign;
	}

	public Map<String, ILePayCallback> getmCallbackMap() {
		return mCallbackMap;
	}

	/**
	 * 国内收银台支付：订单key为参数中的merchant_no
	 */
	public void payTask(final String params, ILePayCallback callback) {
		// The key is the merchant_no value: for params "merchant_no=123&price=1" it is "123". A
		// second payTask with the same merchant_no replaces the earlier callback in the map.
		final String contextKey = NetworkUtils.keysToValues(NetworkUtils.extractUrlMaps(params), "merchant_no");
		mCallbackMap.put(contextKey, callback);
		LePayManager lm = LePayManager.getInstance();
		lm.initManager(mContext, contextKey);
		// The sign from setSign serves until the order arrives; on success the order's own sign
		// replaces it.
		if (mSign != null) {
			lm.getmNetworkManager(contextKey).setSign(mSign);
		}
		if (mConfig.hasMultiTask) {// 收银台自己获取订单
			startCashier(params, contextKey);
			return;
		}
		// 先获取订单，再启动收银台
		Constants.NetWorkURl.chooseHost(mConfig.eLePayCountry);
		TaskListener<Message> listener = new TaskListener<Message>() {
			@Override
			public void onPreExcuete() {
			}

			@Override
			public void onFinish(TaskResult<Message> result) {
				Message msg = result.getResult();
				// Only arg1 == 0 with an order object counts as success; any other outcome,
				// including a null message, goes to failPay.
				if (msg != null && msg.arg1 == 0 && msg.obj != null) {
					Map<String, String> paramMaps = NetworkUtils.extractUrlMaps(params);
					TradeInfo tradeInfo = (TradeInfo) msg.obj;
					// merchant_no, locale and language are copied from the caller's params onto
					// the fetched order.
					tradeInfo.setMerchant_no(NetworkUtils.keysToValues(paramMaps, "merchant_no"));
					tradeInfo.setLocale(NetworkUtils.keysToValues(paramMaps, "locale"));
					tradeInfo.setLanguage(NetworkUtils.keysToValues(paramMaps, "language"));
					LePayManager lm = LePayManager.getInstance();
					lm.getmTradeManager(contextKey).putTradeInfo(contextKey, tradeInfo);
					lm.getmNetworkManager(contextKey).setSign(tradeInfo.getSign());
					startCashier(params, contextKey);
				} else {
					failPay(contextKey, msg);
				}
			}
		};
		LePayHelper helper = new LePayHelper(mContext, contextKey);
		// HK and US both use the overseas request; every other country uses the domestic one.
		if (ELePayCountry.HK.equals(mConfig.eLePayCountry) || ELePayCountry.US.equals(mConfig.eLePayCountry)) {
			helper.hkPay(params, listener);
		} else {
			helper.cnPay(params, listener);
		}
	}

	private void startCashier(String params, String contextKey) {
		Intent intent = new Intent(mContext, CashierAcitivity.class);
		intent.putExtra("lepayinfo", params);
		intent.putExtra("lepay_config", mConfig);
		intent.putExtra("lepay_context", contextKey);
		start(intent);
	}

	/**
	 * 海外支付：用token获取收银台数据，再打开海外收银台；订单key为token
	 */
	public void payHW(final String token, ILePayCallback callback) {
		// The token is both the request parameter and the key, so finishPay(token, ...) reaches
		// this callback.
		mCallbackMap.put(token, callback);
		Constants.NetWorkURl.chooseHost(mConfig.eLePayCountry);
		new LePayHelper(mContext, token).hkPay("token=" + token, Constants.NetWorkURl.SHOWCASHIER_HW_URL,
				new TaskListener<Message>() {
					@Override
					public void onPreExcuete() {
					}

					@Override
					public void onFinish(TaskResult<Message> result) {
						Message msg = result.getResult();
						if (msg != null && msg.arg1 == 0 && msg.obj != null) {
							// The string in msg.obj is handed to the overseas cashier unparsed,
							// together with the token as its key.
							HKCashierAcitivity.startActivity(mContext, mConfig, (String) msg.obj, token);
						} else {
							failPay(token, msg);
						}
					}
				});
	}

	/**
	 * 获取收银台数据失败：服务器拒绝为FAILT，网络异常为NONETWORK
	 */
	private void failPay(String contextKey, Message msg) {
		// For example, arg1 = 2 gives FAILT with the server's errormsg; arg1 = -1 gives NONETWORK
		// with errormsg; a null message gives NONETWORK with a null message.
		if (msg != null && msg.arg1 != -1) {
			finishPay(contextKey, ELePayState.FAILT, msg.getData().getString(Result.ResultConstant.errormsg));
		} else {
			finishPay(contextKey, ELePayState.NONETWORK, msg != null ? msg.getData().getString(Result.ResultConstant.errormsg) : null);
		}
	}

	/**
	 * 半屏支付
	 */
	public void doHalfPay(FragmentActivity activity, String lepayinfo, ILePayCallback callback) {
		// All the work happens in the HalfPayManager constructor. Nothing is stored here, and the
		// callback is not put in mCallbackMap.
		new HalfPayManager(activity, lepayinfo, callback, mConfig);
	}

	/**
	 * 结束支付：把结果交给该订单key的回调，每个订单只回调一次
	 */
	public void finishPay(String contextKey, ELePayState state, String message) {
		// Removing the callback before calling it makes any later finishPay for the same key a
		// no-op, so the app hears once per order.
		ILePayCallback callback = mCallbackMap.remove(contextKey);
		if (callback != null) {
			callback.payResult(state, message);
		}
	}

	private void start(Intent intent) {
		// An Activity gets the cashier's result under the cashier request code. A non-Activity
		// context must add FLAG_ACTIVITY_NEW_TASK, because Android requires it for starting an
		// activity outside an activity.
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_Cashier);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
