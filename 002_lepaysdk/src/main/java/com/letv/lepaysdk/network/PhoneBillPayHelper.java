package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ThreadUtil;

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
	public void getPhoneBillCheckOrderStatue(final String lepayPaymentNo, final String merchantBusinessId,
			final TaskListener<Bundle> listener) {
		listener.onPreExcuete();
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			Message msg;

			@Override
			public void didCommand() {
				try {
					msg = mNetworkManager.createQueryOrderState(lepayPaymentNo, merchantBusinessId, null);
				} catch (LePaySDKException e) {
					msg = null;
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				TaskResult<Bundle> result = new TaskResult<Bundle>();
				if (msg != null && msg.arg1 == 0) {
					result.setResultCode(true);
				} else {
					result.setResultCode(false);
					Bundle bundle = msg != null ? msg.getData() : new Bundle();
					result.setResult(bundle);
					result.setDesc(msg != null ? bundle.getString(Result.ResultConstant.errormsg) : Constants.NetWork_DATAFault);
				}
				listener.onFinish(result);
			}
		});
	}

	/** 一次请求：在工作线程调用 */
	private abstract static class Call {
		abstract Message call() throws LePaySDKException;
	}

	/**
	 * 成功时结果为应答的data；失败时为错误信息和errorcode，网络异常时为"网络数据异常"
	 */
	private void request(final TaskListener<JSONObject> listener, final Call call) {
		listener.onPreExcuete();
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			Message msg;

			@Override
			public void didCommand() {
				try {
					msg = call.call();
				} catch (LePaySDKException e) {
					msg = null;
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				TaskResult<JSONObject> result = new TaskResult<JSONObject>();
				if (msg != null && msg.arg1 == 0) {
					result.setResultCode(true);
					result.setResult(msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject());
				} else if (msg != null) {
					result.setResultCode(false);
					result.setResultCode(msg.getData().getInt(Result.ResultConstant.errorcode));
					result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
				} else {
					result.setResultCode(false);
					result.setDesc(Constants.NetWork_DATAFault);
				}
				listener.onFinish(result);
			}
		});
	}
}
