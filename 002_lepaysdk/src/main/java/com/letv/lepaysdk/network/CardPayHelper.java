/*
 * Runs one order key's card payment requests and shows the SDK's payment result dialog. The
 * constructor prepares the key's managers and takes its NetworkManager. Each request goes through
 * request(): onPreExcuete on the caller, the NetworkManager call on a worker through
 * ThreadUtil.execUi, and a TaskResult handed to onFinish on the main thread. Requests differ only
 * in the Call's two methods. The dialog ends a payment by calling LePay.finishPay, then setting
 * the Activity's result and finishing it. hasToast tracks whether a dialog is showing.
 */
package com.letv.lepaysdk.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡支付、订单状态查询，以及SDK的支付结果框
 */
public class CardPayHelper {

	private Context context;
	private String contextKey;
	private NetworkManager mNetworkManager;

	/** 支付结果框正在显示时为true，调用方据此不再重复显示 */
	public boolean hasToast;

	public CardPayHelper(Context context, String contextKey) {
		this.context = context;
		this.contextKey = contextKey;
		LePayManager lm = LePayManager.getInstance();
		// initManager runs before getmNetworkManager, as in LePay.payTask, so the key has its
		// managers when this helper is built first.
		lm.initManager(context, contextKey);
		mNetworkManager = lm.getmNetworkManager(contextKey);
	}

	/**
	 * 支付结果框，关闭时结束支付：回调结果，设置收银台的返回结果并关闭
	 */
	public void showPayStatus(String key, ELePayState ePayStatus, String content) {
		// No PayResultCallBack, so the dialog never offers re-pay.
		showPayStatus(key, ePayStatus, content, null);
	}

	/**
	 * 有PayResultCallBack时，失败的结果框多一个"重新支付"，留在收银台重新支付
	 */
	public void showPayStatus(final String key, final ELePayState ePayStatus, final String content, final PayResultCallBack payResultCallBack) {
		showStatusDialog(ePayStatus, content, payResultCallBack, new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				// These extras reach the Activity's caller through setResult in finish().
				data.putExtra("ePayStatus", ePayStatus);
				data.putExtra("content", content);
				finish(key, ePayStatus, content, data);
			}
		});
	}

	/**
	 * 自有支付类型（没有收银台界面）的支付结果框
	 */
	public void showPayStatus2(final String key, final ELePayState ePayStatus, final String content) {
		showStatusDialog(ePayStatus, content, null, new Runnable() {
			@Override
			public void run() {
				// No result Intent: the Activity, if any, finishes with only a result code.
				finish(key, ePayStatus, content, null);
			}
		});
	}

	private void finish(String key, ELePayState ePayStatus, String content, Intent data) {
		// The app's callback is answered first; because finishPay removes it, a repeated close
		// does not report twice.
		LePay.getInstance(context).finishPay(key, ePayStatus, content);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// OK and PAYED give RESULT_OK; every other state gives RESULT_CANCELED.
			activity.setResult(ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED
					? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
			activity.finish();
		}
	}

	private void showStatusDialog(ELePayState ePayStatus, String content, final PayResultCallBack payResultCallBack, final Runnable onClose) {
		// For a finishing Activity nothing is shown, hasToast is left unchanged and onClose never
		// runs, so the payment is not finished from here.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Set before the dialog appears and cleared by either button, so hasToast is true only
		// while the dialog is open.
		hasToast = true;
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(ResourceUtil.getLayoutResource(context, "lepay_pay_status_dialog"));
		// Back and outside taps cannot close the dialog, so it ends only through the OK or re-pay
		// button.
		dialog.setCancelable(false);
		// Success decides the icon and whether re-pay is offered. The text maps OK to "ok", PAYED
		// to "payed" and every other state to "failt".
		boolean success = ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED;
		((ImageView) dialog.findViewById(ResourceUtil.getIdResource(context, "lepay_pay_status_icon")))
				.setImageResource(ResourceUtil.getDrawableResource(context, success ? "lepay_pay_status_success" : "lepay_pay_status_fail"));
		((TextView) dialog.findViewById(ResourceUtil.getIdResource(context, "lepay_pay_status_text")))
				.setText(ResourceUtil.getStringResource(context, ePayStatus == ELePayState.OK ? "lepay_pay_status_ok"
						: ePayStatus == ELePayState.PAYED ? "lepay_pay_status_payed" : "lepay_pay_status_failt"));
		((TextView) dialog.findViewById(ResourceUtil.getIdResource(context, "lepay_pay_status_price"))).setText(content);
		dialog.findViewById(ResourceUtil.getIdResource(context, "lepay_pay_status_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hasToast = false;
				// Runs after dismiss, so the Activity may finish without a dialog still attached.
				onClose.run();
			}
		});
		View rePay = dialog.findViewById(ResourceUtil.getIdResource(context, "lepay_pay_status_repay"));
		// Re-pay appears only for a failure with a callback. It calls neither onClose nor
		// finishPay, so the order's callback stays registered for a later try.
		if (payResultCallBack != null && !success) {
			rePay.setVisibility(View.VISIBLE);
			rePay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					hasToast = false;
					payResultCallBack.onRePay();
				}
			});
		} else {
			rePay.setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * 获取短信验证码，结果为发送方式sendby
	 */
	public void checkCode(final PayCard payCard, TaskListener<String> listener) {
		request(listener, new Call<String>() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createGetVerifyCode(payCard);
			}

			@Override
			String result(JSONObject data) {
				// A missing "sendby" gives "".
				return data.optString("sendby");
			}
		});
	}

	/**
	 * 校验短信验证码
	 */
	public void queryVerifyCode(final String lepayOrderNo, final String merchantBusinessId, final String phone,
			final String verifycode, final String sendby, TaskListener<Void> listener) {
		request(listener, new Call<Void>() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createVerifyCode(lepayOrderNo, merchantBusinessId, phone, verifycode, sendby);
			}

			@Override
			Void result(JSONObject data) {
				// Nothing to return; the caller reads success from the result code alone.
				return null;
			}
		});
	}

	/**
	 * 银行卡支付，结果含lepay_payment_no和merchant_business_id
	 */
	public void pay(final String channelId, final String lepayOrderNo, final String merchantBusinessId,
			final String verifycode, final String sendby, TaskListener<JSONObject> listener) {
		request(listener, new Call<JSONObject>() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createCardPay(channelId, lepayOrderNo, merchantBusinessId, verifycode, sendby);
			}

			@Override
			JSONObject result(JSONObject data) {
				return data;
			}
		});
	}

	/**
	 * 查询订单状态：成功即已支付；否则结果为含errorcode的Bundle（2005为未完成）
	 */
	public void queryOrderState(String paymentNo, String merchantBusinessId, String channelId,
			TaskListener<Bundle> listener) {
		queryOrderState(mNetworkManager, paymentNo, merchantBusinessId, channelId, listener, null);
	}

	/**
	 * 查询订单状态（银行卡、话费共用）；网络异常时描述为networkFault
	 */
	static void queryOrderState(final NetworkManager networkManager, final String paymentNo, final String merchantBusinessId,
			final String channelId, final TaskListener<Bundle> listener, final String networkFault) {
		// Called on the caller's thread before the worker starts.
		listener.onPreExcuete();
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			Message msg;

			@Override
			public void didCommand() {
				try {
					msg = networkManager.createQueryOrderState(paymentNo, merchantBusinessId, channelId);
				} catch (LePaySDKException e) {
					// A thrown request becomes a null message, which is reported below as the
					// network fault.
					msg = null;
				}
			}

			@Override
			public void didCommandFinishInvokeMainThread() {
				TaskResult<Bundle> result = new TaskResult<Bundle>();
				// On success no Bundle is set; only the result code tells the caller that the
				// order is paid.
				if (msg != null && msg.arg1 == 0) {
					result.setResultCode(true);
				} else {
					result.setResultCode(false);
					// With a server answer, the Bundle holds its errorcode and errormsg becomes
					// the description. With no answer, the Bundle is empty and the description is
					// networkFault, which is null from the public overload.
					Bundle bundle = msg != null ? msg.getData() : new Bundle();
					result.setResult(bundle);
					result.setDesc(msg != null ? bundle.getString(Result.ResultConstant.errormsg) : networkFault);
				}
				listener.onFinish(result);
			}
		});
	}

	/**
	 * 支持的银行列表
	 */
	public void getSupportBanklist(final String cardType, TaskListener<List<BankInfo>> listener) {
		request(listener, new Call<List<BankInfo>>() {
			@Override
			Message call() throws LePaySDKException {
				return mNetworkManager.createSupportBankList(cardType);
			}

			@Override
			List<BankInfo> result(JSONObject data) {
				List<BankInfo> banks = new ArrayList<BankInfo>();
				JSONArray array = data.optJSONArray("banks");
				// A missing "banks" array gives an empty list.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject bank = array.optJSONObject(i);
					BankInfo info = new BankInfo();
					info.bankName = bank.optString("bankName");
					info.bankCode = bank.optString("bankCode");
					banks.add(info);
				}
				return banks;
			}
		});
	}

	/**
	 * 显示支持的银行列表
	 */
	public void createSupportBanks(int titleStringRes, List<BankInfo> bankInfos) {
		// Names keep the list's order; an empty list shows a dialog with only the title.
		String[] names = new String[bankInfos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = bankInfos.get(i).bankName;
		}
		new AlertDialog.Builder(context).setTitle(titleStringRes).setItems(names, null).show();
	}

	/** 一次请求：在工作线程调用，结果在主线程交给listener（银行卡、话费共用） */
	abstract static class Call<T> {
		abstract Message call() throws LePaySDKException;

		abstract T result(JSONObject data);
	}

	private <T> void request(TaskListener<T> listener, Call<T> call) {
		// No network-fault text, so a thrown request reaches the listener with a null description.
		request(listener, call, null);
	}

	/**
	 * 成功时结果为call.result(应答的data)；失败时为错误信息和errorcode，网络异常时描述为networkFault
	 */
	static <T> void request(final TaskListener<T> listener, final Call<T> call, final String networkFault) {
		// Runs on the caller's thread, before the request is made.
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
				TaskResult<T> result = new TaskResult<T>();
				if (msg != null && msg.arg1 == 0) {
					result.setResultCode(true);
					// A non-JSONObject obj is replaced by an empty JSONObject, so the conversion
					// sees no keys; checkCode then returns "".
					result.setResult(call.result(msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject()));
				} else if (msg != null) {
					result.setResultCode(false);
					// The int overload stores the server's errorcode; Bundle.getInt gives 0 when
					// the key is missing.
					result.setResultCode(msg.getData().getInt(Result.ResultConstant.errorcode));
					result.setDesc(msg.getData().getString(Result.ResultConstant.errormsg));
				} else {
					result.setResultCode(false);
					// Reached only when the Call threw.
					result.setDesc(networkFault);
				}
				listener.onFinish(result);
			}
		});
	}

	/**
	 * 银行信息
	 */
	public static class BankInfo {
		public String bankName;
		public String bankCode;
	}
}
