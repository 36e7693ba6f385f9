/*
 * Drives phone-bill payment through the NetworkManager of one context key. Each public step except
 * the status query builds an anonymous Call whose call() asks NetworkManager for one reply
 * Message. It then passes that Call to request, which hands it on, together with the data-fault
 * text, to CardPayHelper.request. The listener's result comes from Call.result, which here is the
 * reply's data as it stands. The status query goes straight to CardPayHelper.queryOrderState, with
 * null in the slot after merchantBusinessId. The constructor initialises LePayManager for the key
 * before taking its manager.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.task.TaskListener;

import org.json.JSONObject;

/**
 * 话费支付：说明文案、手机号的运营商通道、下单（发短信验证码）、提交验证码、查询支付状态。
 * 请求在工作线程执行，结果在主线程交给listener
 */
public class PhoneBillPayHelper {

	private NetworkManager mNetworkManager;

	public PhoneBillPayHelper(Context context, String contextKey) {
		LePayManager lm = LePayManager.getInstance();
		lm.initManager(context, contextKey);
		mNetworkManager = lm.getmNetworkManager(contextKey);
	}

	/**
	 * 话费支付的说明，结果含content（说明）和textboxContent（输入框提示）
	 */
	public void getMobileShowContent(final String productId, TaskListener<JSONObject> listener) {
		// The anonymous Call captures productId, which is why the parameter is final; call() runs
		// when CardPayHelper.request invokes it.
		request(listener, new Call() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createMobileShowContent(productId);
			}
		});
	}

	/**
	 * 手机号的运营商通道，结果含type（1移动，2联通，3电信）和channelid
	 */
	public void getMobileFeeChannel(final String phone, TaskListener<JSONObject> listener) {
		request(listener, new Call() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createMobileFeeChannel(phone);
			}
		});
	}

	/**
	 * 话费下单并发送短信验证码，结果含lepay_payment_no；移动（type 1）还有支付页面url和成功页面标识pagenotify
	 */
	public void getPhoneBillPay(final String channelId, final String lepayOrderNo, final String merchantBusinessId,
			final String phone, TaskListener<JSONObject> listener) {
		request(listener, new Call() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createPhoneBillPay(channelId, lepayOrderNo, merchantBusinessId, phone);
			}
		});
	}

	/**
	 * 提交短信验证码完成支付；失败时getResultCode()为服务器的errorcode（1001为等待运营商结果）
	 */
	public void getPhoneBillVerifyCode(final String lepayPaymentNo, final String lepayOrderNo,
			final String merchantBusinessId, final String verifycode, TaskListener<JSONObject> listener) {
		request(listener, new Call() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createPhoneBillVerifyCode(lepayPaymentNo, lepayOrderNo, merchantBusinessId, verifycode);
			}
		});
	}

	/**
	 * 查询支付状态：成功即已支付；否则结果为含errorcode的Bundle（2005为未获取到运营商结果）
	 */
	public void getPhoneBillCheckOrderStatue(String lepayPaymentNo, String merchantBusinessId,
			TaskListener<Bundle> listener) {
		// The result type here is Bundle, not JSONObject, so this step bypasses the local Call and
		// request and passes the same fault text directly.
		CardPayHelper.queryOrderState(mNetworkManager, lepayPaymentNo, merchantBusinessId, null, listener,
				Constants.NetWork_DATAFault);
	}

	/** 一次请求，结果为应答的data */
	private abstract static class Call extends CardPayHelper.Call<JSONObject> {
		/**
		 * result is the hook CardPayHelper.Call uses to turn the reply's data into T; with T as
		 * JSONObject nothing needs reshaping.
		 */
		@Override
		JSONObject result(JSONObject data) {
			return data;
		}
	}

	/**
	 * 成功时结果为应答的data；失败时为错误信息和errorcode，网络异常时为"网络数据异常"
	 */
	private void request(TaskListener<JSONObject> listener, Call call) {
		// All four JSONObject steps share this one path, so changing the fault text here changes
		// it for every one of them.
		CardPayHelper.request(listener, call, Constants.NetWork_DATAFault);
	}
}
