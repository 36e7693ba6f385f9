/*
 * Runs a half-screen checkout dialog that fetches an order's trade info from the `lepayinfo`
 * parameter string, shows one payment mode or the full list, and starts payment through AliPay,
 * WXPay, an external app link or a quick-pay request. onActivityCreated wires the managers and pay
 * callbacks and then requests trade info, and the response drives the `loadNetState` view states.
 * The chosen mode, trade info, last payment number and error text are fields shared between the
 * click handlers, the network callbacks, the broadcast receiver and the order-state polling.
 * Outcomes are reported through PayResultListener. Polling re-queries the order every 3 seconds
 * while it reports a waiting state, up to a retry limit.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.activity.AlipayReturnActivity;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 
 * 半屏收银台
 * 
 */
public class HalfPayFragment extends DialogFragment implements View.OnClickListener {

	private TextView lepay_tv_title;

	private TextView lepay_tv_dec;

	private TextView lepay_tv_orderno;

	private TextView lepay_tv_money;

	/**
	 * Pay button; onClick starts payment with the currently selected `paymodes`.
	 */
	private TextView lepay_tv_paynow;

	/**
	 * Its text, colour and click meaning change with `loadNetState`: cancel in the pay view, back
	 * in the list view, retry in the network error view.
	 */
	private TextView lepay_tv_cancel;

	private TextView lepay_tv_paylist;

	private TextView lepay_tv_networkerror;

	private TextView lepay_halfpay_title;

	private TextView lepay_tv_prompt;

	private TextView lepay_tv_active;

	/**
	 * Second close button, shown only in the netError state; closing through it reports
	 * `dataFailtCancel` instead of `cancel`.
	 */
	private TextView lepay_tv_cancel2;

	private View lepay_title_fl2;

	private View lepay_paylist_ll;

	private ImageView lepay_iv_paytype;

	private ImageView lepay_iv_logo;

	private LinearLayout lepay_paynow_ll;

	private LinearLayout lepay_pay_ll;

	private View lepay_line_top;

	private View lepay_networkerror_rl;

	private View lepay_line_bottom;

	private ListView lepay_paytype_list;

	/**
	 * Loading animation, visible only in the loading state.
	 */
	private GifImageView lepay_gifImageView;

	/**
	 * Looked up from LePayManager by `contextKey` in initManager, so they are null until
	 * onActivityCreated has run with arguments.
	 */
	protected NetworkManager mNetworkManager;
	protected TradeManager mTradeManager;
	protected TradeInfo mTradeInfo;

	/*
	 * 自定义的网络请求的工具类
	 */
	protected LePayHelper lePayHelper;
	/**
	 * Used for order-state queries in validOrderState, while lePayHelper fetches the trade info.
	 */
	protected CardPayHelper cardPayHelper;
	/**
	 * Key, read from the "lepay_context" argument, under which LePayManager and TradeManager hold
	 * this checkout's managers and trade info.
	 */
	protected String contextKey;

	/** 收银台的支付类型 **/
	private Paymodes paymodes;

	/** 支付宝支付的工具类 **/
	private AliPay mAliPay;

	/** 微信支付的工具类 **/
	private WXPay mWxPay;

	/**
	 * Query-style parameter string from the "lepay_info" argument; cnPay sends it and also parses
	 * it into a map for merchant_no, locale and language, and a retry reuses it.
	 */
	private String lepayinfo;

	public String getLepayinfo() {
		return lepayinfo;
	}

	public void setLepayinfo(String lepayinfo) {
		this.lepayinfo = lepayinfo;
	}

	/**
	 * View states applied by loadState; the current one also decides what the cancel button does.
	 */
	enum LoadNetState {
		loading, showPay, showList, netError
	};

	/**
	 * Starts as loading, and is updated only through loadState.
	 */
	private LoadNetState loadNetState = LoadNetState.loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dialog built in setDialogWindow; onCreateDialog returns the same instance.
	 */
	private Dialog dialog;

	/**
	 * May be null; every call site checks it before reporting an outcome.
	 */
	private PayResultListener payResultListener;

	public PayResultListener getPayResultListener() {
		return payResultListener;
	}

	public void setPayResultListener(PayResultListener payResultListener) {
		this.payResultListener = payResultListener;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("HalfPayFragment", "onStop");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("HalfPayFragment", "onActivityCreated");
		// Back press and outside taps will not dismiss the fragment, so the dialog closes only
		// through the buttons.
		setCancelable(false);
		// Without arguments nothing is initialised or requested, and the dialog stays in the
		// loading state.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("lepayinfo")) {
				lepayinfo = bundle.getString("lepayinfo");
			}
			if (bundle.containsKey("lepay_context")) {
				contextKey = bundle.getString("lepay_context");
			}
			// Order matters: initManager needs `contextKey`, payCallBacks needs the AliPay and
			// WXPay objects made by initPayType, and checkData needs lePayHelper. The views are
			// already bound because the DialogFragment calls onCreateDialog earlier.
			initManager();
			initPayType();
			payCallBacks();
			checkData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("HalfPayFragment", "onResume");
	}

	/**
	 * Requests trade info for the stored `lepayinfo`; the response arrives in onResult.
	 */
	void checkData() {
		cnPay(lepayinfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {// still registered when Alipay never returned
			getActivity().unregisterReceiver(myBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跳转支付宝返回的广播
	private class MyBroadcastReciver extends BroadcastReceiver {

		/**
		 * Handles the result broadcast sent after returning from the external app opened for pay
		 * type "46".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.lepaysdk.alipay.action.broadcast")) {
				String alipay_trade_status = intent
						.getStringExtra("alipay_trade_status");
				if (alipay_trade_status.equals("success")) {
					// With a payment number from the create-pay response, success is checked with
					// the server by polling the order state. Without one, success is reported at
					// once with the trade price.
					if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
						String merchant_business_id = mTradeInfo
								.getMerchant_business_id();
						runCount = 0;
						validOrderState(alipay_lepay_payment_no,
								merchant_business_id, alipay_lepay_payment_no,
								false);
					} else {
						if (payResultListener != null) {
							payResultListener.paySuccess(mTradeInfo.getPrice());
						}
					}
				} else {
					if (payResultListener != null) {
						payResultListener.payFailt(null);
					}
				}
			}
			// Unregisters after any broadcast, so the receiver handles one result per
			// registration; choosing pay type "46" again re-registers it.
			getActivity().unregisterReceiver(this);
		}
	}

	/**
	 * `lepay_payment_no` from the latest create-pay response; the broadcast receiver, type "47"
	 * polling and the waiting dialog all query the order state by this number.
	 */
	private String alipay_lepay_payment_no;

	/**
	 * One receiver instance is reused, so pay type "46" can unregister it before registering it
	 * again, and onDestroy can unregister it.
	 */
	private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();

	/**
	 * Builds the dialog and binds all views here, before onActivityCreated calls loadState on
	 * them.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.e("HalfPayFragment", "onCreateDialog");
		Dialog dialog = setDialogWindow();
		init(dialog);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Payment uses the trade's `lepay_order_no` and `merchant_business_id` together with the
		// mode chosen in initText.
		if (v == lepay_tv_paynow) {
			String lepayOrderNo = mTradeInfo.getLepay_order_no();
			String merchantBusinessId = mTradeInfo.getMerchant_business_id();
			alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
		} else if (v == lepay_tv_paylist) {
			loadState(LoadNetState.showList);
		} else if (v == lepay_tv_cancel) {
			// In the list view cancel goes back to the pay view; in netError it re-sends the
			// original request; otherwise it closes and reports `cancel`.
			if (LoadNetState.showList.equals(loadNetState)) {
				loadState(LoadNetState.showPay);
			} else if (LoadNetState.netError.equals(loadNetState)) {
				if (lepayinfo != null) {
					cnPay(lepayinfo);
				}
			} else {
				dismiss();
				if (payResultListener != null) {
					payResultListener.cancel();
				}
			}
		} else if (v == lepay_tv_cancel2) {
			// Passes the last error text (network or server message) to the listener.
			dismiss();
			if (payResultListener != null) {
				payResultListener.dataFailtCancel(errormsg);
			}
		}
	}

	/**
	 * 创建贴底显示的半屏对话框
	 */
	private Dialog setDialogWindow() {
		// The dialog uses the "lepay_half_pay_Theme" style and the "lepay_half_pay_fragment"
		// layout, both looked up by name through ResourceUtil.
		dialog = new Dialog(getActivity(), ResourceUtil.getStyleResource(
				getActivity(), "lepay_half_pay_Theme"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getLayoutResource(getActivity(),
				"lepay_half_pay_fragment"));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		Log.e("HalfPayFragment", "height: " + height);
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The dialog is pinned to the bottom of the screen and stretched to full width.
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;// 全屏横向
		// Height is the display height divided by 1.7, e.g. 1920 px gives (int) 1129.4 = 1129 px.
		wlp.height = (int) (height / 1.7);
		window.setAttributes(wlp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Initialises LePayManager for this `contextKey`, then takes the network and trade managers it
	 * holds for that key and builds the two request helpers on the same key.
	 */
	void initManager() {
		LePayManager lePayManager = LePayManager.getInstance();
		lePayManager.initManager(getActivity(), contextKey);
		mNetworkManager = lePayManager.getmNetworkManager(contextKey);
		mTradeManager = lePayManager.getmTradeManager(contextKey);
		lePayHelper = new LePayHelper(getActivity(), contextKey);
		cardPayHelper = new CardPayHelper(getActivity(), contextKey);
	}

	/**
	 * Looks up every view by resource name through ResourceUtil and routes the four buttons to
	 * onClick.
	 */
	void init(Dialog dialog) {
		lepay_paytype_list = (ListView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_paytype_list"));
		lepay_tv_title = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_title"));
		lepay_tv_dec = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_dec"));
		lepay_tv_orderno = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_orderno"));
		lepay_tv_money = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_money"));
		lepay_iv_paytype = (ImageView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_iv_paytype"));
		lepay_iv_logo = (ImageView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_iv_logo"));
		lepay_tv_paynow = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_paynow"));
		lepay_tv_cancel = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_cancel"));
		lepay_tv_prompt = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_prompt"));
		lepay_gifImageView = (GifImageView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_gifImageView"));
		lepay_paynow_ll = (LinearLayout) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_paynow_ll"));
		lepay_tv_paylist = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_paylist"));
		lepay_tv_active = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_active"));
		lepay_pay_ll = (LinearLayout) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_pay_ll"));
		lepay_halfpay_title = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_halfpay_title"));
		lepay_line_top = dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_line_top"));
		lepay_line_bottom = dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_line_bottom"));
		lepay_networkerror_rl = dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_networkerror_rl"));
		lepay_title_fl2 = dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_title_fl2"));
		lepay_paylist_ll = dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_paylist_ll"));
		lepay_tv_networkerror = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_networkerror"));
		lepay_tv_cancel2 = (TextView) dialog.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_cancel2"));
		lepay_tv_paynow.setOnClickListener(this);
		lepay_tv_cancel.setOnClickListener(this);
		lepay_tv_paylist.setOnClickListener(this);
		lepay_tv_cancel2.setOnClickListener(this);
		// Picking a list row calls initText with its position, which switches back to the pay view
		// for that mode.
		lepay_paytype_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				initText(position);
			}
		});
	}

	/**
	 * 填充所选支付方式的数据
	 */
	void initText(int index) {
		// Nothing is shown before trade info has arrived.
		if (mTradeInfo == null) {
			return;
		}
		// Switching to showPay first makes the pay button visible; the empty-list branch below
		// then hides it again.
		loadState(LoadNetState.showPay);
		lepay_tv_orderno.setText(mTradeInfo.getMerchant_no());
		lepay_tv_money.setText("￥" + mTradeInfo.getPrice());

		List<Paymodes> paymodesList = mTradeInfo.getPaylist();
		// A null list counts as size 0, so index 0 on an empty or null list takes the hidden
		// branch and leaves no mode to pay with.
		int size = paymodesList == null ? 0 : paymodesList.size();
		if (index >= size) {
			lepay_paylist_ll.setVisibility(View.GONE);
			lepay_tv_paynow.setVisibility(View.GONE);// no pay mode to pay with
			return;
		} else {
			lepay_paylist_ll.setVisibility(View.VISIBLE);
		}
		// `paymodes` is replaced only here, so the pay button always uses the mode last shown by
		// this method.
		if (paymodesList != null && size > 0) {
			paymodes = paymodesList.get(index);
			ThreadUtil.exec(new Runnable() {
				@Override
				public void run() {
					// The icon is loaded on a worker thread from ThreadUtil at 80 x 80 into the
					// logo view.
					BitmapUtils.loadBitmap(mNetworkManager, getActivity(),
							paymodes.getIcon_url(), 80, 80, lepay_iv_logo);
				}
			});
			lepay_tv_title.setText(paymodes.getName());
			lepay_tv_dec.setText(paymodes.getDesc());
			lepay_tv_dec.setVisibility(View.GONE);
			String payType = paymodes.getPay_type();
			// Type "1" gets one badge and prompt background, type "2" another; every other type
			// reuses the type "1" images.
			if ("1".equals(payType)) {
				lepay_iv_paytype.setImageResource(ResourceUtil
						.getDrawableResource(getActivity(),
								"lepay_diwen_alipay"));
				lepay_tv_prompt.setBackgroundResource(ResourceUtil
						.getDrawableResource(getActivity(), "lepay_bg_blue_b"));
			} else if ("2".equals(payType)) {
				lepay_iv_paytype.setImageResource(ResourceUtil
						.getDrawableResource(getActivity(), "lepay_diwen_wechat"));
				lepay_tv_prompt.setBackgroundResource(ResourceUtil
						.getDrawableResource(getActivity(), "lepay_bg_green_b"));
			} else {
				lepay_iv_paytype.setImageResource(ResourceUtil
						.getDrawableResource(getActivity(),
								"lepay_diwen_alipay"));
				lepay_tv_prompt.setBackgroundResource(ResourceUtil
						.getDrawableResource(getActivity(), "lepay_bg_blue_b"));
			}
			lepay_tv_prompt.setText(paymodes.getDesc());
			// A new adapter over the same list is set on every selection, so the list view is
			// rebuilt each time.
			lepay_paytype_list.setAdapter(new PayTypelistAdapter(paymodesList));
			String title = paymodes.getTitle();
			// The prompt shows the title if it has non-blank text, else the description if it is
			// not empty, else it is hidden. For example, title "  " and desc "x" shows "x".
			if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
				lepay_tv_prompt.setText(title);
				lepay_tv_prompt.setVisibility(View.VISIBLE);
			} else {
				String desc = paymodes.getDesc();
				if (!TextUtils.isEmpty(desc)) {
					lepay_tv_prompt.setText(desc);
					lepay_tv_prompt.setVisibility(View.VISIBLE);
				} else {
					lepay_tv_prompt.setVisibility(View.GONE);
				}
			}
			String subTitle = paymodes.getSubtitle();
			if (!TextUtils.isEmpty(subTitle) && subTitle.trim().length() > 0) {
				lepay_tv_active.setText(subTitle);
				lepay_tv_active.setVisibility(View.VISIBLE);
			} else {
				lepay_tv_active.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 按加载状态切换界面
	 */
	void loadState(LoadNetState loadNetState) {
		// The state is stored before the views change, so onClick sees the new state on the next
		// tap.
		this.loadNetState = loadNetState;
		// Each branch sets the visibility of the main panels so that exactly one of the loader,
		// pay view, list and error panel is shown.
		if (LoadNetState.loading.equals(loadNetState)) {
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.GONE);
			lepay_gifImageView.setVisibility(View.VISIBLE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		} else if (LoadNetState.showPay.equals(loadNetState)) {
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_paynow_ll.setVisibility(View.VISIBLE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_tv_paynow.setVisibility(View.VISIBLE);
			lepay_line_top.setVisibility(View.VISIBLE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_cancel);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		} else if (LoadNetState.showList.equals(loadNetState)) {
			lepay_tv_cancel.setTextColor(Color.parseColor("#000000"));
			lepay_halfpay_title.setText(R.string.lepay_half_select_paytype);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_paytype_list.setVisibility(View.VISIBLE);
			lepay_tv_paynow.setVisibility(View.GONE);
			lepay_line_top.setVisibility(View.GONE);
			lepay_networkerror_rl.setVisibility(View.GONE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_back);
			lepay_tv_cancel2.setVisibility(View.GONE);
			lepay_line_bottom.setVisibility(View.GONE);
		} else if (LoadNetState.netError.equals(loadNetState)) {
			// The error view shows the latest `errormsg` and turns the cancel button into a retry
			// button with a different colour.
			lepay_tv_cancel.setTextColor(Color.parseColor("#2395ee"));
			lepay_halfpay_title.setText(R.string.lepay_half_paymentcenter);
			lepay_paynow_ll.setVisibility(View.GONE);
			lepay_paytype_list.setVisibility(View.GONE);
			lepay_pay_ll.setVisibility(View.VISIBLE);
			lepay_gifImageView.setVisibility(View.GONE);
			lepay_networkerror_rl.setVisibility(View.VISIBLE);
			lepay_tv_paynow.setVisibility(View.GONE);
			lepay_line_top.setVisibility(View.GONE);
			lepay_tv_cancel2.setVisibility(View.VISIBLE);
			lepay_line_bottom.setVisibility(View.VISIBLE);
			lepay_tv_cancel.setText(R.string.lepay_half_pay_reTry);
			lepay_tv_networkerror.setText(errormsg);
		}
	}

	private String errormsg;

	/**
	 * 请求支付信息
	 */
	private void cnPay(String paramUrl) {
		// The parameter map is parsed before the request so that onResult can copy merchant_no,
		// locale and language into the trade info.
		final Map<String, String> paramMaps = NetworkUtils
				.extractUrlMaps(paramUrl);
		lePayHelper.cnPay(paramUrl, new TaskListener<Message>() {

			@Override
			public void onPreExcuete() {
				// Shows the loader whenever a request starts, including a retry from the error
				// view.
				loadState(LoadNetState.loading);
			}

			@Override
			public void onFinish(TaskResult<Message> result) {
				Message message = result.getResult();
				onResult(message, paramMaps);
			}
		});
	}

	/**
	 * 处理结果
	 */
	private void onResult(Message msg, Map<String, String> paramMaps) {
		// A null message or arg1 of -1 is treated as a network failure: toast, store the error
		// text, switch to the error view.
		if (msg == null || msg.arg1 == -1) {
			ToastUtils.makeText(getActivity(),
					getString(R.string.lepay_half_networkerror));
			errormsg = getString(R.string.lepay_half_networkerror);
			loadState(LoadNetState.netError);
			return;
		}
		if (msg.arg1 == 0) {

			// arg1 0 means success, with the TradeInfo in obj; a null obj shows a parameter-error
			// toast and leaves the current view unchanged.
			TradeInfo tradeInfo = (TradeInfo) msg.obj;
			if (tradeInfo == null) {
				ToastUtils.makeText(getActivity(),
						getString(R.string.lepay_half_paramerror));
				return;
			}
			loadState(LoadNetState.showPay);
			// These values come from the request parameters, not the response, so they are set on
			// the trade info before storing it.
			String merchant_no = NetworkUtils.keysToValues(paramMaps,
					"merchant_no");
			String locale = NetworkUtils.keysToValues(paramMaps, "locale");
			String language = NetworkUtils.keysToValues(paramMaps, "language");
			tradeInfo.setMerchant_no(merchant_no);
			tradeInfo.setLocale(locale);
			tradeInfo.setLanguage(language);
			// The trade info is stored under `contextKey` and then read back, so `mTradeInfo` is
			// whatever TradeManager holds for that key.
			mTradeManager.putTradeInfo(contextKey, tradeInfo);
			// The response's sign is given to the network manager, which the create-pay calls use
			// later.
			mNetworkManager.setSign(tradeInfo.getSign());
			mTradeInfo = mTradeManager.getTradeInfo(contextKey);
			// Shows the first mode in the list by default.
			initText(0);
		} else {
			// Any other arg1 is a server error; its message from the data bundle is used, or the
			// network error text if that is empty.
			String msgStr = msg.getData().getString(
					Result.ResultConstant.errormsg);
			errormsg = TextUtils.isEmpty(msgStr) ? getString(R.string.lepay_half_networkerror)
					: msgStr;
			loadState(LoadNetState.netError);
		}
	}

	/**
	 * 初始化支付
	 */
	private void initPayType() {
		// Creates the payment objects and the progress dialog; payCallBacks and the polling code
		// rely on them being set here.
		mAliPay = new AliPay();
		mWxPay = WXPay.getInstance(getActivity());
		mProgressDialog = new MProgressDialog(getActivity());
	}

	/**
	 * 支付宝微信支付
	 */
	private void alipayWxPay(final Paymodes paymodes, final String lepayOrderNo,
			final String merchantBusinessId) {
		// Sends the create-pay request in didCommand and handles the Message it produced in
		// didCommandFinishInvokeMainThread; the `msg` field carries the result between the two.
		ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

			// A fresh Message has arg1 0, and didCommand replaces it with the manager's reply or
			// sets arg1 to -1 on a LePaySDKException.
			Message msg = new Message();

			@Override
			public void didCommandFinishInvokeMainThread() {
				// arg1 0 is success, with a JSONObject in obj; a null obj shows the server message
				// instead.
				if (msg.arg1 == 0) {
					Object o = msg.obj;
					if (o == null) {
						String errormsg = msg.getData().getString(
								Result.ResultConstant.errormsg);
						ToastUtils.makeText(getActivity(), errormsg);
						return;
					}
					JSONObject jsonObject = (JSONObject) o;
					String content = jsonObject.optString("content");
					// Types "1" and "2" receive the URL-decoded content, while type "46" below
					// parses the raw content as a URI.
					String dContent = URLDecoder.decode(content);
					String payType = paymodes.getPay_type();
					// Stored before the type branches, so the broadcast receiver and the polling
					// code use the number from this response.
					alipay_lepay_payment_no = jsonObject
							.optString("lepay_payment_no");
					if ("1".equals(payType)) {
						if (getActivity() != null) {
							mAliPay.pay(getActivity(), dContent);
						}
					} else if ("2".equals(payType)) {
						// WXPay is only called when its app check and support check both pass;
						// each failure shows a toast.
						if (mWxPay.isWXAppInstalled()) {
							if (mWxPay.isSupportWXPay()) {
								mWxPay.wxpay(dContent);
							} else {
								ToastUtils
										.makeText(
												getActivity(),
												getString(ResourceUtil
														.getStringResource(
																getActivity(),
																"lepay_half_wx_noinstall")));
							}
						} else {
							ToastUtils
									.makeText(
											getActivity(),
											getString(R.string.lepay_half_wx_noinstall));
						}

					} else if ("46".equals(payType)) {// 跳转支付宝返回的结果
						// The external app is opened only if that package is in the installed
						// list; otherwise a toast is shown.
						if (isAppInstalled(getActivity(),
								"com.eg.android.AlipayGphone")) {
							// Unregistering first keeps a second tap from registering the same
							// receiver twice; when it is not registered the exception is caught
							// and ignored.
							try {// 解绑
								getActivity().unregisterReceiver(
										myBroadcastReciver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// 注册该广播
								IntentFilter intentFilter = new IntentFilter();
								intentFilter
										.addAction("cn.lepaysdk.alipay.action.broadcast");
								// The receiver must be registered before the app is opened so that
								// the result broadcast sent on return is received.
								AlipayReturnActivity.registerResultReceiver(getActivity(), myBroadcastReciver, intentFilter);
								Uri uri = Uri.parse(content);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							ToastUtils
									.makeText(
											getActivity(),
											getString(ResourceUtil
													.getStringResource(
															getActivity(),
															"lepay_half_alipay_noinstall")));
						}
					} else if ("47".equals(payType)) {
						// Type "47" starts polling the order state at once instead of opening an
						// app, beginning with a fresh retry count.
						String merchant_business_id = mTradeInfo
								.getMerchant_business_id();
						runCount = 0;
						validOrderState(alipay_lepay_payment_no,
								merchant_business_id, alipay_lepay_payment_no,
								false);
					} else {
						ToastUtils
								.makeText(
										getActivity(),
										getString(ResourceUtil.getStringResource(
												getActivity(),
												"lepay_half_wx_noinstall")));
					}
				} else if (msg.arg1 == 1 && msg.getData().getInt(Result.ResultConstant.errorcode) == 1033 && "47".equals(paymodes.getPay_type())) {
					// For type "47" with error code 1033, the payment number is taken from obj if
					// present, then the waiting dialog lets the user check the result later.
					try {
						if (msg.obj != null) {
							JSONObject jsonObject = (JSONObject) msg.obj;
							alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
						}
					} catch (EmptyStackException e) {
						e.printStackTrace();
					}

					showWaitingDialog();
				} else if (msg.arg1 == 1) {
					// Other server errors show their message only when one is present.
					String errormsg = msg.getData().getString(
							Result.ResultConstant.errormsg);
					if (errormsg != null) {
						ToastUtils.makeText(getActivity(), errormsg);
					}
				} else {
					// arg1 -1, set when the request threw, ends here as a network error toast.
					ToastUtils.makeText(getActivity(),
							getString(R.string.lepay_half_networkerror));
				}

			}

			@Override
			public void didCommand() {
				try {
					// Type "46" passes a return link for the external app, type "47" passes the
					// mode's bind id, and every other type uses the generic createPay.
					String payType = paymodes.getPay_type();
					if ("46".equals(payType)) {
						msg = mNetworkManager.createAlipayContractPay(
								paymodes.getChannel_id(), lepayOrderNo,
								merchantBusinessId,
								"lepaysdk://lepaysdk_alipayreturn_page");
					} else if ("47".equals(payType)) {
						msg = mNetworkManager.createQuickPay(
								paymodes.getChannel_id(), lepayOrderNo,
								merchantBusinessId, paymodes.getBind_id());
					} else {
						msg = mNetworkManager.createPay(
								paymodes.getChannel_id(), lepayOrderNo,
								merchantBusinessId, null,null);
					}
				} catch (LePaySDKException e) {
					// Reuses the initial Message, so the main-thread step reaches the network
					// error branch.
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg,
							getString(R.string.lepay_half_networkerror));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断对应的apk是否安装
	 */
	public boolean isAppInstalled(Context context, String packagename) {
		// Collects the package name of every installed package and checks membership; a null list
		// gives an empty set and so false.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packagename);
	}

	/**
	 * 支付回调
	 */
	private void payCallBacks() {
		// Registers the result handlers on the objects made in initPayType; every success path
		// reports the trade price from `mTradeInfo`.
		mAliPay.setAliPayCallback(new AliPayCallback() {

			@Override
			public void aliPayCalledBack(String result) {
				LOG.logI("支付宝" + result);
				AliPayResult payResult = new AliPayResult(result);
				// Only the status "9000" is treated as success; "4000" shows the app-not-installed
				// toast without telling the listener; any other status reports failure with the
				// result text.
				String resultStatus = payResult.getStaus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					if (payResultListener != null) {
						payResultListener.paySuccess(mTradeInfo.getPrice());
					}
				} else if (TextUtils.equals(resultStatus, "4000")) {
					ToastUtils
							.makeText(getActivity(),
									getString(R.string.lepay_half_alipay_noinstall));
				} else {
					String dec = payResult.getResult();
					if (payResultListener != null) {
						payResultListener.payFailt(dec);
					}
				}
			}
		});
		mWxPay.setCallback(new WXPayCallback() {

			@Override
			public void wxPayCallback(BaseResp resp) {
				// Only ERR_OK is success; every other code reports failure with the response's
				// errStr.
				int code = resp.errCode;
				switch (code) {
				case BaseResp.ErrCode.ERR_OK:
					if (payResultListener != null) {
						payResultListener.paySuccess(mTradeInfo.getPrice());
					}
					break;
				default:
					if (payResultListener != null) {
						payResultListener.payFailt(resp.errStr);
					}
					break;
				}
			}
		});
	}

	/**
	 * List adapter for the payment modes, filling each row the same way initText fills the pay
	 * view.
	 */
	private class PayTypelistAdapter extends BaseAdapter {
		List<Paymodes> paymodeslist = new ArrayList<Paymodes>();
		private LayoutInflater mInflater;

		public PayTypelistAdapter(List<Paymodes> paymodeslist) {
			this.paymodeslist = paymodeslist;
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return paymodeslist.size();
		}

		@Override
		public Object getItem(int position) {
			return paymodeslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(ResourceUtil.getLayoutResource(
					getActivity(), "lepay_half_pay_item"), null);

			TextView lepay_tv_title = (TextView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_tv_title"));
			TextView lepay_tv_dec = (TextView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_tv_dec"));
			ImageView lepay_iv_logo = (ImageView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_iv_logo"));

			ImageView lepay_iv_paytype = (ImageView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_iv_paytype"));

			TextView lepay_tv_prompt = (TextView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_tv_prompt"));
			TextView lepay_tv_active = (TextView) view
					.findViewById(ResourceUtil.getIdResource(getActivity(),
							"lepay_tv_active"));

			final Paymodes paymodes = (Paymodes) this.getItem(position);
			if (paymodes != null) {
				// Row icons load on a worker thread, like the pay view's icon.
				ThreadUtil.exec(new Runnable() {
					@Override
					public void run() {
						BitmapUtils.loadBitmap(mNetworkManager, getActivity(),
								paymodes.getIcon_url(), 80, 80, lepay_iv_logo);
					}
				});
				lepay_tv_title.setText(paymodes.getName());
				lepay_tv_dec.setText(paymodes.getDesc());
				lepay_tv_dec.setVisibility(View.GONE);

				String payType = paymodes.getPay_type();
				if ("1".equals(payType)) {
					lepay_iv_paytype.setImageResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_diwen_alipay"));
					lepay_tv_prompt.setBackgroundResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_bg_blue_b"));
				} else if ("2".equals(payType)) {
					lepay_iv_paytype.setImageResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_diwen_wechat"));
					lepay_tv_prompt.setBackgroundResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_bg_green_b"));
				} else {
					lepay_iv_paytype.setImageResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_diwen_alipay"));
					lepay_tv_prompt.setBackgroundResource(ResourceUtil
							.getDrawableResource(getActivity(),
									"lepay_bg_blue_b"));
				}

				String title = paymodes.getTitle();
				if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
					lepay_tv_prompt.setText(title);
					lepay_tv_prompt.setVisibility(View.VISIBLE);
				} else {
					String desc = paymodes.getDesc();
					if (!TextUtils.isEmpty(desc)) {
						lepay_tv_prompt.setText(desc);
						lepay_tv_prompt.setVisibility(View.VISIBLE);
					} else {
						lepay_tv_prompt.setVisibility(View.GONE);
					}
				}
				String subTitle = paymodes.getSubtitle();
				if (!TextUtils.isEmpty(subTitle) && subTitle.trim().length() > 0) {
					lepay_tv_active.setText(subTitle);
					lepay_tv_active.setVisibility(View.VISIBLE);
				} else {
					lepay_tv_active.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	private MProgressDialog mProgressDialog;

	/**
	 * Shows a dialog with no title and no close button that tells the user to confirm by SMS; its
	 * button starts polling the order state.
	 */
	public void showWaitingDialog() {
		View view = View.inflate(getActivity(), ResourceUtil.getLayoutResource(
				getActivity(), "lepay_pay_waiting"), null);

		TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_state"));
		TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_stateDes"));
		TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil
				.getIdResource(getActivity(), "lepay_tv_ok"));

		lepay_tv_state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！");
		lepay_tv_stateDes.setText("支付前请不要关闭窗口");
		lepay_tv_ok.setText("查看支付结果");

		LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(getActivity());
		builder.setContentView(view);
		final LePayCustomDialog lePayCustomDialog = builder.create();
		// The button closes the dialog and then starts polling with a fresh retry count and the
		// stored payment number.
		lepay_tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lePayCustomDialog.dismiss();
				String merchant_business_id = mTradeInfo
						.getMerchant_business_id();
				runCount = 0;
				validOrderState(alipay_lepay_payment_no,
						merchant_business_id, alipay_lepay_payment_no, true);
				
			}
		});
		builder.hideCloseButton();
		// Outside taps cannot close it, so the user leaves only through the button.
		lePayCustomDialog.setCanceledOnTouchOutside(false);
		builder.getTv_Title().setVisibility(View.GONE);

		lePayCustomDialog.show();
	}

	/**
	 * Queries the order state once; success reports the trade price, the waiting code 2005
	 * schedules another query, and any other error or missing code reports failure with the result
	 * description.
	 */
	void validOrderState(String lepay_order_no, String merchant_business_id,
			final String lepayPaymentNo, final boolean isShowWaitingFail) {
		cardPayHelper.queryOrderState(lepay_order_no, merchant_business_id,
				null, new TaskListener<Bundle>() {
					@Override
					public void onPreExcuete() {
					}

					@Override
					public void onFinish(TaskResult<Bundle> result) {
						if (result.isOk()) {
							if (payResultListener != null) {
								payResultListener.paySuccess(mTradeInfo
										.getPrice());
							}
						} else {
							Bundle bundle = result.getResult();
							if (bundle.containsKey(Result.ResultConstant.errorcode)) {
								int errorcode = bundle
										.getInt(Result.ResultConstant.errorcode);
								// Waiting does not report anything yet; getOrderStateTimerTask
								// queries again after a delay.
								if (errorcode == 2005) {// 等待支付
									getOrderStateTimerTask(lepay_order_no,
											merchant_business_id, lepayPaymentNo,isShowWaitingFail);
								} else {
									if (payResultListener != null) {
										payResultListener.payFailt(result
												.getDesc());
									}
								}
							} else {
								if (payResultListener != null) {
									payResultListener.payFailt(result.getDesc());
								}
							}
						}
					}
				});
	}

	/**
	 * Posts the delayed retries for order-state polling.
	 */
	final Handler handler = new Handler();

	/**
	 * Number of delayed retries run so far; callers reset it to 0 before the first query.
	 */
	int runCount = 0;

	void getOrderStateTimerTask(final String lepay_order_no,
			final String merchant_business_id, final String lepayPaymentNo,
			final boolean isShowWaitingFail) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Queries run while `runCount` is 0 through 10, so a payment stuck in waiting gets
				// the first query plus 11 retries, and the 12th delay reports failure with a null
				// message.
				if (runCount > 10) {
					mProgressDialog.hide();
					if (payResultListener != null) {
						payResultListener.payFailt(null);
					}
					return;
				}
				validOrderState(lepay_order_no, merchant_business_id,
						lepayPaymentNo, isShowWaitingFail);
				// Incremented after the query is sent; the query's result arrives asynchronously
				// and may schedule the next retry.
				runCount++;
			}
		};
		// Each retry waits 3000 ms, so giving up takes about 12 x 3 = 36 seconds after the first
		// waiting reply.
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * Dismiss errors that Android can throw are logged instead of thrown, and the trade manager is
	 * destroyed whether or not dismissing worked.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			Log.e("Half", "IllegalArgumentException Error dismissing");
		} catch (IllegalStateException e) {
			Log.e("Half", "IllegalStateException Error dismissing");
		}
		mTradeManager.destory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Outcomes reported to the host: success with the price, failure with a message that may be
	 * null, a cancel from the pay or list view, and a close from the error view with its text.
	 */
	public static interface PayResultListener {
		public void paySuccess(String price);

		public void payFailt(String message);

		public void cancel();

		public void dataFailtCancel(String errormsg);
	}

}
