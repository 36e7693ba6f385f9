/*
 * Shows installment plans parsed from the pay mode's data, lets the user pick one, and pays for it
 * through Alipay. onActivityCreated runs the steps in a fixed order: parse the plans, build one
 * row per plan and preselect the first, create the payment helpers, fill in the texts for the
 * selected plan, register the Alipay result callback, then attach the click listeners. The index
 * of the selected plan is kept as the tag of the next button. Row clicks update that tag, and the
 * next-button click reads it. Pressing next asks the network manager to create an installment
 * order, decodes the returned content and hands it to Alipay, whose callback reports the outcome.
 */
package com.letv.lepaysdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.HBZfInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 花呗支付
 * 
 */
public class CNhbzfFragment extends BaseFragment {

	private LePayActionBar mActionBar;
	private LinearLayout lepay_hbfq_list;
	private TextView lepay_cashier_moeny;
	/**
	 * Besides its label, its tag holds the index of the selected plan in hbZfInfos; a null tag
	 * means no plan is chosen.
	 */
	private TextView lepay_cashier_next;
	private TextView lepay_tv_sxf;
	/**
	 * Shown while an order is being created and paid; hidden again on any error or when the Alipay
	 * callback fires.
	 */
	private ProgressBar progressBar;
	private RelativeLayout rl_leypay_ok;

	/**
	 * 支付信息
	 */
	private List<HBZfInfo> hbZfInfos;

	/**
	 * mAliPay and cardPayHelper are assigned in initPayType, which must run before payCallBacks
	 * uses mAliPay.
	 */
	private AliPay mAliPay;
	private CardPayHelper cardPayHelper;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(getActivity(), "lepay_fragment_hbzf");
	}

	@Override
	public void initView() {
		super.initView();
		mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		lepay_hbfq_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_hbfq_list"));
		lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny"));
		lepay_cashier_next = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_pay_ok"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "progress"));
		rl_leypay_ok = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "rl_leypay_ok"));
		lepay_tv_sxf = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_tv_sxf"));
	}

	/**
	 * Parses the plans from the pay mode's data string; must run before createViews, which
	 * iterates the resulting list.
	 */
	void checkData() {
		String data = paymodes.getData();
		hbZfInfos = HBZfInfo.fromJsonObject(data);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: createViews sets the next-button tag that initText reads, and
		// payCallBacks needs the mAliPay created by initPayType.
		checkData();
		createViews();
		initPayType();
		initText();
		payCallBacks();
		setlistener();
	}

	@Override
	public void reInitSkin() {
		super.reInitSkin();
	}

	void initText() {
		mActionBar.setTitle(getString(ResourceUtil.getStringResource(context, "lepay_hb_payment_title")));
		lepay_cashier_next.setText(ResourceUtil.getStringResource(context, "lepay_activity_btn_next"));

		// 设置价格差
		Object o = lepay_cashier_next.getTag();
		if (null != o) {
			// The tag is the row index stored by createViews, 0 when at least one plan exists;
			// with no plans it stays null and the texts keep their layout defaults.
			int position = Integer.valueOf(String.valueOf(o));
			HBZfInfo hbZfInfo = hbZfInfos.get(position);
			mTradeInfo.getPrice();
			String sum = hbZfInfo.getSum();
			lepay_cashier_moeny.setText((!TextUtils.isEmpty(sum)) ? sum : "0");
			// An empty rate counts as zero; Float.valueOf throws on any other non-numeric rate.
			if (TextUtils.isEmpty(hbZfInfo.getRateAccount()) || Float.valueOf(hbZfInfo.getRateAccount()) == 0f) {
				lepay_tv_sxf.setVisibility(View.GONE);
			} else {
				lepay_tv_sxf.setVisibility(View.VISIBLE);
				DecimalFormat df = new DecimalFormat(".00");
				// The fee shown is rate times number of installments, formatted to two decimals
				// with no forced leading zero: rate "1.5" with num "12" gives 18.0, shown as
				// "18.00", and rate "0.25" with num "2" gives ".50".
				lepay_tv_sxf.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_description"), df.format(Double.valueOf(hbZfInfo.getRateAccount()) * Integer.valueOf(hbZfInfo.getNum()))));
			}
		}
	}

	private void setlistener() {
		// 左上取消
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reports a cancel to LePay under this payment's contextKey before closing the
				// host activity.
				LePay.getInstance(getActivity()).finishPay(contextKey, ELePayState.CANCEL, "用户取消");
				getActivity().finish();
			}
		});

		// 右上按钮
		mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		// 下一步
		lepay_cashier_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Object o = view.getTag();
				// A missing tag means no row is selected, so only a toast is shown.
				if (null == o) {
					Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// 选中的分期
				int position = (int) o;
				HBZfInfo hbZfInfo = hbZfInfos.get(position);

				// 创建订单
				String lepayOrderNo = mTradeInfo.getLepay_order_no();
				String merchantBusinessId = mTradeInfo.getMerchant_business_id();
				// Both the order number and the merchant id are required; otherwise only a toast
				// is shown and the button stays enabled.
				if (!TextUtils.isEmpty(lepayOrderNo) && !TextUtils.isEmpty(merchantBusinessId)) {
					// Disabling the button blocks a second order while one is in flight; it is
					// enabled again on failure or in the Alipay callback.
					lepay_cashier_next.setClickable(false);
					progressBar.setVisibility(View.VISIBLE);
					alipayWxPay(lepayOrderNo, merchantBusinessId, hbZfInfo.getNum(), hbZfInfo.getSeller_percent());
				} else {
					ToastUtils.makeText(context, "参数为空");
				}
			}
		});

		// 更多协议
		findViewById(ResourceUtil.getIdResource(context, "tv_more")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProtocolActivity.class);
				intent.putExtra("title", "花呗支付协议");
				intent.putExtra("protocol", "https://ds.alipay.com/fd-iiiblm8p/m-index.html");
				startActivity(intent);

			}
		});
	}

	/**
	 * 创建支付条目,并且默认选中一个
	 */
	private void createViews() {
		// Each row is tagged with its index so findViewWithTag can find it later; an empty list
		// adds no rows and leaves no plan selected.
		for (int i = 0, size = hbZfInfos.size(); i < size; i++) {
			HBZfInfo hbZfInfo = hbZfInfos.get(i);
			View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_fragment_hbzf_item"), lepay_hbfq_list, false);

			// 期数
			TextView lepay_hbfq_count = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_hbfq_count"));
			// 每期
			TextView lepay_tv_hbfq_price = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_price"));
			TextView lepay_tv_hbfq_num = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_num"));
			// 共
			TextView lepay_tv_hbfq_total = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_total"));
			// 优惠
			TextView tv_tip_money = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "tv_tip_money"));
			// 利息
			TextView lepay_tv_hbfq_decription = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_hbfq_decription"));

			CheckBox lepay_cb_hbfq = (CheckBox) view.findViewById(ResourceUtil.getIdResource(context, "lepay_cb_hbfq"));
			lepay_cb_hbfq.setChecked(false);
			// Called with a null target view, so no row checkbox is passed at this point.
			setCheckBoxBG(skinMaps.get("checkedBoxImg"), null);
			view.setTag(i);
			lepay_cb_hbfq.setTag(false);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 点中一个其他不选中
					int tag = (int) view.getTag();
					lepay_cashier_next.setTag(tag);
					// size is the list size captured by the outer loop, so every row from 0 to
					// size-1 is visited.
					for (int i = 0; i < size; i++) {
						View v = lepay_hbfq_list.findViewWithTag(i);
						CheckBox checkbox = (CheckBox) v.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_cb_hbfq"));
						if (i == tag) {
							checkbox.setChecked(true);
							setCheckBoxBG(skinMaps.get("checkedBoxImg"), checkbox);
						} else {
							checkbox.setChecked(false);
							checkbox.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
						}
					}
					// 差价

					lepay_cashier_moeny.setText(hbZfInfo.getSum());
					if (TextUtils.isEmpty(hbZfInfo.getRateAccount()) || Float.valueOf(hbZfInfo.getRateAccount()) == 0f) {
						lepay_tv_sxf.setVisibility(View.GONE);
					} else {
						lepay_tv_sxf.setVisibility(View.VISIBLE);
						DecimalFormat df = new DecimalFormat(".00");
						lepay_tv_sxf.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_description"), df.format(Double.valueOf(hbZfInfo.getRateAccount()) * Integer.valueOf(hbZfInfo.getNum()))));
					}
				}
			});

			// 显示数据
			if (!TextUtils.isEmpty(hbZfInfo.getNum())) {
				lepay_hbfq_count.setText(hbZfInfo.getNum());
				lepay_tv_hbfq_num.setText(hbZfInfo.getNum());
			}
			lepay_tv_hbfq_price.setText(hbZfInfo.getAccount());
			// 优惠信息
			if (TextUtils.isEmpty(hbZfInfo.getDesc())) {
				tv_tip_money.setVisibility(View.GONE);
			} else {
				tv_tip_money.setText(hbZfInfo.getDesc());
			}

			// An empty sum is shown as "0" in the formatted total string.
			lepay_tv_hbfq_total.setText(getString(ResourceUtil.getStringResource(context, "lepay_hb_fq_total"), TextUtils.isEmpty(hbZfInfo.getSum()) ? "0" : hbZfInfo.getSum()));
			// Rows with a zero or empty rate hide the interest line; others show the rate.
			if (!TextUtils.isEmpty(hbZfInfo.getRateAccount()) && Float.valueOf(hbZfInfo.getRateAccount()) != 0f) {
				lepay_tv_hbfq_decription.setText(getString(ResourceUtil.getStringResource(context, "lepay_hbfq_description"), TextUtils.isEmpty(hbZfInfo.getRateAccount()) ? "0" : hbZfInfo.getRateAccount()));
			} else {
				lepay_tv_hbfq_decription.setVisibility(View.GONE);
			}

			lepay_hbfq_list.addView(view);
		}

		// After the rows are built, the first row is preselected and index 0 is stored on the next
		// button, so next works without a tap.
		int count = lepay_hbfq_list.getChildCount();
		if (count > 0) {
			View view = lepay_hbfq_list.getChildAt(0);
			CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_cb_hbfq"));
			checkBox.setChecked(true);
			setCheckBoxBG(skinMaps.get("checkedBoxImg"), checkBox);
			lepay_cashier_next.setTag(0);
		}
		lepay_hbfq_list.invalidate();
	}

	/**
	 * Runs the bitmap load as a task through ThreadUtil.exec, asking for a 20 by 20 image for the
	 * given view.
	 */
	void setCheckBoxBG(final String img, final View v) {
		ThreadUtil.exec(new Runnable() {
			@Override
			public void run() {
				BitmapUtils.loadBitmapTB(mNetworkManager, context, img, 20, 20, v);
			}
		});
	}

	/**
	 * 初始化支付方式
	 */
	private void initPayType() {
		mAliPay = new AliPay();
		cardPayHelper = new CardPayHelper(context, contextKey);
	}

	/**
	 * 创建花呗分期订单并调起支付宝支付
	 */
	private void alipayWxPay(final String lepayOrderNo, final String merchantBusinessId, final String num, final String seller_percent) {

		// didCommand performs the network call and stores the resulting Message in msg;
		// didCommandFinishInvokeMainThread then branches on msg.arg1.
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
			Message msg = new Message();

			@Override
			public void didCommandFinishInvokeMainThread() {
				// arg1 0 with a JSON object: its URL-encoded "content" is decoded and passed to
				// Alipay, and the spinner stays up until the callback; arg1 0 with no object shows
				// the server's error text.
				if (msg.arg1 == 0) {
					Object o = msg.obj;
					if (o == null) {
						String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
						ToastUtils.makeText(context, errormsg);
						progressBar.setVisibility(View.GONE);
						lepay_cashier_next.setClickable(true);
						return;
					}
					JSONObject jsonObject = (JSONObject) o;
					String content = jsonObject.optString("content");
					String dContent = URLDecoder.decode(content);
					mAliPay.pay(getActivity(), dContent);
				} else if (msg.arg1 == 1) {
					progressBar.setVisibility(View.GONE);
					lepay_cashier_next.setClickable(true);
					String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
					ToastUtils.makeText(context, errormsg);
				} else {
					progressBar.setVisibility(View.GONE);
					lepay_cashier_next.setClickable(true);
					ToastUtils.makeText(context, "网络异常");
				}
			}

			@Override
			public void didCommand() {
				try {
					// Replaces the pre-built msg with the returned one; if the call throws, the
					// pre-built one is kept and marked -1.
					msg = mNetworkManager.createHbzfPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, num, seller_percent);
				} catch (LePaySDKException e) {
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 支付回调
	 */
	private void payCallBacks() {

		// 支付宝回调
		mAliPay.setAliPayCallback(new AliPayCallback() {

			@Override
			public void aliPayCalledBack(String result) {
				LOG.logI("支付宝" + result);
				// Restores the button and the spinner for every result before the status is read.
				lepay_cashier_next.setClickable(true);
				progressBar.setVisibility(View.GONE);
				AliPayResult payResult = new AliPayResult(result);
				String resultStatus = payResult.getStaus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success, cardPayHelper shows the OK status with the trade price.
					cardPayHelper.showPayStatus(contextKey, ELePayState.OK, mTradeInfo.getPrice());
				} else if (TextUtils.equals(resultStatus, "4000")) {
					// “4000”时提示支付宝钱包未安装
					ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");
				} else {
					// 支付宝支付返回结果
					String dec = payResult.getResult();
					// Any status other than 9000 or 4000 is reported as a failure, with Alipay's
					// result text.
					cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, dec);
				}
			}
		});
	}
}
