/*
 * Runs a checkout screen inside the host activity: it lists the trade's payment modes as
 * selectable rows, shows order and price details, and sends the chosen mode down a payment route
 * when the pay button is tapped. onActivityCreated builds the rows from the pay list sorted by its
 * display flag, then wires the AliPay and WXPay callbacks and the listeners; each row and the pay
 * button carry a list index as their view tag, and that is how a selection reaches
 * onItemSelectedClick. Wallet, app-link, quick-pay and UPPayAssistEx routes create the payment on
 * a worker through mNetworkManager and react on the UI side, while card, online-bank and
 * phone-bill routes start other activities. Bound-card payment runs checkCode, then
 * queryVerifyCode, validPayOk and validOrderState, which share sendby, selectItemView and the
 * paymodes field. Outcomes are confirmed by validOrderState, which polls through
 * getOrderStateTimerTask with the shared runCount counter and ends in hasShowPaySuccess.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.activity.AlipayReturnActivity;
import com.letv.lepaysdk.activity.CardInfoVerifyActivity;
import com.letv.lepaysdk.activity.DebitCardInfoVerifyActivity;
import com.letv.lepaysdk.activity.PhoneBillPayPreActivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.callback.PayResultCallBack;
import com.letv.lepaysdk.callback.WXQuikPayCallback;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.ClearEditText;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.MontmorilloniteLayer;
import com.letv.lepaysdk.view.SelectDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.lepaysdk.wxpay.WXPayCallback;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.unionpay.UPPayAssistEx;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中国收银台Fragment
 */

public class CNCashierFragment extends BaseFragment {

    /**
     * Host activity, captured in onCreate; used for resource lookups, toasts and intents, so the
     * views are only built after it is set.
     */
    private Context context;
    private LePayActionBar mActionBar;
    private AliPay mAliPay;
    private WXPay mWxPay;
    private TextView lepay_cashier_trade_no;
    private TextView lepay_cashier_moeny, lepay_cashier_next, lepay_no_title,lepay_cashier_moeny_union,lepay_cashier_moeny_title;// 支付金额三个控件
    private TextView lepay_actionbar_main_title;// 标题
    private  LinearLayout lepay_cashier_paytype_list;// 支付方式列表
    private ProgressBar progressBar;// 进度条
    private View lepay_ll_cashier; // 支付的内容层
    private RelativeLayout rl_leypay_ok;// 支付按钮区域
    private View lepay_cashier_trade_area;// 支付金额区域
    /**
     * One of two CardPayHelper instances built with the same context and key; this one only shows
     * final pay status from the wallet callbacks, the broadcast receiver and hasShowPaySuccess,
     * while payHelper runs the bound-card and order-state requests.
     */
    private CardPayHelper cardPayHelper;
    private View lepay_cashier_sview;
    //单个商品
    private RelativeLayout lepay_cashier_one_orderinfo;
    //多个商品
    private  RelativeLayout lepay_cashier_more_orderinfo;
    private ImageView lepay_cashier_one_imgeview;
    private TextView lepay_cashier_product_name, lepay_cashier_product_desc, lepay_cashier_one_product_count, lepay_cashier_all_product_count;
    private LinearLayout lepay_cashier_more_list;
    /**
     * Set by a row click and read by toBindedCoardPay and createGetVerifyCodeParams; its tag is
     * the row's index in the sorted pay list.
     */
    private View selectItemView;// 选中的View
    /**
     * Non-null only while the 60 second SMS countdown runs; the code button refuses a new request
     * while it is set, and MessageCountTimer.onFinish clears it.
     */
    private View hasSendMesageItemView; // 发送过验证码的View
    /**
     * Filled from the checkCode result and sent again with queryVerifyCode and payHelper.pay, so
     * those two calls need a successful checkCode first.
     */
    private String sendby; // 验证过程产生的 用于发送信息
    private MProgressDialog mProgressDialog;// 进度条
    /**
     * Made visible by visablePanel(true) so taps cannot reach the rows while a bound-card payment
     * or an order query is running.
     */
    private MontmorilloniteLayer lepay_cashier_payload_layer;// 支付过程中 蒙层
    /**
     * Only assigned when the continuous-month row is inflated, which createViews does only when
     * isContinuousmonth is "1"; the pay button reads it under that same condition.
     */
    private CheckBox lepay_continuous_monthly_checkbox;

    /**
     * Registered just before the app link is opened for pay type 46, and it unregisters itself
     * after its first broadcast; onDestroy and the next type 46 attempt also try to unregister it.
     */
    private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();
    /**
     * Payment number from the latest create-pay response; the broadcast receiver and the waiting
     * dialog poll the order state with it.
     */
    private String alipay_lepay_payment_no;

    /**
     * Looks the layout up by name at runtime through ResourceUtil, so the layout resource has to
     * exist under that name in the host package.
     */
    @Override
    public int getLayoutResourceId() {
        return ResourceUtil.getLayoutResource(getActivity(), "lepay_fragment_cn_cashier");
    }

    /**
     * Keeps the host activity as context before onActivityCreated builds any views from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Amount shown in the footer and passed as the content of every success report; it starts as
     * the trade price and changes to a mode's auto-renew price when a type 68 mode is chosen under
     * continuous-month billing.
     */
    private String price = "0";

    /**
     * Order matters: price must be read before createViews writes it to the footer, initPayType
     * must create mAliPay and mWxPay before payCallBacks attaches their callbacks, and
     * initCardPayHelper creates payHelper for the bound-card and order-state calls.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        price = mTradeInfo.getPrice();
        createViews(hasFilterType());
        initPayType();
        initViewText();
        payCallBacks();
        setlistener();
        initCardPayHelper();
    }

    /**
     * 支付初始化
     */
    private void initPayType() {
        // 初始化支付宝支付封装
        mAliPay = new AliPay();
        // 初始化微信支付
        mWxPay = WXPay.getInstance(getActivity());
        // This helper shares contextKey with the trade, so the statuses it shows are reported
        // under the same payment session as finishPay.
        cardPayHelper = new CardPayHelper(context, contextKey);
    }

    /**
     * 界面初始化
     */
    @Override
    public void initView() {
        // Text colors come from skinMaps here, so a skin key that is missing or not a valid color
        // string makes Color.parseColor throw while the screen is built.
        super.initView();
        lepay_cashier_sview = findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_sview"));
        lepay_ll_cashier = findViewById(ResourceUtil.getIdResource(context, "lepay_ll_cashier"));
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
        lepay_actionbar_main_title = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"));
        mActionBar.setLeftButtonVisable(View.VISIBLE);
        lepay_cashier_trade_no = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_trade_no"));
        lepay_cashier_paytype_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_paytype_list"));
        lepay_cashier_moeny = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_moeny"));
        lepay_cashier_next = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_pay_ok"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "progress"));
        rl_leypay_ok = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "rl_leypay_ok"));
        lepay_no_title = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_no_title"));//订单信息

        //支付金额 x2
        lepay_cashier_moeny_title = (TextView) findViewById( ResourceUtil.getIdResource(context,"lepay_cashier_moeny_title"));
        lepay_cashier_moeny_union = (TextView) findViewById( ResourceUtil.getIdResource(context,"lepay_cashier_moeny_union"));

        lepay_cashier_trade_area = findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_trade_area"));

         //商品名称 x2
        lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_one_orderinfo"));
        // Both order-info layouts start hidden; showOrderInfo makes at most one of them visible,
        // depending on how many product entries there are.
        lepay_cashier_one_orderinfo.setVisibility(View.GONE);
        lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_more_orderinfo"));
        lepay_cashier_more_orderinfo.setVisibility(View.GONE);

        lepay_cashier_one_imgeview = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_one_imgeview"));
        lepay_cashier_product_name = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_product_name"));//商品名称
        lepay_cashier_product_name.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));

        lepay_cashier_product_desc = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_product_desc"));//商品描述
        lepay_cashier_product_desc.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));

        lepay_cashier_one_product_count = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_one_product_count"));//商品数量

        lepay_cashier_more_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_more_list"));//商品列表
        lepay_cashier_all_product_count = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_all_product_count"));//共3件

        //支付过程中 用于 屏蔽整个内容界面
        lepay_cashier_payload_layer = (MontmorilloniteLayer) findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_payload_layer"));
        //获取验证码的时候进度条
        mProgressDialog = new MProgressDialog(context);
        // Runs last so that every order-info view it fills is already looked up.
        showOrderInfo();


    }

    /**
     * Fills the order-info area from the trade's product_urls JSON array, where each entry has
     * product_url and product_count; one entry uses the single-product layout and any other count
     * builds a list of rows.
     */
    private void showOrderInfo() {
        // The merchant config can turn the whole order-info area off, leaving both layouts hidden.
        if(!config.hasShowOrderInfo){
            return;
        }
        String product_urls = mTradeInfo.getProduct_urls();
        if (!TextUtils.isEmpty(product_urls)) {
            try {
                JSONArray jsonArray = new JSONArray(product_urls);
                // Exactly one entry uses the single layout with name, description and a count
                // badge; zero or several entries go to the list branch below.
                if (jsonArray.length() == 1) {
                    //一个
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    final String product_url = jsonObject.getString("product_url");
                    String product_count = jsonObject.getString("product_count");
                    if (!TextUtils.isEmpty(product_url)) {
                        lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                //子线程中更新界面
                                BitmapUtils.loadBitmap(mNetworkManager, context, product_url, 43, 43, lepay_cashier_one_imgeview);
                            }
                        });
                        lepay_cashier_product_name.setText(TextUtils.isEmpty(mTradeInfo.getProduct_name()) ? "" : mTradeInfo.getProduct_name());
                        lepay_cashier_product_desc.setText(TextUtils.isEmpty(mTradeInfo.getProduct_desc()) ? "" : mTradeInfo.getProduct_desc());
                        // The count badge only shows for two or more, so a count of "3" gives "x3"
                        // and a count of "1" hides the badge; a count that is not a number throws
                        // and lands in the catch below.
                        int count = Integer.parseInt(product_count);
                        if(count<2){
                            lepay_cashier_one_product_count.setVisibility(View.GONE);
                        }else{
                            lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
                            lepay_cashier_one_product_count.setText("x"+count);
                        }
                    }
                } else {
                    // Stays false unless some entry has a non-empty product_url, so an array whose
                    // entries all lack images leaves the list layout hidden.
                    Boolean isValid = false;
                    int allCount = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String product_url = jsonObject.getString("product_url");
                        String product_count = jsonObject.getString("product_count");
                        if (!TextUtils.isEmpty(product_url)) {
                            isValid = true;
                            View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_cashier_more_listitem"), lepay_cashier_more_list, false);
                            final ImageView itemIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_more_listitem_imgeview"));
                            ThreadUtil.exec(new Runnable() {
                                @Override
                                public void run() {
                                    //子线程中更新界面
                                    BitmapUtils.loadBitmap(mNetworkManager, context, product_url, 43, 43, itemIcon);
                                }
                            });
                            TextView productCount = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_more_listitem_product_count"));//商品数量
                            int count = Integer.parseInt(product_count);
                            // Only entries with an image are summed; counts 2 and 1 give allCount
                            // 3 and the label "共3件".
                            allCount += count;
                            if(count<2){
                                productCount.setVisibility(View.GONE);
                            }else{
                                productCount.setVisibility(View.VISIBLE);
                                productCount.setText("x"+count);
                            }
                            lepay_cashier_more_list.addView(view);
                        }
                    }
                    if (isValid) {
                        lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
                        lepay_cashier_all_product_count.setText("共" + allCount + "件");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否存在默认隐藏（display为"0"）的支付方式
     */
    private boolean hasFilterType() {
        // True when any pay mode has display "0", meaning it starts hidden; createViews then
        // appends the expandable "others" row that reveals such modes.
        List<Paymodes> payList = mTradeInfo.getPaylist();
        int size = payList.size();
        for (int i = 0; i < size; i++) {
            Paymodes paymodes = payList.get(i);
            String display = paymodes.getDisplay();
            if ("0".equals(display)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化界面中的TextView Text
     */
    private void initViewText() {
        // An empty custom title falls back to the string resource, so the action bar always gets a
        // title.
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(getString(ResourceUtil.getStringResource(context, "lepay_leshi_pay")));
        }
        lepay_cashier_next.setText(ResourceUtil.getStringResource(context, "lepay_activity_btn_next"));
        String merchantNo = mTradeInfo.getMerchant_no();
        lepay_cashier_trade_no.setText(TextUtils.isEmpty(merchantNo) ? "" : merchantNo);

    }

    /**
     * Wires the action bar and the pay button; the pay button reads its own tag, which the row
     * clicks and createViews set to the chosen index or -1.
     */
    private void setlistener() {

        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back reports a cancel both to the LePay session through finishPay and to the
                // host through setResult.
                LePay lepay = LePay.getInstance(getActivity());
                lepay.finishPay(contextKey, ELePayState.CANCEL, "用户取消");
                setResult(Activity.RESULT_CANCELED, ELePayState.CANCEL, "用户取消");
            }
        });

        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        /**
         * 支付事件
         */
        lepay_cashier_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object o = view.getTag();
                // A null tag means createViews found no supported mode, so no row ever set one.
                if (null == o) {
                    Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
                // Under continuous-month billing the agreement checkbox must be ticked before any
                // route starts.
                if (isContinuousmonth != null && isContinuousmonth.equals("1")) {
                    if (!lepay_continuous_monthly_checkbox.isChecked()) {
                        Toast.makeText(context, "请同意连续包月服务协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The tag is an index into the sorted pay list, not a child position of
                // lepay_cashier_paytype_list.
                int position = (int) o;
                onItemSelectedClick(position);
            }
        });

    }

    /**
     * Looks up the mode at the given index and picks a route by pay_type first and then by
     * channel_id, so channel "56" or "57" is only reached when pay_type matches none of the
     * earlier values.
     */
    private void onItemSelectedClick(int position) {
        // -1 comes from createViews when the first mode is a bound card, which must be tapped so
        // its SMS code area opens before paying.
        if (position == -1) {
            Toast.makeText(context, "请选择支付类型", Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        final String lepayOrderNo = mTradeInfo.getLepay_order_no();
        final String merchantBusinessId = mTradeInfo.getMerchant_business_id();

        List<Paymodes> paylist = mTradeInfo.getPaylist();
        // Stored in the paymodes field because later callbacks, such as queryVerifyCode, read the
        // channel id from it after this method has returned.
        paymodes = paylist.get(position);
        String pay_type = paymodes.getPay_type();
        String channelId = paymodes.getChannel_id();
        LOG.logD("pay_type: " + pay_type + "  channelId: " + channelId + "  bind_id: " + paymodes.getBind_id());
        if ("3".equals(pay_type)) {//已绑定银行卡
            toBindedCoardPay(paymodes);
        } else if ("31".equals(pay_type)) {//信用卡
            toCreditCardPay(paymodes);
        } else if ("32".equals(pay_type)) {//储蓄卡
            toDeditCardPay(paymodes);
        } else if ("33".equals(pay_type)) {
        } else if ("68".equals(pay_type)) {
            toPhoneBillPrePay(paymodes);
        } else if (("1".equals(pay_type)) || (pay_type.equals("46"))) {//支付宝快捷，支付宝wap预付费
            // Disables the button for 1000 ms, so a second tap within one second cannot start a
            // second payment request; onResume and the wallet callbacks also turn it back on.
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
        } else if (pay_type.equals("47")) {//支付宝wap连续划扣
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            quikePay(paymodes, lepayOrderNo, merchantBusinessId);
        } else if ("2".equals(pay_type)) {//微信支付
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
        } else if ("4".equals(pay_type)) {//网银wap直连
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            toHBZFPay(paymodes);
        } else if ("115".equals(pay_type)) {//银联在线支付
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
        } else if ("56".equals(paymodes.getChannel_id())) {//微信快捷支付签约
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            wxQianyue(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId);
        } else if ("57".equals(paymodes.getChannel_id())) {
            lepay_cashier_next.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lepay_cashier_next.setClickable(true);
                }
            }, 1000);
            quikePay(paymodes, lepayOrderNo, merchantBusinessId);
        } else {
            // Anything not matched above hides the progress bar and only shows the
            // unsupported-mode toast.
            progressBar.setVisibility(View.GONE);
            ToastUtils.makeText(getActivity(), getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_nonsupport_paymode")));
            LOG.logI("执行其他");
        }
    }

    /**
     * 显示用的支付方式列表
     */
    private List<Paymodes> displayPaymodesList() {
        // Collections.sort reorders the given list in place, so the order the rows are built in is
        // also the order their index tags refer to.
        List<Paymodes> payList = mTradeInfo.getPaylist();
        Collections.sort(payList, new PaymodesComparator());
        return payList;
    }

    /**
     * Orders modes by the display string in descending order, so "1" comes before "0" and modes
     * that start hidden sit after visible ones.
     */
    public static class PaymodesComparator implements Comparator<Paymodes> {
        @Override
        public int compare(Paymodes lhs, Paymodes rhs) {
            return -lhs.getDisplay().compareTo(rhs.getDisplay());
        }
    }

    /**
     * Inflates one row per supported mode with its icon, title, description and checkbox, sets a
     * default selection, then appends the optional "others" and continuous-month rows. Each row
     * and its inner layout are tagged with the mode's index i, and its checkbox tag records
     * whether the row starts hidden.
     */
    private void createViews(boolean hasMore) {
        final List<Paymodes> payList = displayPaymodesList();
        final int size = payList.size();
        for (int i = 0; i < size; i++) {
            final Paymodes paymodes = payList.get(i);
            // Unsupported types get no row, so after a skip the child positions no longer match
            // the index tags; lookups use findViewWithTag for that reason.
            if (Paymodes.isSupportPayType(paymodes.getPay_type())) {
                View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_cashier_paychannel_listitem"), lepay_cashier_paytype_list, false);
                final ImageView itemIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_icon"));
                TextView itemTitle = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_title"));
                TextView itemCardNo = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_cardno"));
                TextView itemDesc = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_desc"));
                CheckBox checkbox = (CheckBox) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_checkbox"));
                TextView lepay_paychannel_item_spilt = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_spilt"));
                lepay_paychannel_item_spilt.setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));

                // A bound-card row shows the stored phone number in its SMS hint area.
                if ("3".equals(paymodes.getPay_type())) {
                    TextView lepay_paychannel_item_sendMessage_tips2 = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips2"));
                    lepay_paychannel_item_sendMessage_tips2.setText(paymodes.getPhone_no());
                }
                final Button lepay_paychannel_item_bt_checkcode = (Button) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_bt_checkcode"));
                // The code button refuses while a countdown is running, which is tracked by
                // hasSendMesageItemView, not by the button's own enabled state.
                lepay_paychannel_item_bt_checkcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasSendMesageItemView != null) {
                            ToastUtils.makeText(context, "验证码获取频繁，请稍后再试");
                        } else {
                            checkCode();
                        }
                    }
                });

                itemTitle.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
                // init check box State
                checkbox.setChecked(false);
                setCheckBoxBG(skinMaps.get("checkedBoxImg"), null);

                // Integer tag equal to the index in payList; findViewWithTag later matches on this
                // value.
                view.setTag(i);
                // false means the row is shown by default; the display "0" check below flips it to
                // true, and inflaterOthersView hides rows whose tag is true when collapsing.
                checkbox.setTag(false);
                view.setVisibility(View.VISIBLE);

                RelativeLayout lepay_paychannel_item_sendMessage_more_layout = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_more_layout"));
                int color = Color.parseColor(skinMaps.get("footPriceColor"));
                // A white footPriceColor would make the SMS area look blank against the row, so
                // that case uses a fixed light tint instead.
                if(color!=Color.parseColor("#FFFFFF")){
                    lepay_paychannel_item_sendMessage_more_layout.setBackgroundColor(color);
                }else{
                    lepay_paychannel_item_sendMessage_more_layout.setBackgroundColor(Color.parseColor("#f8f4f2"));
                }

                TextView lepay_paychannel_item_sendMessage_tips2 = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips2"));
                lepay_paychannel_item_sendMessage_tips2.setTextColor(Color.parseColor(skinMaps.get("footButtonColor")));

                RelativeLayout layout = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_paytype_layout"));
                layout.setTag(i);
                layout.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Saves the index on the pay button and on selectItemView, then walks
                        // every supported mode to check only the tapped row and uncheck the rest.
                        int tag = (int) view.getTag();
                        lepay_cashier_next.setTag(tag);
                        selectItemView = lepay_cashier_paytype_list.findViewWithTag(tag);
                        for (int i = 0; i < size; i++) {
                            Paymodes paymodes = payList.get(i);
                            String pay_type = paymodes.getPay_type();
                            if (Paymodes.isSupportPayType(pay_type)) {

                                // The lookup runs from the list view, so the index must be the row
                                // tag and not a child position.
                                View v = lepay_cashier_paytype_list.findViewWithTag(i);
                                Paymodes p = payList.get(i);
                                RelativeLayout sendMessage_Layout = (RelativeLayout) v.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_more_layout"));
                                CheckBox checkbox = (CheckBox) v.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_paychannel_item_checkbox"));
                                if (i == tag) {
                                    // Only bound-card rows have an SMS area to open; the other
                                    // rows just toggle their checkbox.
                                    if (p.getPay_type().equals("3")) {
                                        sendMessage_Layout.setVisibility(View.VISIBLE);
                                    }
                                    checkbox.setChecked(true);
                                    setCheckBoxBG(skinMaps.get("checkedBoxImg"), checkbox);
                                    //在这里写连续包月需要修改的价格
                                    String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
                                    // A type 68 mode uses its auto-renew price, or the trade price
                                    // when that is empty; any other mode restores the trade price,
                                    // and the footer shows "0" when the result is empty.
                                    if (isContinuousmonth != null && isContinuousmonth.equals("1")) {
                                        if(p.getPay_type().equals("68")){
                                            price = p.getAutorenew_price();
                                            if(TextUtils.isEmpty(price)){
                                                price = mTradeInfo.getPrice();
                                            }
                                        }else{
                                            price = mTradeInfo.getPrice();
                                        }
                                        lepay_cashier_moeny.setText(!TextUtils.isEmpty(price) ? price : "0");
                                    }
                                } else {
                                    if (p.getPay_type().equals("3")) {
                                        sendMessage_Layout.setVisibility(View.GONE);
                                    }
                                    checkbox.setChecked(false);
                                    checkbox.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
                                }
                            }
                        }
                    }
                });
                // Row icons load at 40x40 off the main thread through BitmapUtils into the final
                // itemIcon captured here.
                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        //子线程中更新界面
                        BitmapUtils.loadBitmap(mNetworkManager, context, paymodes.getIcon_url(), 40, 40, itemIcon);
                    }
                });
                String pay_type = paymodes.getPay_type();
                String name = paymodes.getName();

                // Type 4 names hold a title and a card number separated by a space; the first part
                // becomes the title and the second is shown as the card number line.
                if ("4".equals(pay_type)) {
                    if (!TextUtils.isEmpty(name)) {
                        String[] names = name.split(" ");
                        itemTitle.setText(names[0]);
                        itemCardNo.setText(names[1]);
                        itemCardNo.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemTitle.setText(TextUtils.isEmpty(name) ? "" : name);
                    itemCardNo.setVisibility(View.GONE);
                }

                String title = paymodes.getTitle();
                // A non-blank title is shown in the accent color; otherwise the plain description
                // is shown in the sub-text color.
                if (!TextUtils.isEmpty(title) && (title.trim().length() > 0)) {
                    itemDesc.setText(title);
                    itemDesc.setTextColor(Color.parseColor(skinMaps.get("footButtonColor")));
                } else {
                    itemDesc.setText(paymodes.getDesc());
                    itemDesc.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
                }

                String display = paymodes.getDisplay();
                // Rows with display "0" start hidden and are only shown while the "others" row is
                // expanded.
                if ("0".equals(display)) {
                    view.setVisibility(View.GONE);
                    checkbox.setTag(true);
                }
                lepay_cashier_paytype_list.addView(view);
            }
        }

        // Preselects the first child, using payList.get(0) for its mode.
        int count = lepay_cashier_paytype_list.getChildCount();
        if (count > 0) {
            View view = lepay_cashier_paytype_list.getChildAt(0);
            CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_paychannel_item_checkbox"));
            final Paymodes paymodes = payList.get(0);
            // A bound card is left unchecked and the pay button gets -1, so the user has to tap
            // the row, which opens its code area, before paying.
            if (paymodes.getPay_type().equals("3")) {
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
                lepay_cashier_next.setTag(-1);
            } else {
                checkBox.setChecked(true);
                setCheckBoxBG(skinMaps.get("checkedBoxImg"), checkBox);
                lepay_cashier_next.setTag(0);
            }
            String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
            // Under continuous-month billing, a type 68 first mode sets the price to its
            // auto-renew amount, falling back to the trade price; otherwise the current price, or
            // "0" when empty, is shown.
            if (isContinuousmonth != null && isContinuousmonth.equals("1") && paymodes.getPay_type().equals("68")) {
                String autorenew_price = paymodes.getAutorenew_price();
                price = !TextUtils.isEmpty(autorenew_price)?autorenew_price:mTradeInfo.getPrice();
                lepay_cashier_moeny.setText(price);
            } else {
                lepay_cashier_moeny.setText(!TextUtils.isEmpty(price)?price:"0");
            }
        }
        // Only added when hasFilterType found a hidden mode.
        if (hasMore) {
            //其它支付方式item
            lepay_cashier_paytype_list.addView(inflaterOthersView());
        }
        //连续包月添加
        String isContinuousmonth = mTradeInfo.getIsContinuousmonth();
        // Appended after all mode rows and after the "others" row, so it stays at the bottom of
        // the list.
        if (isContinuousmonth != null && isContinuousmonth.equals("1")) {
            lepay_cashier_paytype_list.addView(inflaterContinuousmontView());
        }
    }

    /**
     * Builds the "others" row, which toggles hidden modes; its tag true means expanded and false
     * means collapsed.
     */
    private View inflaterOthersView() {
        View othersView = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_cashier_paychannel_other"), null);
        othersView.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        final ImageView itemIcon = (ImageView) othersView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_icon"));
        TextView itemTitle = (TextView) othersView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_title"));
        final ImageView arrawicon = (ImageView) othersView.findViewById(ResourceUtil.getIdResource(context, "lepay_cashier_paytype_other_selector_icon"));
        arrawicon.setImageResource(ResourceUtil.getDrawableResource(context, "icon_down"));
        itemIcon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_more"));
        itemTitle.setText(ResourceUtil.getStringResource(context, "lepay_ohters_paytype"));
        itemTitle.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        othersView.setTag(false);
        othersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b = (boolean) view.getTag();
                // b true means the list is expanded, so this click collapses it again.
                if (b) {
                    //收起过程
                    // 1.将箭头改为向下
                    arrawicon.setImageResource(ResourceUtil.getDrawableResource(context, "icon_down"));
                    // 2.将隐藏的选择模式隐藏
                    int count = lepay_cashier_paytype_list.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = lepay_cashier_paytype_list.getChildAt(i);
                        CheckBox checkBox = (CheckBox) v.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_paychannel_item_checkbox"));
                        // Rows without a mode checkbox, such as the "others" and continuous-month
                        // rows, have no tag to read and are left as they are.
                        if (checkBox != null) {
                            boolean flag = (boolean) checkBox.getTag();
                            if (flag) {
                                v.setVisibility(View.GONE);
                            } else {
                                v.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // 3.设置成未选择状态
                    othersView.setTag(false);

                } else {
                    //展示过程
                    arrawicon.setImageResource(ResourceUtil.getDrawableResource(context, "icon_up"));
                    int count = lepay_cashier_paytype_list.getChildCount();
                    // Expanding simply shows every child, hidden modes included.
                    for (int i = 0; i < count; i++) {
                        View v = lepay_cashier_paytype_list.getChildAt(i);
                        v.setVisibility(View.VISIBLE);
                    }
                    // 设置成选择状态
                    othersView.setTag(true);
                }
            }
        });
        // Two clicks run expand and then collapse, which leaves the arrow pointing down and
        // applies the hidden state of each row already added.
        othersView.performClick();
        othersView.performClick();
        return othersView;
    }

    //连续包月添加
    private View inflaterContinuousmontView() {
        // Builds the continuous-month row, with a link text that opens the agreement and a
        // checkbox the pay button checks before paying.
        View continuousmontView = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_cashier_paychannel_continuousmonth"), null);
        TextView tx_continuous = (TextView) continuousmontView.findViewById(ResourceUtil.getIdResource(context, "lepay_continuous_month_tx"));
        tx_continuous.setTextColor(Color.parseColor(skinMaps.get("protocolColor")));
        tx_continuous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ProtocolActivity with the agreement title and its fixed document address
                // as extras.
                Intent intent = new Intent(context,ProtocolActivity.class);
                intent.putExtra("title","连续包月服务协议");
                intent.putExtra("protocol","http://protocol.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad");
                startActivity(intent);
            }
        });
        lepay_continuous_monthly_checkbox = (CheckBox) continuousmontView.findViewById(ResourceUtil.getIdResource(context, "lepay_continuous_monthly_checkbox"));
        lepay_continuous_monthly_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the checkbox background by hand to match its new checked state after each
                // tap.
                if(lepay_continuous_monthly_checkbox.isChecked()){
                    lepay_continuous_monthly_checkbox.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_icon_select_after"));
                }else{
                    lepay_continuous_monthly_checkbox.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_icon_select_before"));
                }
            }
        });
        return continuousmontView;
    }

    /**
     * 支付回调集合
     */
    private void payCallBacks() {
        // Attaches the result callbacks for AliPay and WXPay; both turn the pay button back on and
        // hide the progress bar before reading the result.
        mAliPay.setAliPayCallback(new AliPayCallback() {
            @Override
            public void aliPayCalledBack(String result) {
                LOG.logI("支付宝" + result);
                lepay_cashier_next.setClickable(true);
                progressBar.setVisibility(View.GONE);
                AliPayResult payResult = new AliPayResult(result);
                String resultStatus = payResult.getStaus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    // 有可能是没有安装支付宝
                    ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    String dec = payResult.getResult();
                    // Every other status is a failure, and the result text from AliPayResult
                    // becomes the failure message.
                    cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, dec);
                    return;
                }
            }
        });

        mWxPay.setCallback(new WXPayCallback() {
            @Override
            public void wxPayCallback(BaseResp resp) {
                lepay_cashier_next.setClickable(true);
                progressBar.setVisibility(View.GONE);
                // Only ERR_OK counts as success; any other code shows failure with errStr, or
                // "支付失败" when errStr is empty.
                int code = resp.errCode;
                switch (code) {
                    case BaseResp.ErrCode.ERR_OK:  //支付结果：成功
                        hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
                        break;
                    default:
                        //跳转支付失败
                        cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr);
                        break;
                }
            }
        });
    }

    /*
     * 用于接收支付宝返回的广播
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Handles the result broadcast after the app-link payment of type 46 returns.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.lepaysdk.alipay.action.broadcast")) {
                String alipay_trade_status = intent.getStringExtra("alipay_trade_status");
                // On success the order is polled when a payment number is known; without one,
                // success is reported at once.
                if (alipay_trade_status.equals("success")) {
                    if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
                        final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        // Resets the retry counter so getOrderStateTimerTask gets its full retry
                        // budget for this query.
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
                    }else{
                        hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
                    }

                } else {
                    cardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
                }
            }
            // Unregisters for any action it receives, so each registration handles one broadcast.
            getActivity().unregisterReceiver(this);
        }
    }

    /**
     * Returning from an external wallet or app re-enables the pay button and clears the spinner,
     * in case no callback did.
     */
    @Override
    public void onResume() {
        lepay_cashier_next.setClickable(true);
        progressBar.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Only a success code is acted on; the phone-bill success code from Constants also counts as
     * success, and other result codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || resultCode == Constants.ApiResultCode.ResultCode_HuafeiPay_Success) {
            hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
        }
    }

    /**
     * Creates the payment for the chosen mode: didCommand fills msg through mNetworkManager, and
     * didCommandFinishInvokeMainThread reads msg.arg1 and msg.obj to choose a follow-up for that
     * pay type or channel.
     */
    private void alipayWxPay(final Paymodes paymodes, final String lepayOrderNo, final String merchantBusinessId) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

            // Default message used when the network call throws before assigning msg; the catch in
            // didCommand marks it with arg1 -1.
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (msg.arg1 == 0) {
                    Object o = msg.obj;
                    if (o == null) {
                        String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        JSONObject jsonObject = (JSONObject) o;
                        final String content = jsonObject.optString("content");
                        // AliPay, WXPay and the type 4 route get the URL-decoded content, while
                        // types 46 and 115 use the raw content as a URI or a transaction number.
                        String dContent = URLDecoder.decode(content);
                        alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
                        String payType = paymodes.getPay_type();
                        if ("1".equals(payType)) {
                            mAliPay.pay(getActivity(), dContent);
                        } else if ("2".equals(payType)) {
                            if (mWxPay.isWXAppInstalled()) {
                                if (mWxPay.isSupportWXPay()) {
                                    mWxPay.wxpay(dContent);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_wx_versions_nonsupport")));
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.makeText(context, "您还没安装微信");
                            }
                        } else if ("4".equals(payType)) {
                            mAliPay.pay(getActivity(), dContent);
                        } else if (("46".equals(payType)) ) {
                            // Type 46 needs the wallet app named by this package to handle the
                            // link; without it only a toast is shown.
                            if (isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                                try {
                                    // Drops any earlier registration first; the try keeps going
                                    // when the receiver was not registered.
                                    getActivity().unregisterReceiver(myBroadcastReciver);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction("cn.lepaysdk.alipay.action.broadcast");
                                    // Registers through AlipayReturnActivity before the link is
                                    // opened, so the return broadcast can reach
                                    // myBroadcastReciver.
                                    AlipayReturnActivity.registerResultReceiver(getActivity(), myBroadcastReciver, intentFilter);
                                    Uri uri = Uri.parse(content);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_alipay_no_install")));
                            }
                            progressBar.setVisibility(View.GONE);
                        } else if (("47".equals(payType))) {
                            // Type 47 needs no app hand-off here; it goes straight to polling the
                            // order state with the saved payment number.
                            final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                            runCount = 0;
                            validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
                        } else if (("115".equals(payType))) {
                            toYinlianPay(content);
                        } else if ("57".equals(paymodes.getChannel_id())) {//微信快捷支付
                            final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                            alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
                            runCount = 0;
                            validOrderState(alipay_lepay_payment_no, merchant_business_id, null, false, null);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.makeText(context, "不支持此支付方式");
                        }

                    }

                } else if (msg.arg1 == 1) {
                    // arg1 1 carries an error code in the bundle, which defaults to 0 when the key
                    // is missing.
                    int errorcode = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null && bundle.containsKey(Result.ResultConstant.errorcode)) {
                        errorcode = bundle.getInt(Result.ResultConstant.errorcode, 0);
                    }
                    // For type 47, code 1033 opens the waiting dialog, and the payment number is
                    // taken from msg.obj when present so that dialog can poll the right order.
                    if (errorcode == 1033 && "47".equals(paymodes.getPay_type())) {
                        try {
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");
                            }
                        } catch (EmptyStackException e) {
                            e.printStackTrace();
                        }
                        showWaitingDialog();
                    } else {
                        String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Any other arg1, including -1 from a thrown LePaySDKException, shows the
                    // generic network error toast.
                    progressBar.setVisibility(View.GONE);
                    String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                    ToastUtils.makeText(context, "网络异常");
                }
            }

            @Override
            public void didCommand() {
                try {
                    String payType = paymodes.getPay_type();
                    LOG.logD("didCommand pay_type: " + payType + "  channelId: " + paymodes.getChannel_id() + "  bind_id: " + paymodes.getBind_id());
                    // Type 46 calls createAlipayContractPay with a return address in the SDK's own
                    // scheme, type 47 and channel 57 call createQuickPay with the bind id, and
                    // every other mode calls createPay.
                    if ("46".equals(payType)) {
                        msg = mNetworkManager.createAlipayContractPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, "lepaysdk://lepaysdk_alipayreturn_page");
                    } else if ("47".equals(payType)) {
                        msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, paymodes.getBind_id());
                    } else if ("57".equals(paymodes.getChannel_id())) {//微信快捷支付
                        msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, paymodes.getBind_id());
                    } else {
                        msg = mNetworkManager.createPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, null, null);
                    }
                } catch (LePaySDKException e) {
                    // Marks the failure with arg1 -1 and a network error message so the UI step
                    // takes its last branch.
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the package names of all installed packages and checks whether the given one is
     * among them; a null list from the package manager yields false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 弹出等待对话框
     */
    public void showWaitingDialog() {
        // Shows a modal dialog after an SMS-confirmed payment has started; its only button closes
        // it and polls the order state with isShowWaitingFail set.
        View view = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_pay_waiting"), null);
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));

        lepay_tv_state.setText("您将收到一条确认支付短信，\n请回复验证码完成支付！");
        lepay_tv_stateDes.setText("支付前请不要关闭窗口");
        lepay_tv_ok.setText("查看支付结果");
        final LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
        builder.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = builder.create();
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lePayCustomDialog.dismiss();
                final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                // Restarts the retry budget and shows the blocking overlay before polling begins.
                runCount = 0;
                visablePanel(true);
                validOrderState(alipay_lepay_payment_no, merchant_business_id, null, true, null);
            }
        });
        builder.hideCloseButton();
        // With no close button and outside touches ignored, the result button is the only way out
        // of the dialog.
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }

    /**
     * 已绑定银行卡支付
     *
     * @param paymodes
     */
    void toBindedCoardPay(Paymodes paymodes) {
        // Reads the SMS code typed into the selected row; an empty code stops with a toast, and a
        // non-empty one starts bindeCardPay.
        progressBar.setVisibility(View.GONE);
        ClearEditText lepay_paychannel_item_edit = (ClearEditText) selectItemView.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_paychannel_item_edit"));
        String code = lepay_paychannel_item_edit.getText().toString();
        if(code.length() ==0 ){
            ToastUtils.makeText(context,"请输入验证码");
            return;
        }
        bindeCardPay(paymodes, code);
    }

    /**
     * 初始化Helper
     */
    CardPayHelper payHelper;

    /**
     * Builds payHelper, used by checkCode, queryVerifyCode, validPayOk and validOrderState, so
     * those calls need onActivityCreated to have run first.
     */
    void initCardPayHelper() {
        payHelper = new CardPayHelper(context, contextKey);
    }

    /**
     * 包装获取验证码所需要的参数
     *
     * @return
     */
    PayCard createGetVerifyCodeParams() {

        // Builds the code-request parameters from the mode at selectItemView's index in the sorted
        // list, so a row must have been tapped first.
        List<Paymodes> payList = displayPaymodesList();
        int tag = (int) selectItemView.getTag();
        Paymodes paymodes = payList.get(tag);
        String lepay_order_no = mTradeInfo.getLepay_order_no();
        String merchant_business_id = mTradeInfo.getMerchant_business_id();

        PayCard payCard = new PayCard();
        payCard.setLepay_order_no(lepay_order_no);
        payCard.setMerchant_business_id(merchant_business_id);
        payCard.setCardno(paymodes.getCard_no());
        payCard.setPhone(paymodes.getPhone_no());
        payCard.setBind_id(paymodes.getBind_id());
        payCard.setChannel_id(paymodes.getChannel_id());
        payCard.setChange("1");
        return payCard;
    }

    /**
     * 获取验证码
     */
    void checkCode() {
        // Requests an SMS code for the selected bound card behind a progress dialog; on success it
        // records the row for the countdown and keeps sendby for the later verify and pay calls.
        PayCard payCard = createGetVerifyCodeParams();
        mProgressDialog.show();
        payHelper.checkCode(payCard, new TaskListener<String>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<String> result) {
                mProgressDialog.hide();
                if (result.isOk()) {
                    // Marks the cooldown row; checkCode is refused until the timer clears this
                    // field.
                    hasSendMesageItemView = selectItemView;
                    startTimer();
                    sendby = result.getResult();
                } else {
                    ToastUtils.makeText(context, result.getDesc());
                }
            }
        });
    }

    /**
     * 绑卡支付
     *
     * @param paymodes
     */
    void bindeCardPay(Paymodes paymodes, String code) {

        // Shows the blocking overlay, then verifies the code for this order and phone number.
        String lepay_order_no = mTradeInfo.getLepay_order_no();
        String merchant_business_id = mTradeInfo.getMerchant_business_id();
        String phone = paymodes.getPhone_no();
        visablePanel(true);
        queryVerifyCode(lepay_order_no, merchant_business_id, phone, code);
    }

    /**
     * 查询验证码是否正确
     *
     * @param lepay_order_no
     * @param merchant_business_id
     * @param verifycode
     */
    void queryVerifyCode(final String lepay_order_no, final String merchant_business_id, String phone, final String verifycode) {
        // Checks the SMS code with the saved sendby; on success it pays through validPayOk, and on
        // failure it shows the reason and removes the overlay.
        payHelper.queryVerifyCode(lepay_order_no, merchant_business_id, phone, verifycode, sendby, new TaskListener<Void>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<Void> result) {
                if (result.isOk()) {
                    // Channel id comes from the paymodes field set in onItemSelectedClick, not
                    // from a parameter.
                    String channelId = paymodes.getChannel_id();
                    validPayOk(channelId, lepay_order_no, merchant_business_id, verifycode);
                } else {
                    ToastUtils.makeText(context, result.getDesc());
                    visablePanel(false);
                }
            }
        });
    }

    /**
     * 支付验证
     *
     * @param channel_id
     * @param lepay_order_no
     * @param merchant_business_id
     * @param verifycode
     */
    void validPayOk(String channel_id, String lepay_order_no, final String merchant_business_id, String verifycode) {
        // Submits the bound-card payment; on success it polls the order state with the payment
        // number and business id from the response, not the ones passed in.
        payHelper.pay(channel_id, lepay_order_no, merchant_business_id, verifycode, sendby, new TaskListener<JSONObject>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<JSONObject> result) {
                if (result.isOk()) {
                    JSONObject jsonObject = result.getResult();
                    final String lepay_payment_no = jsonObject.optString("lepay_payment_no");
                    // Shadows the parameter, so the business id returned by the server is the one
                    // used for polling.
                    String merchant_business_id = jsonObject.optString("merchant_business_id");
                    runCount = 0;
                    validOrderState(lepay_payment_no, merchant_business_id, null, false, null);
                } else {
                    visablePanel(false);
                    payHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());
                }
            }
        });
    }

    /**
     * 验证订单状态
     *
     * @param lepay_order_no
     * @param merchant_business_id
     * @param isShowWaitingFail
     * @param payResultCallBack
     */
    void validOrderState(String lepay_order_no, String merchant_business_id, String channel_id, final boolean isShowWaitingFail, final PayResultCallBack payResultCallBack) {
        // Queries the order state once; success reports through hasShowPaySuccess with the current
        // price, code 2005 schedules another query, and other failures show status unless
        // payHelper already showed a toast. The callback, when given, is passed to showPayStatus
        // so the status screen can offer a repay.
        payHelper.queryOrderState(lepay_order_no, merchant_business_id, channel_id, new TaskListener<Bundle>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<Bundle> result) {
                if (result.isOk()) {
                    visablePanel(false);
                    hasShowPaySuccess(contextKey, ELePayState.OK, price, null);
                } else {
                    Bundle bundle = result.getResult();
                    if (bundle.containsKey(Result.ResultConstant.errorcode)) {
                        int errorcode = bundle.getInt(Result.ResultConstant.errorcode);
                        // 2005 keeps polling through getOrderStateTimerTask, which limits how many
                        // retries happen.
                        if (errorcode == 2005) {
                            getOrderStateTimerTask(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, payResultCallBack);
                        } else if (errorcode == 1029) {
                            // hasToast lets the helper suppress a second status display after it
                            // has already shown one.
                            if (!payHelper.hasToast) {
                                payHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc(), payResultCallBack);
                            }
                            visablePanel(false);
                        } else {
                            if (!payHelper.hasToast) {
                                payHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc(), payResultCallBack);
                            }
                            visablePanel(false);
                        }
                    } else {
                        if (!payHelper.hasToast) {
                            payHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc(), payResultCallBack);
                        }
                        visablePanel(false);
                    }
                }
            }
        });
    }

    /**
     * true blocks the screen with the overlay, progress dialog and progress bar, and false removes
     * all three; calls come in pairs around each bound-card or polling request.
     */
    void visablePanel(boolean b) {
        LOG.logI("visablePanel＝" + b);
        if (!b) {
            lepay_cashier_payload_layer.setVisibility(View.GONE);
            lepay_cashier_payload_layer.setFocusable(false);
            mProgressDialog.hide();
            progressBar.setVisibility(View.GONE);
        } else {
            lepay_cashier_payload_layer.setVisibility(View.VISIBLE);
            lepay_cashier_payload_layer.setFocusable(true);
            mProgressDialog.show();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 信用卡支付
     */
    void toCreditCardPay(Paymodes paymodes) {
        // Hands the mode, trade and session key to CardInfoVerifyActivity; it is started from the
        // host activity, so its result reaches the activity rather than this fragment's
        // onActivityResult.
        Intent intent = new Intent(context, CardInfoVerifyActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        intent.putExtra("state", 10);
        intent.putExtra("paymodeId", paymodes.getChannel_id());
        getActivity().startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_CreditCard);
    }

    /**
     * 储蓄卡支付
     */
    void toDeditCardPay(Paymodes paymodes) {
        // Same hand-off as the credit-card route but to DebitCardInfoVerifyActivity with the debit
        // request code.
        Intent intent = new Intent(context, DebitCardInfoVerifyActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        intent.putExtra("state", 10);
        intent.putExtra("paymodeId", paymodes.getChannel_id());
        getActivity().startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_DebitCard);
    }

    /**
     * 网银Wap直连支付
     */
    void toHBZFPay(Paymodes paymodes) {
        // Opens FragmentContainerActivity with pay type "4" so it can host the online-bank
        // checkout for the same trade.
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("PayTypeTAG", "4");
        intent.putExtra("lepay_context", contextKey);
        getActivity().startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_HBFQCashier);
    }

    /**
     * 银联支付
     */
    void toYinlianPay(String tn) {
        // An empty transaction number stops with a toast; otherwise UPPayAssistEx starts payment
        // in the server mode set in Constants.
        if (TextUtils.isEmpty(tn)) {
            ToastUtils.makeText(context, "支付异常");
            return;
        } else {
            UPPayAssistEx.startPay(context, null, null, tn, Constants.YinLian.serverMode);
        }
    }

    /**
     * 话费预付费支付
     */
    void toPhoneBillPrePay(Paymodes paymodes) {
        // Started from the fragment itself, so the result returns to onActivityResult here, where
        // the phone-bill success code counts as paid.
        Intent intent = new Intent(context, PhoneBillPayPreActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("lepay_context", contextKey);
        this.startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_HUAFei);
    }

    /**
     * 短信验证码倒计时
     */
    private MessageCountTimer mMessageTimer;

    /**
     * Counts down 60000 ms in 1000 ms ticks on a new timer stored in mMessageTimer, so onDestroy
     * can cancel it.
     */
    void startTimer() {
        mMessageTimer = new MessageCountTimer(60 * 1000, 1000);
        mMessageTimer.start();
    }

    /**
     * Drives the code button's countdown label on the row saved in hasSendMesageItemView.
     */
    private class MessageCountTimer extends CountDownTimer {

        public MessageCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button and hint texts, then clears hasSendMesageItemView so a new code can
         * be requested; the try covers a row that no longer exists.
         */
        @Override
        public void onFinish() {
            try {
                Button lepay_bt_checkcode = (Button) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_bt_checkcode"));
                lepay_bt_checkcode.setEnabled(true);
                lepay_bt_checkcode.setClickable(true);
                lepay_bt_checkcode.setText(ResourceUtil.getStringResource(context, "lepay_creditCards_getcheckcode"));
                lepay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_count_sms"));

                TextView lepay_paychannel_item_sendMessage_tips1 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips1"));
                lepay_paychannel_item_sendMessage_tips1.setText("请向手机");

                TextView lepay_paychannel_item_sendMessage_tips3 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips3"));
                lepay_paychannel_item_sendMessage_tips3.setText("发送短信，点击获取验证码");
                hasSendMesageItemView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows whole seconds left, so 45000 ms remaining gives "45" followed by the seconds-later
         * string, and keeps the button disabled and gray.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                Button lepay_bt_checkcode = (Button) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_bt_checkcode"));
                lepay_bt_checkcode.setEnabled(false);
                lepay_bt_checkcode.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_count_sms_gray"));
                lepay_bt_checkcode.setText(millisUntilFinished / 1000 + getResources().getString(ResourceUtil.getStringResource(context, "tip_seconds_later")));
                lepay_bt_checkcode.setClickable(false);
                TextView lepay_paychannel_item_sendMessage_tips1 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips1"));
                lepay_paychannel_item_sendMessage_tips1.setText("已向手机");
                TextView lepay_paychannel_item_sendMessage_tips3 = (TextView) hasSendMesageItemView.findViewById(ResourceUtil.getIdResource(context, "lepay_paychannel_item_sendMessage_tips3"));
                lepay_paychannel_item_sendMessage_tips3.setText("发送短信，请输入验证码");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops the countdown, closes the progress dialog, drops pending order-state retries from
     * handler and tries to unregister the receiver, which may already be unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageTimer != null) {
            mMessageTimer.cancel();
        }
        mProgressDialog.dismiss();
        // Removing every callback stops the order-state polling chain, so no query runs after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            getActivity().unregisterReceiver(myBroadcastReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the delayed order-state retries; onDestroy clears it.
     */
    final android.os.Handler handler = new android.os.Handler();
    /**
     * Shared retry counter for getOrderStateTimerTask; each new query chain resets it to 0 before
     * calling validOrderState.
     */
    int runCount = 0;

    /**
     * Schedules one more validOrderState call 2000 ms later and counts it in runCount. Starting
     * from 0, runs see 0 to 15 and re-query 16 times, and the next run sees 16, which is over 15,
     * so it reports failure after about 34 seconds of delays.
     */
    void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id, final String channel_id, final boolean isShowWaitingFail, final PayResultCallBack payResultCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Both branches report failure the same way through hasShowPaySuccess.
                if (runCount > 15) {
                    mProgressDialog.hide();
                    if (isShowWaitingFail) {
                        hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败", payResultCallBack);
                    } else {
                        hasShowPaySuccess(contextKey, ELePayState.FAILT, "支付失败", payResultCallBack);
                    }
                } else {
                    validOrderState(lepay_order_no, merchant_business_id, channel_id, isShowWaitingFail, payResultCallBack);
                    // The counter goes up after the query is issued, so the next scheduled run
                    // reads the new value.
                    runCount++;
                }
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Applies the trade's skin colors to the screen, header, price footer and pay button; every
     * key read must map to a valid color string or Color.parseColor throws.
     */
    @Override
    public void reInitSkin() {
        Map<String, String> skinMaps = mTradeInfo.getSkinMaps();
        ((View) lepay_cashier_sview.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        lepay_cashier_trade_area.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        lepay_actionbar_main_title.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        //支付金额 两个
        lepay_cashier_moeny_title.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
        lepay_cashier_moeny_union.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
        lepay_cashier_moeny.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));

        lepay_no_title.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        lepay_cashier_trade_no.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        lepay_cashier_next.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
        ((View)lepay_cashier_moeny.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("footPriceColor")));
        rl_leypay_ok.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
    }

    /**
     * Loads the skin's checked-box image at 20x20 off the main thread and sets it as the
     * background of v.
     */
    void setCheckBoxBG(final String img, final View v) {
        final int WIDTH = 20;
        final int HEIGHT = 20;
        ThreadUtil.exec(new Runnable() {
            @Override
            public void run() {
                //子线程中更新界面
                BitmapUtils.loadBitmapTB(mNetworkManager, context, img, WIDTH, HEIGHT, v);
            }
        });
    }

    /**
     * Ends a payment for success and failure alike: when the config shows a status screen, it goes
     * to cardPayHelper; otherwise the session is finished directly and the host gets RESULT_OK
     * with the given state and content.
     */
    private void hasShowPaySuccess(String key, ELePayState ePayStatus, String content, PayResultCallBack payResultCallBack) {
        visablePanel(false);
        if (config.hasShowPaySuccess) {
            cardPayHelper.showPayStatus(key, ePayStatus, content, payResultCallBack);
        } else {
            LePay lePay = LePay.getInstance(getActivity());
            lePay.finishPay(key, ePayStatus, content);
            setResult(Activity.RESULT_OK, ePayStatus, content);
        }
    }

    /**
     * Runs the WXPay signing flow: it requests a signing url, hands it with the app id to mWxPay,
     * and once WXPay reports back it polls the order state with a repay callback.
     */
    private void wxQianyue(final String channelId, final String lepayOrderNo, final String merchantBusinessId) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {

            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (msg.arg1 == 0) {
                    Object o = msg.obj;
                    if (o == null) {
                        String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                        // A success code with no payload only shows the error text and keeps the
                        // progress bar visible.
                        return;
                    } else {
                        JSONObject jsonObject = (JSONObject) o;
                        String url = jsonObject.optString("url");
                        String appid = jsonObject.optString("sdk_appid");
                        final String lepay_order_no = jsonObject.optString("lepay_order_no");
                        final String channelid = jsonObject.optString("channelid");
                        final String bind_id = jsonObject.optString("bind_id");
                        final String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        LOG.logI("qianyue :" + url);
                        if (!TextUtils.isEmpty(url)) {
                            if (mWxPay.isWXAppInstalled()) {
                                progressBar.setVisibility(View.GONE);
                                if (mWxPay.isSupportWXPay()) {
                                    mWxPay.wxQianyue(url, appid, new WXQuikPayCallback() {
                                        @Override
                                        public void onPayed(boolean bl) {
                                            visablePanel(true);
                                            // The repay callback switches the signing modes to the
                                            // returned bind id and channel so the next attempt
                                            // uses quick pay.
                                            validOrderState(lepay_order_no, merchant_business_id, channelId, false, new PayResultCallBack() {
                                                @Override
                                                public void onRePay() {
                                                    LOG.logD("onRePay()");
                                                    // 重置绑定信息和支付渠道
                                                    resetTradeData(bind_id, channelid);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_wx_versions_nonsupport")));
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.makeText(context, "您还没安装微信");
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.makeText(getActivity(), "数据错误");
                        }
                    }

                } else {
                    // Any non-zero arg1 shows the failure status screen through payHelper.
                    progressBar.setVisibility(View.GONE);
                    String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                    payHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
                }
            }

            @Override
            public void didCommand() {
                try {
                    // Passes "wx" as the last argument; a thrown exception marks msg with arg1 -1
                    // and a network error message.
                    msg = mNetworkManager.createWxQianyue(channelId, lepayOrderNo, merchantBusinessId,"wx");
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a SelectDialog whose confirm button dismisses it, shows progress and creates the
     * payment through alipayWxPay, and whose cancel button only dismisses it.
     */
    private void quikePay(final Paymodes paymodes, final String lepayOrderNo, final String merchantBusinessId) {
        progressBar.setVisibility(View.GONE);
       final SelectDialog  selectDialog = new SelectDialog(getActivity());
        selectDialog.setNegativeButton("取消",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });
        selectDialog.setPositiveButton("确认",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
            }
        });
    }

    /**
     * Rewrites every mode on channel "56" to channel "57" with the new bind id, so a later tap
     * reaches the quikePay branch in onItemSelectedClick instead of signing again.
     */
    private void resetTradeData(String bind_id, String channelid) {
        List<Paymodes> paymodesList = mTradeInfo.getPaylist();
        for (final Paymodes paymodes : paymodesList) {
            String pay_type = paymodes.getPay_type();
            String channelId = paymodes.getChannel_id();
            if ("56".equals(channelId)) {
                paymodes.setChannel_id("57");
                paymodes.setBind_id(bind_id);
            }
        }
    }
}
