/*
 * Shows the coupons that can be used on the current order, lets the user pick one, and reports the
 * outcome to the cashier screen through the activity result. On creation it finds its views, wires
 * the listeners and queries the coupon list in the background. Confirming a coupon either reuses a
 * trade cached under that coupon's id or asks the server to apply it (confirmCoupon with operate
 * 1) and then requests a new trade token (rePay). Cancelling releases a previously applied coupon
 * (operate 2) or just returns the first order. A shared-preference flag and the trade manager's
 * cache carry the "coupon chosen" state between these steps.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePay.ILePayCallback;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.thread.ThreadPool;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.ArrayList;

/**
 * 游戏币充值优惠券界面
 */
public class GameCouponActivity extends BaseActivity {
    private LePayActionBar mActionBar;
    private Button btn_cancle;
    private Button btn_confirm;
    private MyAdapter adapter;
    private ListView listview;
    // 当前选中的优惠券信息
    private CouponInfo current_couponInfo = null;
    // 赠送游戏币后生成新订单号
    private String new_outTradeNo;
    // 赠送游戏币后生成新的实付金额
    private String lastPrice;
    // listview的宽度
    private int listview_width;
    // 确定控件是否完成
    private boolean hasMeasure = false;
    private View mLastView;
    private int mLastPosition;
    // 处理网络异常消息并关闭进度框
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    // The handler is created on the UI thread, so this runs there. Background catch blocks
	    // send the exception state as the message code, and the dialog is closed here because the
	    // normal UI callback that would close it never runs after an exception.
	    HandleUtils.processHandle(GameCouponActivity.this, msg);
	    MProgressDialog.dismissProgressDialog();
	}
    };

    @Override
    /**
     * 创建并初始化界面
     */
    protected void onCreate(Bundle savedInstanceState) {
	// Views must be found before listeners are attached to them, and the coupon query comes last.
	// The adapter stays null until that query succeeds, so the list has no rows to tap before
	// then.
	super.onCreate(savedInstanceState);
	setContentView(ResourceUtil.getLayoutResource(this,
		"lepay_coupon_acitivity"));
	initView();
	registerListener();
	getAllCoupon();
    }

    /**
     * 初始化view
     */
    private void initView() {
	// Layout, id and string resources are looked up by name through ResourceUtil rather than
	// through generated R constants.
	mActionBar = (LePayActionBar) findViewById(ResourceUtil
		.getIdResource(this, "lepay_actionbar1"));
	mActionBar.setLeftButtonVisable(View.VISIBLE);
	mActionBar.setTitle(getResources().getString(
		ResourceUtil.getStringResource(this, "lepay_gamecoupon")));
	mActionBar.setLeftButtonClickable(true);
	btn_cancle = (Button) findViewById(ResourceUtil.getIdResource(
		this, "lepay_cancle_btn"));
	btn_confirm = (Button) findViewById(ResourceUtil
		.getIdResource(this, "lepay_confirm_btn"));
	listview = (ListView) findViewById(ResourceUtil
		.getIdResource(this, "lepay_coupon_listview"));
	// listview_width is 0 until the first layout pass, so rows built before then get a zero-width
	// left column.
	getWidth();
    }

    /**
     * 获取listview的宽度
     */
    private void getWidth() {
	ViewTreeObserver vto = listview.getViewTreeObserver();
	vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

	    @Override
	    public void onGlobalLayout() {
		// Only the first layout pass records the width, because hasMeasure then stays true; later
		// size changes are not picked up.
		if (!hasMeasure) {
		    listview_width = listview.getWidth();
		    hasMeasure = true;
		}
	    }
	});
    }

    /**
     * 为控件添加监听事件
     */
    private void registerListener() {
	// 设置标题栏的返回键监听
	mActionBar.setLeftButtonOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	// 按钮取消的监听
	btn_cancle.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Mode 0 is MODE_PRIVATE. The flag is set to true when a coupon is applied or a cached
		// trade is reused, and false after a successful release.
		SharedPreferences sp = getSharedPreferences("lepay_coupon", 0);
		boolean mHasChosen = sp.getBoolean("lepay_choose_coupon", false);
		// 如果当前选择的优惠券为赠送游戏币，则取消
		if (mHasChosen) {
		    // Any operate value other than 1 takes the release branch in confirmCoupon.
		    confirmCoupon(GameCouponActivity.this, 2);
		} else {
		    // No coupon was applied, so nothing needs releasing on the server: return the original
		    // order stored under LETV_FIRST_ORDER with result code 404.
		    TradeInfo first_tradeinfo = mTradeManager
			    .getTradeInfo(Constants.LETV_FIRST_ORDER);
		    Intent mIntent = new Intent(GameCouponActivity.this,
			    CashierAcitivity.class);
		    mIntent.putExtra("current_tradeinfo", first_tradeinfo);
		    setResult(404, mIntent);
		    finish();
		}

	    }
	});
	// 增加item的监听
	listview.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The adapter redraws the check marks, and the chosen coupon is kept for the confirm
		// button.
		adapter.setSelected(position);
		current_couponInfo = (CouponInfo) adapter.getItem(position);

	    }
	});
	// 确定的监听
	btn_confirm.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (current_couponInfo != null) {
		    // rePay caches each second-payment trade under the coupon id as a string, so a hit
		    // means this coupon was already applied and no server call is needed.
		    TradeInfo tradeinfo = mTradeManager
			    .getTradeInfo(String.valueOf(current_couponInfo
				    .getCoupon_Id()));
		    if (tradeinfo == null) {
			confirmCoupon(GameCouponActivity.this, 1);
		    } else {
			SharedPreferences sp = getSharedPreferences(
				"lepay_coupon", 0);
			Editor editor = sp.edit();
			// commit writes synchronously, so the flag is stored before the screen finishes.
			editor.putBoolean("lepay_choose_coupon", true).commit();
			mTradeInfo = tradeinfo;
			returnCashierActivity();
		    }
		} else {
		    // Confirming with nothing selected only shows a prompt and keeps the screen open.
		    ToastUtils.makeText(
			    GameCouponActivity.this,
			    getResources().getString(
				    ResourceUtil.getStringResource(
					    GameCouponActivity.this,
					    "lepay_title_choose_coupon")));
		}

	    }
	});
    }

    /**
     * 将商品参数返回CashierActivity 当用户点击确定选择优惠券后需要返回CashierActivity界面
     */
    private void returnCashierActivity() {
	// Result code 202 carries both the chosen coupon and the trade to pay. The cancel paths use
	// 404 and send only the first order.
	Intent mIntent = new Intent(GameCouponActivity.this,
		CashierAcitivity.class);
	mIntent.putExtra("current_coupon", current_couponInfo);
	mIntent.putExtra("current_tradeinfo", mTradeInfo);
	setResult(202, mIntent);
	finish();
    }

    /**
     * 发起第二次支付
     */
    public void rePay(final String info, final ILePayCallback callback,
	    final Context mContext) {

	// The progress dialog is shown only when the context is an Activity that is not finishing.
	if (mContext instanceof Activity) {
	    Activity activity = (Activity) mContext;
	    if (!activity.isFinishing()) {
		MProgressDialog.showProgressDialog(mContext);
	    }
	}
	ThreadPool.runOnPool(new Runnable() {

	    @Override
	    public void run() {
		try {

		    // The network call runs on a pool thread, and its result is applied on the UI thread.
		    // Here info is the text that confirmCoupon took from the coupon result's error
		    // message.
		    final TradeInfo result = mNetworkManager
			    .requestTradeToken(info);
		    ThreadPool.runOnUi(new Runnable() {

			@Override
			public void run() {
			    if (!isFinishing()) {
				MProgressDialog.dismissProgressDialog();
			    }
			    if (result != null) {
				if ("success".equals(result.getStatus())) {
				    // The timestamp and user name are read from the same info string through
				    // TradeInfo's static helpers.
				    result.setTimestamp(TradeInfo
					    .getTimesTamp(info));
				    result.setUserName(TradeInfo
					    .getUserName(info));
				    // These values were saved by a successful confirmCoupon, so rePay is only
				    // meaningful after it.
				    result.setOut_trade_no(new_outTradeNo);// 第二次支付订单号
				    result.setLast_price(lastPrice);// 第二次支付当前商品参与赠送游戏币后的实付金额
				    result.setCouponId(current_couponInfo
					    .getCoupon_Id());
				    mTradeInfo = result;
				    // 记录交易流水，key为couponId
				    mTradeManager.putTradeInfo(String
					    .valueOf(current_couponInfo
						    .getCoupon_Id()), mTradeInfo);
				    returnCashierActivity();
				} else if ("fail".equals(result.getStatus()
					.toLowerCase())) {
				    callback.payResult(
					    ELePayState.FAILT,
					    result.getMessage());
				}
			    }
			}
		    });

		} catch (LePaySDKException e) {
		    // The exception's state code becomes the message code for HandleUtils.
		    mHandler.sendEmptyMessage(e.getExceptionState());
		    e.printStackTrace();
		}

	    }
	});

    }

    /**
     * 确认或取消选择的优惠券
     * 
     * @param mContext
     * @param operate 1为选择优惠券，其他为取消
     */
    private void confirmCoupon(final Context mContext, final int operate) {

	if (mContext instanceof Activity) {
	    Activity activity = (Activity) mContext;
	    if (!activity.isFinishing()) {
		MProgressDialog.showProgressDialog(mContext);
	    }
	}
	ThreadPool.runOnPool(new Runnable() {

	    @Override
	    public void run() {
		try {
		    // With no selection the key id stays null and is sent as null, for example when
		    // releasing a coupon before any row was tapped on this screen.
		    String coupon_KeyId = null;
		    if (current_couponInfo != null) {
			coupon_KeyId = String.valueOf(current_couponInfo
				.getCoupon_KeyId());
		    }
		    // The current trade's order number is used when it is non-null and non-empty.
		    // Otherwise the order number falls back to the trade number from mLepayinfo.
		    String out_trade_info = null;
		    if (mTradeInfo != null) {
			if (mTradeInfo.getOut_trade_no() != null
				&& !mTradeInfo.getOut_trade_no().equals("")) {
			    out_trade_info = mTradeInfo.getOut_trade_no();
			} else {
			    out_trade_info = mLepayinfo.getTrade_no();
			}
		    } else {
			out_trade_info = mLepayinfo.getTrade_no();
		    }

		    final CouponResult couponresult = mNetworkManager
			    .confirmCoupon(mLepayinfo.getLetv_user_id(),
				    mLepayinfo.getLetv_user_access_token(),
				    MetaDataUtil.getLePayMetaData(
					    "lepay_appkey", mContext),
				    coupon_KeyId, out_trade_info, operate);
		    ThreadPool.runOnUi(new Runnable() {

			@Override
			public void run() {
			    if (!isFinishing()) {
				MProgressDialog.dismissProgressDialog();
			    }
			    if (couponresult != null) {
				String errorMessage = couponresult
					.getErrorMessage();
				// 如果是选择优惠券，则services端提供第二次充值时的token
				if (operate == 1) {
				    // Error code "0" means the coupon was applied. "400" shows a fixed message,
				    // and any other code shows the resource text lepay_coupon_Id_wrong.
				    if (couponresult.getErrorCode().equals("0")) {
					// 保存新订单号（第二次充值用到）
					new_outTradeNo = couponresult
						.getOutTradeNo();
					// 保存选择优惠券后新的实付金额（第二次充值用到）
					lastPrice = couponresult
						.getLastprice();
					// 已选标志
					SharedPreferences sp = mContext
						.getSharedPreferences(
							"lepay_coupon", 0);
					Editor editor = sp.edit();
					editor.putBoolean(
						"lepay_choose_coupon", true)
						.commit();
					// The callback is looked up by the first order's key, so a failed second
					// payment reports to the same callback that was registered for the original
					// order.
					TradeInfo first_tradeinfo = mTradeManager
						.getTradeInfo(Constants.LETV_FIRST_ORDER);
					// 第二次充值，需要传输一个service端传来的token
					LePay instance = LePay.getInstance(mContext);
					ILePayCallback callback = instance
						.getmCallbackMap().get(
							first_tradeinfo.getKey());
					// On success the result's error-message field carries the info string that
					// rePay sends for the new trade token.
					rePay(errorMessage, callback, mContext);
				    } else if (couponresult.getErrorCode()
					    .equals("400")) {
					ToastUtils.makeText(mContext,
						"\u8be5\u6e38\u620f\u5238\u5df2\u5931\u6548");
				    } else {
					ToastUtils.makeText(
						mContext,
						getResources()
							.getString(
								ResourceUtil
									.getStringResource(
										GameCouponActivity.this,
										"lepay_coupon_Id_wrong")));
				    }
				} else {
				    // 如果取消或未选择任优惠券，则移除之前选择的订单号
				    mTradeManager.removeTradeInfo(String
					    .valueOf(mTradeInfo.getCouponId()));
				    SharedPreferences sp = getSharedPreferences(
					    "lepay_coupon", 0);
				    Editor editor = sp.edit();
				    editor.putBoolean("lepay_choose_coupon",
					    false).commit();
				    TradeInfo first_tradeinfo = mTradeManager
					    .getTradeInfo(Constants.LETV_FIRST_ORDER);
				    Intent mIntent = new Intent(
					    GameCouponActivity.this,
					    CashierAcitivity.class);
				    mIntent.putExtra("current_tradeinfo",
					    first_tradeinfo);
				    setResult(404, mIntent);
				    finish();
				}
			    }
			}
		    });
		} catch (LePaySDKException e) {
		    mHandler.sendEmptyMessage(e.getExceptionState());
		    e.printStackTrace();
		}

	    }
	});

    }

    /**
     * 查询所有优惠券
     */
    private void getAllCoupon() {

	// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	// thread.
	new AsyncTask<Void, Void, CouponResult>() {

	    protected void onPreExecute() {
		if (!GameCouponActivity.this.isFinishing()) {
		    MProgressDialog.showProgressDialog(GameCouponActivity.this);
		}
	    };

	    @Override
	    protected void onPostExecute(CouponResult result) {
		if (!GameCouponActivity.this.isFinishing()) {
		    MProgressDialog.dismissProgressDialog();
		}
		if (result != null) {
		    // The adapter is set only when the result description equals this fixed text. Any
		    // other reply leaves the list empty and the adapter null.
		    if ("\u6210\u529f".equals(result.getResult_desc())) {
			adapter = new MyAdapter(GameCouponActivity.this, result
				.getCouponList());
			listview.setAdapter(adapter);
		    }
		}

	    }

	    @Override
	    protected CouponResult doInBackground(Void... params) {
		try {
		    String appid = MetaDataUtil.getLePayMetaData(
			    "lepay_appid", GameCouponActivity.this);
		    // The app id comes from the manifest meta-data, and the user id and trade number come
		    // from mLepayinfo.
		    return mNetworkManager
			    .queryCoupon(appid,
				    mLepayinfo.getLetv_user_id(),
				    mLepayinfo.getTrade_no(), 1, 1, 1, 100);
		} catch (LePaySDKException e) {
		    mHandler.sendEmptyMessage(e.getExceptionState());
		    e.printStackTrace();
		}
		// After an exception, null reaches onPostExecute, which then only closes the dialog.
		return null;
	    }
	}.execute();

    }

    /**
     * Binds the coupon list to rows and tracks a single selected position, which is shown with a
     * check image.
     */
    class MyAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CouponInfo> list = null;
	private LayoutInflater mInflater;
	/**
	 * A value of -1 means no row is checked.
	 */
	private int selected = -1;

	/**
	 * 构造方法，初始化MyAdapter
	 * 
	 * @param context
	 * @param list
	 */
	public MyAdapter(Context context, ArrayList<CouponInfo> list) {
	    this.mContext = context;
	    this.list = list;
	    mInflater = LayoutInflater.from(mContext);
	}

	public void setSelected(int selected) {
	    this.selected = selected;
	    // Redrawing the visible rows moves the check image to the new position.
	    this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
	    return list.get(position);
	}

	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public long getItemId(int position) {
	    // The row id is simply the position.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // Each row view is inflated once, and its child lookups are cached in a ViewHolder stored
	    // as the tag, so recycled views skip findViewById.
	    if (convertView == null) {
		convertView = mInflater.inflate(ResourceUtil.getLayoutResource(
			GameCouponActivity.this, "lepay_coupon_item"), null);
		// 15 px of bottom padding spaces the rows apart.
		convertView.setPadding(0, 0, 0, 15);
		holder = new ViewHolder();
		holder.price = (TextView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_price"));
		holder.yuan = (TextView) convertView.findViewById(ResourceUtil
			.getIdResource(mContext, "yuan"));
		holder.zhe = (TextView) convertView.findViewById(ResourceUtil
			.getIdResource(mContext, "zhe"));
		holder.contidions = (TextView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_conditions"));
		holder.name = (TextView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_name"));
		holder.scope = (TextView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_scope"));
		holder.endtime = (TextView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_endtime"));
		holder.coupon_bg = (RelativeLayout) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"coupon_bg"));
		holder.left_layout = (RelativeLayout) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_coupon_item_left"));
		holder.choose_img = (ImageView) convertView
			.findViewById(ResourceUtil.getIdResource(mContext,
				"choose"));
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    // 根据图片适配整个视图UI
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.left_layout
		    .getLayoutParams();
	    // The left column takes 238/1038 of the list width, using integer arithmetic. For example,
	    // a width of 1038 gives 238, and a width of 720 gives 171360 / 1038 = 165.
	    params.width = listview_width * 238 / 1038;
	    holder.left_layout.setLayoutParams(params);
	    // 绑定数据
	    CouponInfo info = list.get(position);
	    // Price coupons show the amount with the yuan label. Other types show the discount rate
	    // times ten with the zhe label, so a rate of 0.5 shows "5.0".
	    if (info.getCoupon_type() == Constants.COUPON_PRICE) {
		holder.price.setText(String.valueOf(info.getCoupon_Price()));
		holder.yuan.setVisibility(View.VISIBLE);
		holder.zhe.setVisibility(View.GONE);
	    } else {
		holder.price.setText(String.valueOf(info
			.getCoupon_discountRate() * 10.0));
		holder.yuan.setVisibility(View.GONE);
		holder.zhe.setVisibility(View.VISIBLE);
	    }
	    // The conditions text is only shown when the value is above zero; otherwise it is
	    // cleared, so a recycled row does not keep the previous coupon's condition.
	    if (info.getCoupon_conditions() > 0) {
		holder.contidions.setText(mContext.getResources().getString(
			ResourceUtil.getStringResource(mContext,
				"lepay_coupon_conditions"),
			String.valueOf(info.getCoupon_conditions())));
	    } else {
		holder.contidions.setText("");
	    }
	    holder.name.setText(info.getCoupon_name());
	    // Adapt type 0 shows the all-scope text. Any other value formats the scope text with the
	    // coupon's app name list.
	    if (info.getCoupon_adaptType() == 0) {
		holder.scope.setText(mContext.getResources().getString(
			ResourceUtil.getStringResource(mContext,
				"lepay_scope_all")));
	    } else {
		holder.scope.setText(mContext.getResources().getString(
			ResourceUtil.getStringResource(mContext,
				"lepay_scope"), info.getCoupon_appNamelist()));
	    }
	    holder.endtime.setText(mContext.getResources().getString(
		    ResourceUtil.getStringResource(mContext, "lepay_end_time"),
		    info.getCoupon_endTime()));
	    // Both branches set the visibility, so a recycled row never keeps the check mark from
	    // another position.
	    if (position == selected) {
		holder.choose_img.setVisibility(View.VISIBLE);
	    } else {
		holder.choose_img.setVisibility(View.GONE);
	    }

	    return convertView;
	}

	/**
	 * Holds the cached child views of one row.
	 */
	private class ViewHolder {
	    TextView price, yuan, zhe, contidions, name, scope, endtime;
	    RelativeLayout coupon_bg, left_layout;
	    ImageView choose_img;
	}
    }
}
