/*
 * A fragment that pays an order from the phone bill by SMS verification code. onCreate copies the
 * arguments from newInstance into fields, and initView colours the views from the trade's skin
 * map, wires the buttons and starts a 60-second resend countdown. The resend button calls
 * getPhoneBillPay, which stores a fresh lepay_payment_no. Pay calls getPhoneBillVerifyCode, which
 * needs that number and may switch to a waiting panel whose button calls checkOrderStatus. Success
 * in either path is handed to the host activity through callHuafeiSucc.
 */
package com.letv.lepaysdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.activity.PhoneBillPayActivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.PhoneBillPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.AVLoadingIndicatorView;
import com.letv.lepaysdk.view.ClearEditText;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.Map;

import org.json.JSONObject;

public class HuafeiPayFragment extends BaseFragment {

	/**
	 * Bundle key for the phone number that receives the code; it is also formatted into the verify
	 * tip text.
	 */
	public static final String EXTRA_NUMBER = "EXTRA_NUMBER";

	/**
	 * Pay过程的信息类
	 */
	public static final String EXTRA_TRADE_INFO = "EXTRA_TRADE_INFO";
	/**
	 * 支付公司类型
	 */
	public static final String EXTRA_PAY_COMPANY = "EXTRA_PAY_COMPANY";
	/**
	 * 支付渠道 id
	 */
	public static final String EXTRA_PAY_CHANNELID = "EXTRA_PAY_CHANNELID";
	/**
	 * 支付流水号, 提交验证码时使用
	 */
	public static final String EXTRA_PAY_LEPAY_PAYMENT_NO = "EXTRA_PAY_LEPAY_PAYMENT_NO";
	/**
	 * 业务方传入的金额, 为空时使用订单金额
	 */
	public static final String EXTRA_PAY_AUTORENEW_PRICE = "EXTRA_PAY_AUTORENEW_PRICE";
	/**
	 * 手机号码支付的相关说明内容
	 */
	public static final String EXTRA_PAY_PHONE_CONTENT = "EXTRA_PAY_PHONE_CONTENT";

	/**
	 * Host activity, cast in onCreate; showLoading and callHuafeiSucc are called on it, so the
	 * fragment works only inside PhoneBillPayActivity.
	 */
	private PhoneBillPayActivity context;

	private TradeInfo mTradeInfo;

	private String phoneNumber;

	private String payType;

	private String channelId;

	// 获取验证码计时器
	private MessageCountTimer mMessageTimer;
	// 获取验证码按钮
	private Button btn_getcode;

	/**
	 * Reads context, which is assigned only in onCreate, so this must not run before it.
	 */
	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(context, "lepay_phone_cmcc");
	}

	/**
	 * Packs every value into the arguments Bundle, so onCreate can rebuild the fields from
	 * getArguments() whenever the fragment is recreated.
	 */
	public static Fragment newInstance(TradeInfo tradeInfo, String phoneNumber, String payType, String channelId,
			String lepay_payment_no, String autorenew_price, String content, String contextKey) {

		HuafeiPayFragment fragment = new HuafeiPayFragment();
		final Bundle bundle = new Bundle();
		bundle.putString(HuafeiPayFragment.EXTRA_NUMBER, phoneNumber);
		bundle.putSerializable(HuafeiPayFragment.EXTRA_TRADE_INFO, tradeInfo);
		bundle.putString(HuafeiPayFragment.EXTRA_PAY_COMPANY, payType);
		bundle.putString(HuafeiPayFragment.EXTRA_PAY_CHANNELID, channelId);

		bundle.putString(HuafeiPayFragment.EXTRA_PAY_LEPAY_PAYMENT_NO, lepay_payment_no);
		bundle.putString(HuafeiPayFragment.EXTRA_PAY_AUTORENEW_PRICE, autorenew_price);
		bundle.putString(HuafeiPayFragment.EXTRA_PAY_PHONE_CONTENT, content);

		// Raw key, not a constant; onCreate reads it back under the same literal, so both must
		// change together.
		bundle.putString("lepay_context", contextKey);

		fragment.setArguments(bundle);

		return fragment;
	}

	// 选中协议
	private boolean isChecked = false;

	/**
	 * Created once in onCreate with the context key, then reused for the send, verify and
	 * order-status requests.
	 */
	private PhoneBillPayHelper mPhoneBillPayHelper;

	/**
	 * Starts from the argument and is overwritten by each successful getPhoneBillPay;
	 * getPhoneBillVerifyCode refuses to submit while it is empty.
	 */
	private String lepay_payment_no;
	private String autorenew_price;
	private String content;

	private TextView lepay_phone_bill_note;
	private MProgressDialog mProgressDialog;

	/**
	 * These panels are swapped by showWaiting: the waiting panel shows exactly when the verify
	 * area, divider, agreement row and pay button hide.
	 */
	private LinearLayout ll_waiting_all, ll_verify_code_area;
	private View line_two;
	private RelativeLayout rl_agreement;
	private LinearLayout ll_leypay_ok;

	private ProgressBar progressBar;

	private AVLoadingIndicatorView avLoadingIndicatorView;

	/**
	 * Stops the countdown so its callbacks no longer update btn_getcode after the fragment is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMessageTimer != null)
			mMessageTimer.cancel();
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host of any other type throws ClassCastException here.
		context = (PhoneBillPayActivity) getActivity();
		this.phoneNumber = getArguments().getString(EXTRA_NUMBER);
		this.payType = getArguments().getString(EXTRA_PAY_COMPANY);
		this.channelId = getArguments().getString(EXTRA_PAY_CHANNELID);

		this.lepay_payment_no = getArguments().getString(EXTRA_PAY_LEPAY_PAYMENT_NO);
		this.autorenew_price = getArguments().getString(EXTRA_PAY_AUTORENEW_PRICE);
		this.content = getArguments().getString(EXTRA_PAY_PHONE_CONTENT);

		this.mTradeInfo = (TradeInfo) getArguments().getSerializable(EXTRA_TRADE_INFO);
		this.contextKey = getArguments().getString("lepay_context");
		// Needs contextKey, which is set just above, so the order of these two statements matters.
		mPhoneBillPayHelper = new PhoneBillPayHelper(getActivity(), contextKey);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initView() {

		// progressBar is kept as a field because getPhoneBillVerifyCode shows and hides it around
		// the verify request.
		progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "progress"));

		LePayActionBar mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_actionbar"));
		mActionBar.setTitle(getString(ResourceUtil.getStringResource(getActivity(), "lepay_phonebill_pay")));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		mActionBar.setRightButtonVisable(View.GONE);
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		TextView lepay_actionbar_main_title = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_actionbar_main_title"));
		TextView tv_verify_tip = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_verify_tip"));
		TextView tv_tip = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_tip"));
		final ClearEditText ce_code = (ClearEditText) findViewById(ResourceUtil.getIdResource(getActivity(), "ce_code"));
		final TextView tv_tip_error = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_tip_error"));
		btn_getcode = (Button) findViewById(ResourceUtil.getIdResource(getActivity(), "btn_getcode"));
		TextView lepay_tv_note = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_note"));
		TextView tv_pro = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_pro"));
		TextView tv_protocol = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "tv_protocol"));

		final CheckBox cb_protocol = (CheckBox) findViewById(ResourceUtil.getIdResource(getActivity(), "cb_protocol"));

		String exchange = getResources().getString(ResourceUtil.getStringResource(getActivity(), "lepay_tip_msg1"));

		// The string resource is used as a format pattern with the phone number as its argument,
		// then parsed as HTML, so the resource may carry markup.
		tv_verify_tip.setText(Html.fromHtml(String.format(exchange, phoneNumber)));

		// Color.parseColor throws on a missing or malformed value, so every skin key read below
		// must hold a parseable colour string.
		Map<String, String> skinMaps = mTradeInfo.getSkinMaps();

		// 页面字体颜色赋值
		lepay_actionbar_main_title.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
		tv_verify_tip.setTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
		tv_tip.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
		ce_code.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));

		btn_getcode.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
		tv_pro.setTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));

		((View) mActionBar.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));

		ll_verify_code_area = (LinearLayout) findViewById(ResourceUtil.getIdResource(getActivity(),
				"ll_verify_code_area"));

		ll_verify_code_area.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));

		findViewById(ResourceUtil.getIdResource(getActivity(), "line_one")).setBackgroundColor(
				Color.parseColor(skinMaps.get("cutOffColor")));
		line_two = findViewById(ResourceUtil.getIdResource(getActivity(), "line_two"));
		line_two.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
		findViewById(ResourceUtil.getIdResource(getActivity(), "line_three")).setBackgroundColor(
				Color.parseColor(skinMaps.get("cutOffColor")));

		rl_agreement = (RelativeLayout) findViewById(ResourceUtil.getIdResource(getActivity(), "rl_agreement"));

		lepay_phone_bill_note = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_phone_bill_note"));
		lepay_phone_bill_note.setTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
		// 给Note赋值
		lepay_phone_bill_note.setText(content);

		TextView lepay_cashier_moeny_title = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_cashier_moeny_title"));
		TextView lepay_cashier_moeny_union = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_cashier_moeny_union"));

		final TextView lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_cashier_moeny"));

		lepay_cashier_moeny_title.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
		lepay_cashier_moeny_union.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
		lepay_cashier_moeny.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));

		((View) lepay_cashier_moeny.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("footPriceColor")));

		final TextView lepay_pay_ok = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_pay_ok"));
		lepay_pay_ok.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
		lepay_pay_ok.setText(ResourceUtil.getStringResource(getActivity(), "lepay_activity_btn_okpay"));
		((View) lepay_pay_ok.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));

		ll_leypay_ok = (LinearLayout) findViewById(ResourceUtil.getIdResource(getActivity(), "ll_leypay_ok"));

		avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(ResourceUtil.getIdResource(getActivity(),
				"lepay_phone_pay_waiting_loadingview"));

		ll_waiting_all = (LinearLayout) findViewById(ResourceUtil.getIdResource(getActivity(), "ll_waiting_all"));
		findViewById(ResourceUtil.getIdResource(getActivity(), "ll_waiting")).setBackgroundColor(
				Color.parseColor(skinMaps.get("contentBackColor")));

		TextView tx_waiting = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_phone_pay_waiting"));
		tx_waiting.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

		Button bt_waiting = (Button) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_phone_pay_btn_result"));
		bt_waiting.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
		bt_waiting.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
		bt_waiting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkOrderStatus();

			}
		});

		// 优先使用业务方传入的金额, 为空时使用订单金额
		String price = autorenew_price;
		// Example: autorenew_price "" and trade price "9.90" show "9.90"; if both are empty, the
		// label shows "0".
		if (TextUtils.isEmpty(price))
			price = this.mTradeInfo.getPrice();

		lepay_cashier_moeny.setText(!TextUtils.isEmpty(price) ? price : "0");

		tv_pro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the label toggles the box, which fires the listener below and keeps
				// isChecked in step.
				cb_protocol.setChecked(!cb_protocol.isChecked());
			}
		});

		cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HuafeiPayFragment.this.isChecked = isChecked;

			}
		});

		tv_protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), ProtocolActivity.class);
				intent.putExtra("protocol", "http://cms.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad");

				startActivity(intent);
			}
		});

		// The agreement starts checked. isChecked mirrors the box, and paying needs it checked.
		cb_protocol.setChecked(true);

		// Requests a new code; the countdown below disables this button until it ends.
		btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhoneBillPay();

			}
		});

		// Checks run in order: an empty trimmed code shows the inline error first, then an
		// unchecked agreement shows a toast; only when both pass is the code submitted.
		lepay_pay_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String code = ce_code.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					tv_tip_error.setText(ResourceUtil.getStringResource(getActivity(), "lepay_creditCards_checkcode"));
					tv_tip_error.setVisibility(View.VISIBLE);
				} else if (!isChecked) {
					ToastUtils.makeText(getActivity(), "请同意话费支付服务协议");
				} else {

					// 调用支付接口
					getPhoneBillVerifyCode(code);
				}
			}
		});

		// The first countdown starts as soon as the view is built, so the resend button stays
		// disabled for the first 60 seconds.
		mMessageTimer = new MessageCountTimer(60 * 1000, 1000);
		mMessageTimer.start();

	}

	/**
	 * 请求等待显示
	 * 
	 */
	void showWaiting(boolean isShow) {

		// Each view takes the opposite visibility of the waiting panel, so exactly one of the two
		// states is on screen.
		ll_waiting_all.setVisibility(isShow ? View.VISIBLE : View.GONE);
		avLoadingIndicatorView.setVisibility(isShow ? View.VISIBLE : View.GONE);

		ll_verify_code_area.setVisibility(isShow ? View.GONE : View.VISIBLE);
		line_two.setVisibility(isShow ? View.GONE : View.VISIBLE);
		rl_agreement.setVisibility(isShow ? View.GONE : View.VISIBLE);
		ll_leypay_ok.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * 请求发送验证码
	 */
	void getPhoneBillPay() {

		// Both ids come from the trade info passed in at creation; the channel id and phone number
		// come from the arguments.
		String lepayOrderNo = mTradeInfo.getLepay_order_no();
		String merchantBusinessId = mTradeInfo.getMerchant_business_id();
		// The activity's loading state is cleared in onFinish on both success and failure.
		context.showLoading(true);

		mPhoneBillPayHelper.getPhoneBillPay(this.channelId, lepayOrderNo, merchantBusinessId, phoneNumber,
				new TaskListener<JSONObject>() {

					@Override
					public void onPreExcuete() {

					}

					@Override
					public void onFinish(TaskResult<JSONObject> result) {

						context.showLoading(false);
						if (result.isOk()) {

							try {
								// Replaces the stored payment number; a later verify submits this
								// value, so a new code pairs with the newest number.
								lepay_payment_no = result.getResult().getString("lepay_payment_no");
								// Restarts the 60-second countdown only after the server reports
								// success; if reading the field throws, neither the number nor the
								// timer changes.
								mMessageTimer = new MessageCountTimer(60 * 1000, 1000);
								mMessageTimer.start();

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {

							ToastUtils.makeText(getActivity(), result.getDesc());
						}
					}
				});

	}

	/**
	 * 提交验证码完成支付
	 */
	void getPhoneBillVerifyCode(String code) {

		// Without a payment number the server cannot match the code, so the user is asked to
		// request a new one and nothing is sent.
		if (TextUtils.isEmpty(lepay_payment_no)) {
			ToastUtils.makeText(getActivity(), "请重新获取验证码");
			return;
		}

		String lepayOrderNo = mTradeInfo.getLepay_order_no();
		String merchantBusinessId = mTradeInfo.getMerchant_business_id();

		context.showLoading(true);

		final TextView lepay_pay_ok = (TextView) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_pay_ok"));
		// Disabling pay blocks a second submit while the request runs; every branch of onFinish
		// re-enables it.
		lepay_pay_ok.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);

		mPhoneBillPayHelper.getPhoneBillVerifyCode(lepay_payment_no, lepayOrderNo, merchantBusinessId, code,
				new TaskListener<JSONObject>() {

					@Override
					public void onPreExcuete() {

					}

					@Override
					public void onFinish(TaskResult<JSONObject> result) {

						// On success control goes to the host activity, which finishes the payment
						// flow.
						if (result.isOk()) {

							context.showLoading(false);

							lepay_pay_ok.setEnabled(true);
							progressBar.setVisibility(View.GONE);
							context.callHuafeiSucc();

						} else {

							// For code 1001 the loading state stays for 5000 ms, then the verify
							// area gives way to the waiting panel, whose button calls
							// checkOrderStatus.
							if (result.getResultCode() == 1001) {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {

										context.showLoading(false);

										lepay_pay_ok.setEnabled(true);
										progressBar.setVisibility(View.GONE);
										showWaiting(true);

									}
								}, 5000);

							} else {

								// Any other failure restores the form at once and shows the
								// server's description.
								context.showLoading(false);

								lepay_pay_ok.setEnabled(true);
								progressBar.setVisibility(View.GONE);
								ToastUtils.makeText(getActivity(), result.getDesc());

							}
						}

					}
				});

	}

	// 定义一个倒计时的内部类
	private class MessageCountTimer extends CountDownTimer {
		/**
		 * Counts down from millisInFuture and calls onTick every countDownInterval; this fragment
		 * always uses 60000 and 1000.
		 */
		public MessageCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			try {
				// Restores the enabled, clickable state and normal drawable that onTick removed,
				// so the user can request another code.
				btn_getcode.setEnabled(true);
				btn_getcode.setClickable(true);
				btn_getcode.setText(ResourceUtil.getStringResource(getActivity(), "lepay_creditCards_getcheckcode"));
				btn_getcode.setBackgroundResource(ResourceUtil.getDrawableResource(getActivity(), "lepay_count_sms"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			try {
				btn_getcode.setEnabled(false);
				btn_getcode.setBackgroundResource(ResourceUtil.getDrawableResource(getActivity(), "lepay_count_sms_gray"));
				// Whole seconds left come from integer division, e.g. 45300 ms gives 45, followed
				// by the localized suffix string.
				btn_getcode.setText(millisUntilFinished / 1000 + context.getResources().getString(ResourceUtil.getStringResource(getActivity(), "tip_seconds_later")));
				btn_getcode.setClickable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the stored lepay_payment_no, so it reflects the payment made by the last successful
	 * code request.
	 */
	void checkOrderStatus() {

		String merchantBusinessId = mTradeInfo.getMerchant_business_id();
		context.showLoading(true);

		mPhoneBillPayHelper.getPhoneBillCheckOrderStatue(lepay_payment_no, merchantBusinessId, new TaskListener<Bundle>() {

			@Override
			public void onPreExcuete() {

			}

			@Override
			public void onFinish(TaskResult<Bundle> result) {

				context.showLoading(false);
				if (result.isOk()) {

					context.callHuafeiSucc();

				} else {
					// 2005: 未获取到运营商结果
					Bundle bundle = result.getResult();
					// An error code in the result bundle keeps the waiting panel and only shows a
					// toast; 2005 gets its own fixed message.
					if (bundle.containsKey(Result.ResultConstant.errorcode)) {
						int errorcode = bundle.getInt(Result.ResultConstant.errorcode);
						if (errorcode == 2005) {

							ToastUtils.makeText(getActivity(), "未获取到运营商结果，请稍后再试");

						} else {

							ToastUtils.makeText(getActivity(), result.getDesc());
						}
					} else {
						// With no error code, the waiting panel is hidden and the verify form
						// returns so the user can try again.
						showWaiting(false);

						ToastUtils.makeText(getActivity(), result.getDesc());
					}
				}
			}
		});
	}

}
