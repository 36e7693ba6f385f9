/*
 * Runs a single third-party payment, Alipay or WeChat, for the trade info and configuration
 * supplied by BaseFragment. onActivityCreated builds the payment helpers, picks the first pay mode
 * that matches config.eCustomPayType, and asks the network manager to create the payment. It then
 * dispatches the response to an SDK call, an external app launch, order-state polling or an SMS
 * waiting dialog. Results come back through the Alipay and WeChat callbacks, a one-shot broadcast
 * receiver or the polling chain. Each of these ends in hasShowPaySuccess or
 * cardPayHelper.showPayStatus2. The fields alipay_lepay_payment_no, runCount and handler are
 * shared by these paths.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.activity.AlipayReturnActivity;
import com.letv.lepaysdk.ECustomPayType;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.alipay.AliPay;
import com.letv.lepaysdk.alipay.AliPayCallback;
import com.letv.lepaysdk.alipay.AliPayResult;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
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

import org.json.JSONObject;

/**
 * 微信支付和支付宝支付
 */
public class CustomVideoCashierFragment extends BaseFragment implements View.OnKeyListener {


    /**
     * Payment number from the latest create-payment response. The receiver, the waiting dialog and
     * the polling chain read it later, so it must be set before any of them runs.
     */
    private String alipay_lepay_payment_no;
    private MProgressDialog mProgressDialog;
    /**
     * Spinner found in initProgressBar and hidden when a create-payment response arrives. It is
     * null until initText has run.
     */
    private ImageView ivProgress;
    private WXPay mWxPay;
    private AliPay mAliPay;
    private CardPayHelper cardPayHelper;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResourceId() {
        // The layout is looked up by resource name at runtime rather than through a generated R
        // constant.
        return ResourceUtil.getLayoutResource(getActivity(), "lepay_custom_videocashier_fragment");
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Builds the Alipay, WeChat, card helper and progress dialog objects. It must run before
     * initText and payCallBacks, because both use these fields.
     */
    private void initPayType() {
        mAliPay = new AliPay();
        mWxPay = WXPay.getInstance(getActivity());
        cardPayHelper = new CardPayHelper(context, contextKey);
        mProgressDialog = new MProgressDialog(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: helpers first, then the payment request, then the callback
        // registration on mAliPay and mWxPay.
        initPayType();
        initText();
        payCallBacks();
    }

    @Override
    public void reInitSkin() {
        super.reInitSkin();
    }

    /**
     * Needs the inflated view, which exists by onActivityCreated. It starts the spinner that stays
     * visible until the create-payment response is handled.
     */
    private void initProgressBar() {
        ivProgress = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));
        ivProgress.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
        ivProgress.startAnimation(animation);
    }


    /**
     * Picks one pay mode from the trade's list and starts it. If no entry matches the configured
     * type, no request is made and the spinner keeps turning.
     */
    void initText() {
        initProgressBar();
        //获取传递过来的支付订单
        List<Paymodes> paylist = mTradeInfo.getPaylist();
        final String lepayOrderNo = mTradeInfo.getLepay_order_no();
        final String merchantBusinessId = mTradeInfo.getMerchant_business_id();

        // Stops at the first match, so with the Alipay config a list holding "46" then "1" starts
        // the "46" flow.
        for (final Paymodes paymodes : paylist) {
            String pay_type = paymodes.getPay_type();
            if (ECustomPayType.Alipay.equals(config.eCustomPayType)) {
                // Pay types "1", "46" and "47" count as Alipay here, and only "2" counts as
                // WeChat.
                if ("1".equals(pay_type) || pay_type.equals("46") || pay_type.equals("47")) {
                    alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
                    break;
                }
            } else if (ECustomPayType.WX.equals(config.eCustomPayType)) {
                if ("2".equals(pay_type)) {
                    alipayWxPay(paymodes, lepayOrderNo, merchantBusinessId);
                    break;
                }
            }
        }

    }


    /**
     * ThreadUtil drives the two callbacks. didCommand makes the create-payment request and stores
     * the returned Message in msg, and didCommandFinishInvokeMainThread branches on msg.arg1 and
     * msg.obj.
     */
    private void alipayWxPay(final Paymodes paymodes, final String lepayOrderNo, final String merchantBusinessId) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            // Starts with arg1 0 and obj null. If the request throws, arg1 is set to -1 so the
            // finish step reports a network error.
            Message msg = new Message();

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (msg.arg1 == 0) {
                    ivProgress.setVisibility(View.GONE);
                    Object o = msg.obj;
                    // arg1 0 without a JSON body is treated as a server-side error whose text is
                    // in the data bundle. The page stays open in this case.
                    if (o == null) {
                        String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                        ToastUtils.makeText(context, errormsg);
                        return;

                    }
                    //---------------多渠道支付--------------------------------
                    JSONObject jsonObject = (JSONObject) o;
                    String content = jsonObject.optString("content");
                    // The decoded content is the payload for the Alipay SDK and WeChat calls. The
                    // "46" branch below uses the raw content as a URI instead.
                    String dContent = URLDecoder.decode(content);//解决转义
                    //支付渠道 1：支付宝，2：微信
                    String payType = paymodes.getPay_type();
                    // Stored before the branch so every later path, including the broadcast
                    // receiver, can query this payment.
                    alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");//获取lepay订单号
                    if ("1".equals(payType)) {
                        //-----------------------支付宝APP支付--------------------------------
                        mAliPay.pay(getActivity(), dContent);
                    } else if ("2".equals(payType)) {
                        //-----------------------微信APP支付--------------------------------
                        if (mWxPay.isWXAppInstalled()) {
                            if (mWxPay.isSupportWXPay()) {
                                mWxPay.wxpay(dContent);
                            } else {
                                ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_wx_versions_nonsupport")));
                            }
                        } else {
                            ToastUtils.makeText(context, "您还没安装微信");
                            // With no WeChat app installed, the page is closed. When WeChat is too
                            // old for payment, only a toast is shown and the page stays open.
                            getActivity().finish();
                        }
                    } else if ("46".equals(payType)) {
                        //-----------------------支付宝免密支付--------------------------------

                        /**
                         * 判断是否安装支付宝，安装则跳转支付宝支付
                         * */
                        if (isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                            //注册订阅
                            try {
                                // Unregistering first keeps one registration of the shared
                                // receiver. The call throws when nothing is registered, which is
                                // caught and ignored.
                                getActivity().unregisterReceiver(myBroadcastReciver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("cn.lepaysdk.alipay.action.broadcast");
                                // The receiver is registered before the external app is opened, so
                                // the result broadcast is not missed.
                                AlipayReturnActivity.registerResultReceiver(getActivity(), myBroadcastReciver, intentFilter);
                                Uri uri = Uri.parse(content);
                                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.makeText(context, getString(ResourceUtil.getStringResource(getActivity(), "lepay_activity_alipay_no_install")));
                        }

                    } else if ("47".equals(payType)) {
                        String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        // runCount is reset so this polling chain gets its full retry budget. The
                        // payment number is passed as both the order number and the payment
                        // number.
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
                    } else if ("57".equals(paymodes.getChannel_id())) {
                        String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
                    } else {
                        ToastUtils.makeText(context, "不支持此支付方式");
                    }
                    //---------------多渠道支付--------------------------------
                } else if (msg.arg1 == 1 && msg.getData().getInt(Result.ResultConstant.errorcode) == 1033 && "47".equals(paymodes.getPay_type())) {
                    ivProgress.setVisibility(View.GONE);
                    try {
                        if (msg.obj != null) {
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            alipay_lepay_payment_no = jsonObject.optString("lepay_payment_no");//获取lepay订单号
                        }
                    } catch (EmptyStackException e) {
                        e.printStackTrace();
                    }
                    showWaitingDialog();
                } else if (msg.arg1 == 1) {
                    String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
                    ToastUtils.makeText(context, errormsg);
                    getActivity().finish();
                } else {
                    ToastUtils.makeText(context, "网络异常");
                    getActivity().finish();
                }
            }

            @Override
            public void didCommand() {
                try {
                    String payType = paymodes.getPay_type();
                    if ("46".equals(payType)) {
                        msg = mNetworkManager.createAlipayContractPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, "lepaysdk://lepaysdk_alipayreturn_page");
                    } else if ("47".equals(payType)) {
                        msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, paymodes.getBind_id());
                    } else if ("57".equals(paymodes.getChannel_id())) {
                        msg = mNetworkManager.createQuickPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, paymodes.getBind_id());
                    } else {
                        msg = mNetworkManager.createPay(paymodes.getChannel_id(), lepayOrderNo, merchantBusinessId, null, null);
                    }
                } catch (LePaySDKException e) {
                    msg.arg1 = -1;
                    msg.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Collects every installed package name and checks membership. A null package list gives
     * false.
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
     * 第三方支付返回
     */
    private void payCallBacks() {
        //-----------------------支付宝APP支付--------------------------------
        mAliPay.setAliPayCallback(new AliPayCallback() {
            @Override
            public void aliPayCalledBack(String result) {
                LOG.logI("支付宝" + result);
                AliPayResult payResult = new AliPayResult(result);
                // AliPayResult parses the raw result string. Only its status code decides the
                // branch below.
                String resultStatus = payResult.getStaus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Status "9000" goes straight to the result page with the price, without
                    // checking config.hasShowPaySuccess. Any status other than "9000" or "4000" is
                    // shown as a failure with the SDK's result text.
                    cardPayHelper.showPayStatus2(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    ToastUtils.makeText(context, "支付宝钱包未安装，请下载安装！");
                } else {
                    String dec = payResult.getResult();
                    cardPayHelper.showPayStatus2(contextKey, ELePayState.FAILT, dec);
                }
            }
        });
        //-----------------------微信APP支付--------------------------------
        mWxPay.setCallback(new WXPayCallback() {
            @Override
            public void wxPayCallback(BaseResp baseResp) {
                // Only ERR_OK is success. Every other code, including user cancel, becomes a
                // failure with errStr, or a default text when errStr is empty.
                int code = baseResp.errCode;
                switch (code) {
                    case BaseResp.ErrCode.ERR_OK:
                        // WeChat success goes through hasShowPaySuccess, so the config can skip
                        // the result page.
                        hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                        break;
                    default:
                        cardPayHelper.showPayStatus2(contextKey, ELePayState.FAILT, TextUtils.isEmpty(baseResp.errStr) ? "支付失败" : baseResp.errStr);
                        break;
                }
            }
        });
    }


    /**
     * 按配置显示支付结果页，或直接结束支付并关闭页面
     */
    private void hasShowPaySuccess(String key, ELePayState ePayStatus, String price) {
        // Also used for the FAILT and WAITTING outcomes of polling. When config.hasShowPaySuccess
        // is false, the SDK is told the result and the activity ends with RESULT_OK, whatever the
        // state.
        if (config.hasShowPaySuccess) {
            cardPayHelper.showPayStatus2(key, ePayStatus, price);
        } else {
            LePay.getInstance(getActivity()).finishPay(key, ePayStatus, price);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Receives the result of the "46" external Alipay flow through the action registered in
     * alipayWxPay.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.lepaysdk.alipay.action.broadcast")) {
                String alipay_trade_status = intent.getStringExtra("alipay_trade_status");
                // The status extra must be set. Only the exact value "success" counts, and
                // anything else is shown as a failure.
                if (alipay_trade_status.equals("success")) {
                    // With a stored payment number, success is confirmed by polling the server.
                    // Without one, the broadcast alone is treated as success.
                    if (!TextUtils.isEmpty(alipay_lepay_payment_no)) {
                        String merchant_business_id = mTradeInfo.getMerchant_business_id();
                        runCount = 0;
                        validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, false);
                    } else {
                        hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                    }
                } else {
                    cardPayHelper.showPayStatus2(contextKey, ELePayState.FAILT, "支付失败");
                }
            }
            // One-shot: the receiver unregisters itself after any broadcast. onDestroy's
            // unregister call then throws, and that exception is caught.
            getActivity().unregisterReceiver(this);
        }
    }

    /**
     * A single shared instance, so the unregister calls in alipayWxPay and onDestroy target the
     * same object that was registered.
     */
    private MyBroadcastReciver myBroadcastReciver = new MyBroadcastReciver();

    /**
     * Shown for the "47" SMS-confirmation case. Tapping the button, which is the only way out
     * since the close button and outside taps are disabled, dismisses it and polls the order.
     */
    public void showWaitingDialog() {
        View view = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_pay_waiting"), null);
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));
        lepay_tv_state.setText("您将收到一条确认支付短信，\n" +
                "请回复验证码完成支付！");
        lepay_tv_stateDes.setText("支付前请不要关闭窗口");
        lepay_tv_ok.setText("查看支付结果");
        final LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);
        builder.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = builder.create();
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lePayCustomDialog.dismiss();
                String merchant_business_id = mTradeInfo.getMerchant_business_id();
                runCount = 0;
                // isShowWaitingFail true means that if polling runs out, the outcome is reported
                // as FAILT instead of WAITTING.
                validOrderState(alipay_lepay_payment_no, merchant_business_id, alipay_lepay_payment_no, true);
            }
        });
        builder.hideCloseButton();
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }


    /**
     * Queries the order once. Success ends the flow, error 2005 (status unknown) schedules another
     * query, and any other error shows a failure unless cardPayHelper.hasToast is set.
     */
    void validOrderState(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
        cardPayHelper.queryOrderState(lepay_order_no, merchant_business_id, null, new TaskListener<Bundle>() {
            @Override
            public void onPreExcuete() {
            }

            @Override
            public void onFinish(TaskResult<Bundle> result) {
                if (result.isOk()) {
                    hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                } else {
                    Bundle bundle = result.getResult();
                    // A result bundle without an error code is treated like any other failure.
                    if (bundle.containsKey(Result.ResultConstant.errorcode)) {
                        int errorcode = bundle.getInt(Result.ResultConstant.errorcode);
                        //支付状态未知
                        if (errorcode == 2005) {
                            getOrderStateTimerTask(lepay_order_no, merchant_business_id, lepayPaymentNo, isShowWaitingFail);
                        } else if (!cardPayHelper.hasToast) {
                            cardPayHelper.showPayStatus2(contextKey, ELePayState.FAILT, result.getDesc());
                        }
                    } else if (!cardPayHelper.hasToast) {
                        cardPayHelper.showPayStatus2(contextKey, ELePayState.FAILT, result.getDesc());
                    }
                }
            }


        });
    }


    /**
     * Holds the pending polling runnables, so onDestroy can cancel them all at once.
     */
    final Handler handler = new Handler();
    /**
     * Counts re-queries in the current polling chain. It is shared, so callers reset it to 0
     * before starting a chain.
     */
    int runCount = 0;

    /**
     * Schedules one poll 3000 ms ahead. With runCount starting at 0, runs with runCount 0 to 10
     * re-query, which gives 11 re-queries. The twelfth run sees 11 > 10 and stops, so giving up
     * takes at least 12 × 3 s = 36 s after the first 2005.
     */
    void getOrderStateTimerTask(final String lepay_order_no, final String merchant_business_id, final String lepayPaymentNo, final boolean isShowWaitingFail) {
        Runnable runnable = new Runnable() {
            public void run() {
                // Out of retries: the final state is FAILT when started from the waiting dialog,
                // otherwise WAITTING.
                if (runCount > 10) {
                    mProgressDialog.hide();
                    if (isShowWaitingFail) {
                        hasShowPaySuccess(contextKey, ELePayState.FAILT, mTradeInfo.getPrice());//返回处理失败通知
                    } else {
                        hasShowPaySuccess(contextKey, ELePayState.WAITTING, mTradeInfo.getPrice());
                    }
                } else {
                    validOrderState(lepay_order_no, merchant_business_id, lepayPaymentNo, isShowWaitingFail);
                    runCount++;
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ivProgress != null) {
            ivProgress.clearAnimation();
        }
        // A null token removes every pending poll, so no query or result page runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            // Throws when the receiver is not registered, for example after it unregistered
            // itself.
            getActivity().unregisterReceiver(myBroadcastReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        //按手机的返回键，如果等于keycode-backsapce
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果点击返回键，则执行后退操作
            getActivity().finish();
        }
        // Returns true for every key, so all key events on this view are consumed, not only Back.
        return true;
    }

}
