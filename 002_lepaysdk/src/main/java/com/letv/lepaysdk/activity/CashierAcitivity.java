/*
 * Runs the cashier screen for an order: onCreate reads the payment info, config and context key
 * from the intent, then payTask either takes an already stored trade (single order) or fetches one
 * over the network for the configured country (multi order). Once a trade is in the inherited
 * mTradeInfo, initFragment mounts a cashier fragment and payOrderStatus flags an order that is
 * already paid. Payment outcomes arrive through onActivityResult or payByCard and go through
 * hasShowPaySuccess. That method either shows the status page or ends the screen through the
 * private setResult helper, which always finishes the activity. contextKey is the shared key under
 * which the trade is stored, passed to fragments and reported to LePay.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.fragment.AbroadCashierFragment;
import com.letv.lepaysdk.fragment.BaseFragment;
import com.letv.lepaysdk.fragment.CNCashierFragment;
import com.letv.lepaysdk.fragment.CustomVideoCashierFragment;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.PackageUtils;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.Map;

/**
 * 收银台界面
 */
public class CashierAcitivity extends BaseActivity {


    /**
     * Raw query-string-style payment info; only the multi-order path uses it, where
     * NetworkUtils.extractUrlMaps parses it.
     */
    private String lepayinfo;

    private Context context;

    /**
     * Read without a null check in payTask, initFragment and hasShowPaySuccess, so the
     * lepay_config extra must be present.
     */
    private LePayConfig config;

    /**
     * Bound to contextKey, so it is built only after checkData has read the context extra.
     */
    private CardPayHelper cardPayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        // Must run before payTask, which reads config and lepayinfo.
        checkData();

        payTask();
    }

    /**
     * 比较重要，数据的获取
     */
    void checkData() {
        if (getIntent().hasExtra("lepayinfo")) {
            lepayinfo = getIntent().getStringExtra("lepayinfo");
        }

        if (getIntent().hasExtra("lepay_config")) {
            config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
        }

        if (getIntent().hasExtra("lepay_context")) {
            // Key under which mTradeManager stores and returns this order's TradeInfo; if the
            // extra is absent the inherited field keeps its prior value.
            contextKey = getIntent().getStringExtra("lepay_context");
        }

        cardPayHelper = new CardPayHelper(this, contextKey);
    }

    /**
     * 初始化界面
     */
    public void initFragment() {
        // 初始化对应的Fragment
        String locale = mTradeInfo.getLocale();
        // Locale is checked before the custom pay type, with exact, case-sensitive matches: locale
        // "hk" gives AbroadCashierFragment even when eCustomPayType is set, while "HK" falls
        // through to the later branches.
        BaseFragment fragment = null;
        if ("America".equals(locale)) { //美国
            fragment = new AbroadCashierFragment();
        } else if ("hk".equals(locale)) { //香港
            fragment = new AbroadCashierFragment();
        } else if (config.eCustomPayType != null) { //客户支付类型
            fragment = new CustomVideoCashierFragment();
        } else { //默认收银台
            fragment = new CNCashierFragment();
        }

        // If building or committing the transaction throws, the trace is printed and the screen is
        // left without a cashier fragment.
        try {
            // 设置相应的args
            Bundle bundle = new Bundle();
            // These keys are the ones the fragments read back from their arguments.
            bundle.putSerializable("TradeinfoTAG", mTradeInfo);
            bundle.putString("lepay_context", contextKey);
            bundle.putSerializable("lepay_config", config);
            fragment.setArguments(bundle);
            // Replacing android.R.id.content lets the fragment fill the window without an activity
            // layout.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel to LePay and finishes with RESULT_CANCELED through the private
        // setResult, before the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL, "\u7528\u6237\u53d6\u6d88");
            setResult(RESULT_CANCELED, ELePayState.CANCEL, "\u7528\u6237\u53d6\u6d88");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With hasShowPaySuccess set, the helper shows the status and the activity stays open;
     * otherwise LePay is told and the activity finishes with RESULT_OK.
     */
    private void hasShowPaySuccess(String contextKey, ELePayState ePayStatus,
                                   String content) {
        if (config.hasShowPaySuccess) {// 使用支付框架的成功页面显示
            cardPayHelper.showPayStatus(contextKey, ePayStatus, content);
        } else {
            LePay.getInstance(this).finishPay(contextKey, ePayStatus, content);
            setResult(RESULT_OK, ePayStatus, content);
        }
    }

    /**
     * 处理订单支付状态
     */
    void payOrderStatus() {
        // Only status 1 acts, showing PAYED on top of the fragment just mounted; any other value
        // leaves the cashier usable.
        int orderstatus = mTradeInfo.getOrderstatus();

        if (orderstatus == 1) {
            cardPayHelper.showPayStatus(contextKey, ELePayState.PAYED,
                    "\u8ba2\u5355\u5df2\u652f\u4ed8\uff0c\u8bf7\u52ff\u91cd\u590d\u652f\u4ed8");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cases are tried in order: a pay_result extra wins, and only "success" in any case
        // counts, so other values do nothing even with RESULT_OK. Next comes plain RESULT_OK, then
        // result code 10 carrying a credittoken.
        if (data != null && data.getExtras().containsKey("pay_result")) {
            String str = data.getExtras().getString("pay_result");

            if ("success".equalsIgnoreCase(str)) {
                hasShowPaySuccess(contextKey, ELePayState.OK,
                        mTradeInfo.getPrice());
            }
        } else if (resultCode == RESULT_OK) {
            hasShowPaySuccess(contextKey, ELePayState.OK,
                    mTradeInfo.getPrice());
        } else if (resultCode == 10 && data != null) {// 新卡：卡信息和短信验证码通过
            payByCard(data.getStringExtra("credittoken"));
        }

    }

    /**
     * 新卡支付：用卡令牌在网关支付，支付成功才回调成功
     */
    void payByCard(final String creditcardToken) {
        // The dialog is shown on the UI thread before the request moves to a background thread.
        MProgressDialog.showProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result marks a thrown LePaySDKException; if pay returns null without
                // throwing, state stays -1 and that is what HandleUtils receives.
                ResultStatus result = null;
                int exceptionState = -1;
                try {
                    result = mNetworkManager.pay(mTradeInfo.getAccess_token(), creditcardToken);
                } catch (LePaySDKException e) {
                    exceptionState = e.getExceptionState();
                }
                // Copied into finals so the UI-thread runnable can read them.
                final ResultStatus payResult = result;
                final int state = exceptionState;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MProgressDialog.dismissProgressDialog();
                        // Null result goes to HandleUtils as a Message whose what is the exception
                        // state; status "success" (exact case) reports OK with the price; anything
                        // else toasts the server message and keeps the screen open.
                        if (payResult == null) {
                            HandleUtils.processHandle(context, Message.obtain(null, state));
                        } else if ("success".equals(payResult.getStatus())) {
                            hasShowPaySuccess(contextKey, ELePayState.OK, mTradeInfo.getPrice());
                        } else {
                            ToastUtils.makeText(context, payResult.getMessage());
                        }
                    }
                });
            }
        }).start();
    }


    private void payTask() {
        // LePayEntryActivity always sets hasMultiTask, so launches from there take the network
        // path.
        if (config.hasMultiTask) {// 多订单支付
            payMultiTask(lepayinfo);
        } else {// 单订单支付
            paySingleton();
        }
    }

    void paySingleton() {
        // Relies on the caller having stored the trade under contextKey; if it is null, no
        // fragment is mounted and the activity stays open, empty.
        mTradeInfo = mTradeManager.getTradeInfo(contextKey);

        if (mTradeInfo != null) {
            initFragment();
            payOrderStatus();
        }
    }

    void payMultiTask(String lepayinfo) {
        // The host is chosen before any request. HK and US both use hkPay; any other value,
        // including a null country, uses cnPay.
        Constants.NetWorkURl.chooseHost(config.eLePayCountry);// 选择host
        if (ELePayCountry.HK.equals(config.eLePayCountry)) {
            hkPay(lepayinfo);
        } else if (ELePayCountry.US.equals(config.eLePayCountry)) {
            // 美国流程保持跟香港一致
            hkPay(lepayinfo);
        } else {
            cnPay(lepayinfo);
        }
    }

    private void cnPay(String paramUrl) {
        // Parsed up front so onResult can copy merchant_no, locale and language into the returned
        // trade.
        final Map<String, String> paramMaps = NetworkUtils
                .extractUrlMaps(paramUrl);

        // The request starts only when isPkgInstalled returns false; otherwise nothing is sent and
        // no dialog appears.
        if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {

            lePayHelper.cnPay(paramUrl, new TaskListener<Message>() {

                @Override
                public void onPreExcuete() {

                    MProgressDialog.showProgressDialog(context);
                }

                @Override
                public void onFinish(TaskResult<Message> result) {

                    onResult(result.getResult(), paramMaps);
                }

            });
        }
    }

    private void hkPay(String paramUrl) {

        final Map<String, String> paramMaps = NetworkUtils
                .extractUrlMaps(paramUrl);

        NetworkUtils.keysToValues(paramMaps,
                "merchant_no");

        if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {

            lePayHelper.hkPay(paramUrl, new TaskListener<Message>() {

                @Override
                public void onPreExcuete() {

                    MProgressDialog.showProgressDialog(context);
                }

                @Override
                public void onFinish(TaskResult<Message> result) {

                    onResult(result.getResult(), paramMaps);
                }

            });
        }

    }

    /**
     * Outcomes: null msg or arg1 -1 is a network error (NONETWORK); arg1 0 needs a TradeInfo in
     * obj; any other arg1 is a failure (FAILT) carrying errormsg from the message data.
     */
    private void onResult(Message msg, Map<String, String> paramMaps) {
        MProgressDialog.dismissProgressDialog();
        if (msg != null && msg.arg1 != -1) {

            if (msg.arg1 == 0) {// 发起支付成功
                TradeInfo tradeInfo = (TradeInfo) msg.obj;

                if (tradeInfo == null) {
                    setResult(RESULT_CANCELED, ELePayState.FAILT,
                            msg.getData()
                                    .getString(Result.ResultConstant.errormsg));
                    return;
                }

                // Taken from the request parameters, so initFragment's locale check sees what the
                // caller sent; for example "locale=hk" in lepayinfo leads to
                // AbroadCashierFragment.
                String merchant_no = NetworkUtils.keysToValues(paramMaps,
                        "merchant_no");
                String locale = NetworkUtils.keysToValues(paramMaps, "locale");
                String language = NetworkUtils.keysToValues(paramMaps,
                        "language");

                tradeInfo.setMerchant_no(merchant_no);
                tradeInfo.setLocale(locale);
                tradeInfo.setLanguage(language);
                // Stored and read back so mTradeInfo comes from the manager under contextKey, just
                // as in paySingleton.
                mTradeManager.putTradeInfo(contextKey, tradeInfo);
                // The trade's sign is handed to the network manager before the cashier fragment
                // appears.
                mNetworkManager.setSign(tradeInfo.getSign());

                mTradeInfo = mTradeManager.getTradeInfo(contextKey);
                initFragment();
                payOrderStatus();

            } else {// 发起支付失败
                setResult(RESULT_CANCELED, ELePayState.FAILT,
                        msg.getData().getString(Result.ResultConstant.errormsg));
            }

        } else {
            ToastUtils.makeText(context, "\u7f51\u7edc\u5f02\u5e38");
            setResult(RESULT_CANCELED, ELePayState.NONETWORK,
                    msg != null ? msg.getData().getString(Result.ResultConstant.errormsg) : null);
        }
    }

    /**
     * @see android.app.Activity#setResult(int,Intent)
     */
    private void setResult(int resultCode, ELePayState ePayStatus, String msg) {

        // Status and text go under the "ePayStatus" and "content" keys that LePayEntryActivity
        // reads, and finish ends the screen on every call.
        Intent data = new Intent();
        data.putExtra("ePayStatus", ePayStatus);
        data.putExtra("content", msg);
        setResult(resultCode, data);
        finish();

    }

    /**
     * Only calls super; nothing extra is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
